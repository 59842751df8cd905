package com.valvalio.ayplus.social;

import android.app.Activity;
import android.content.Context;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Facebook adapter over SocialBase: login by web dialog through FBLoginHandler, the token kept by
 * FBPrefAccessStorage, and invites through SocialBase's web dialog.
 */
class FacebookAdapter extends SocialBase
{
    private static final String TAG = FacebookAdapter.class.getName();

    FacebookAdapter(Context context, AYPLUSPerson user)
    {
        super(user);
        
        if (context == null)
        {
            AYPLUSLog.logWarning(TAG, "adp illegal argument " + context);
            throw new IllegalArgumentException("illegal argument " + context);
        }
        
        snsType = AYPLUSSocialType.FACEBOOK;
        ssoRequestCode = FacebookConstants.SSO_REQUEST_CODE;
        permissions = null;
        prefs = new FBPrefAccessStorage("PREF_SNS");
        loginData = super.loadLoginData(context, snsType.getIntValue());
        // As for Twitter: with stored login data the handler is built and the token restored, and
        // a failed restore wipes the authorized data.
        if (loginData != null)
        {
            try
            {
                sdkClient = new FBLoginHandler((AYPLUSSocial.FBLoginData) loginData);
                asyncRunner = new FacebookSessionHelper((FBLoginHandler) sdkClient);
            }
            catch (IllegalArgumentException e)
            {
                AYPLUSLog.logWarning(TAG, "adp illegal argument " + loginData.describe());
                e.printStackTrace();
                throw new IllegalArgumentException("adp illegal argument " + loginData.describe());
            }
            AYPLUSLog.logVerbose(TAG, "adp " + context.getPackageName() + ", " + loginData.describe());
            
            if (!restoreAccessData(context))
            {
                AYPLUSLog.logInfo(TAG, "adp invalid token. clean data");
                cleanAuthorizedData(context, currentPerson);
            }
            else if (!restoreProfile(context, currentPerson))
            {
                AYPLUSLog.logInfo(TAG, "adp restore user profile failed");
            }
        }
        else
        {
            AYPLUSLog.logWarning(TAG, "no login data");
            
            // Stored authorization is cleared only if the last login type was Facebook.
            if (prefs.getLoginType(context) == snsType.getIntValue())
            {
                cleanLoginData(context, snsType.getIntValue());
                cleanAuthorizedData(context, currentPerson);
            }
        }
    }
    
    @Override
    public final boolean login(Activity activity, AYPLUSSocial.LoginData data, AYPLUSSocialResultListener listener)
    {
        if (activity == null || data == null || data.type != snsType)
        {
            AYPLUSLog.logWarning(TAG, "adp login illegal argument " + activity + ", " + data);
            return false;
        }

        AYPLUSLog.logVerbose(TAG, "adp login " + sdkClient + ", " + data.describe());

        try
        {
            if (sdkClient == null)
            {
                sdkClient = new FBLoginHandler((AYPLUSSocial.FBLoginData) data);
                asyncRunner = new FacebookSessionHelper((FBLoginHandler) sdkClient);
            }
            else
            {
                sdkClient.setLoginData(data);
            }
        }
        catch (IllegalArgumentException e)
        {
            AYPLUSLog.logWarning(TAG, "adp illegal argument " + data.describe());
            e.printStackTrace();
            throw new IllegalArgumentException("adp illegal argument " + data.describe());
        }
        if (!saveLoginData(activity.getApplicationContext(), data))
        {
            AYPLUSLog.logWarning(TAG, "adp login save data fail.");
        }
        
        loginData = data;
        // Earlier authorized data is cleared before authorizing.
        cleanAuthorizedData(activity, currentPerson);

        return authorizeAndRun(activity, 0, null, null, listener);
    }
    
    /**
     * A comment: feedId is the id of the item commented on.
     */
    @Override
    public final boolean postComment(Activity activity, String message, String feedId,
            AYPLUSSocialResultListener listener)
    {
        return doPostText(activity, message, null, null, feedId, 2, listener);
    }
    
    @Override
    public final boolean postFeed(Activity activity, String message, String linkUrl, String linkImage,
            AYPLUSSocialResultListener listener)
    {
        return doPostText(activity, message, linkUrl, linkImage, null, 2, listener);
    }
}

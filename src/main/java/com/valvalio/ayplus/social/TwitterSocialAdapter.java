/*
 * Connects the TWITTER social type to SocialBase. It supplies a PrefAccessStorage with the
 * "PREF_SNS" prefix, builds a TRLoginHandler and TwitterSessionHelper pair from stored or newly
 * given login data, and otherwise defers most operations to the base class. The constructor
 * restores saved tokens and the profile, or wipes stale stored state when no usable data is found.
 * login saves the new data, clears earlier authorization and starts operation 0 through
 * authorizeAndRun. Invites are not supported and report a result at once.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

class TwitterSocialAdapter extends SocialBase
{
    private static final String TAG = TwitterSocialAdapter.class.getName();
    
    /**
     * This constructor passes a null context, so it always ends in the IllegalArgumentException
     * thrown below.
     */
    TwitterSocialAdapter()
    {
        this(null, null);
    }

    TwitterSocialAdapter(Context context, AYPLUSPerson user)
    {
        super(user);
        
        // The check comes after super(user), so the base constructor has already run by the time a
        // null context is rejected.
        if (context == null)
        {
            AYPLUSLog.logWarning(TAG, "adp illegal argument " + context);
            throw new IllegalArgumentException("illegal argument " + context);
        }
        
        snsType = AYPLUSSocialType.TWITTER;
        ssoRequestCode = TRLoginHandler.requestCode;
        UNSET = -1;
        permissions = null;
        // prefs must be set before restoreAccessData runs, because that method returns false when
        // prefs is null.
        prefs = new PrefAccessStorage("PREF_SNS");
        loginData = super.loadLoginData(context, snsType.getIntValue());
        if(loginData != null)
        {
            try
            {
                // Only IllegalArgumentException is caught. It is rethrown with the data's
                // description, and the original is printed rather than chained.
                sdkClient = new TRLoginHandler((AYPLUSSocial.TRLoginData) loginData);
                asyncRunner = new TwitterSessionHelper((TRLoginHandler) sdkClient);
            }
            catch (IllegalArgumentException e)
            {
                AYPLUSLog.logWarning(TAG, "adp illegal argument " + loginData.describe());
                e.printStackTrace();
                throw new IllegalArgumentException("adp illegal argument " + loginData.describe());
            }
            AYPLUSLog.logVerbose(TAG, "adp " + context.getPackageName() + ", " + loginData.describe());
            
            // If the tokens cannot be restored, the stored authorized data for the current person
            // is cleared, so the adapter starts without a session.
            if(!restoreAccessData(context))
            {
                AYPLUSLog.logInfo(TAG, "adp invalid token. clean data");
                super.cleanAuthorizedData(context, currentPerson);
            }
            else
            {
            	AYPLUSLog.logInfo(TAG, "adp restore token ok");
                // A failed profile restore is only logged; the restored tokens are kept.
                if (!super.restoreProfile(context, currentPerson))
                {
                    AYPLUSLog.logInfo(TAG, "adp restore user profile failed");
                }
                else
                {
                    AYPLUSLog.logInfo(TAG, "adp restore user profile ok");
                }
            }
        }
        else
        {
            AYPLUSLog.logWarning(TAG, "no login data");
            
            sdkClient = null;
            asyncRunner = null;
            loginData = null;
            
            // Stored state is wiped only when the saved login type equals TWITTER's value, so
            // another type's data in the same store is left alone.
            if (prefs.getLoginType(context) == snsType.getIntValue())
            {
                cleanLoginData(context, snsType.getIntValue());
                super.cleanAuthorizedData(context, currentPerson);
            }
        }
    }
    
    @Override
    protected final AYPLUSSocial.LoginData loadLoginData(Context context, int type)
    {
        return super.loadLoginData(context, type);
    }
    
    @Override
    public final void onAuthorizeResult(int requestCode, int resultCode, Intent data)
    {
        super.onAuthorizeResult(requestCode, resultCode, data);
    }
    
    @Override
    public final boolean isSessionValid()
    {
        return super.isSessionValid();
    }
    
    @Override
    protected final boolean authorizeAndRun(Activity activity, int operation, Bundle argument,
            AYPLUSSocialResultListener fallbackListener, AYPLUSSocialResultListener listener)
    {
        return super.authorizeAndRun(activity, operation, argument, fallbackListener, listener);
    }
    
    @Override
    public final boolean requestProfile(Activity activity, int retryCount, AYPLUSSocialResultListener listener)
    {
        return super.requestProfile(activity, retryCount, listener);
    }
    
    @Override
    public final boolean login(Activity activity, AYPLUSSocial.LoginData data, AYPLUSSocialResultListener listener)
    {
        // An activity or data that is null, or data of another SNS type, skips to return false
        // without changing any state.
        if (activity != null && data != null && data.type == snsType)
        {
            AYPLUSLog.logVerbose(TAG, "adp login " + sdkClient + ", " + data.describe());

            try
            {
                // The client pair is built on the first login. Later logins pass the new data to
                // the existing client, whose setter throws IllegalArgumentException for data that
                // is not TR login data.
                if (sdkClient == null)
                {
                    sdkClient = new TRLoginHandler((AYPLUSSocial.TRLoginData) data);
                    asyncRunner = new TwitterSessionHelper((TRLoginHandler) sdkClient);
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
            // A failed save is only logged and does not stop the login.
            if (!saveLoginData(activity.getApplicationContext(), data))
            {
                AYPLUSLog.logWarning(TAG, "adp login save data fail.");
            }
            
            loginData = data;
            // Earlier authorized data is cleared after loginData points at the new data and just
            // before authorization starts.
            super.cleanAuthorizedData(activity, currentPerson);

            // Runs operation 0 with no argument and no fallback listener; the outcome goes to listener.
            return authorizeAndRun(activity, 0, null, null, listener);
        }
        
        AYPLUSLog.logWarning(TAG, "adp login illegal argument " + activity + ", " + data);
        new IllegalArgumentException("login illegal argument " + activity + ", " + data);
        return false;
    }
    
    @Override
    public final boolean logout(Activity activity, AYPLUSSocialResultListener listener)
    {
        return super.logout(activity, listener);
    }
    
    @Override
    public final boolean postComment(Activity activity, String message, String feedId,
            AYPLUSSocialResultListener listener)
    {
        // postComment and postFeed both pass retry count 2, whatever the caller wants.
        return doPostText(activity, message, null, null, feedId, 2, listener);
    }
    
    @Override
    public final boolean postFeed(Activity activity, String message, String linkUrl, String linkImage,
            AYPLUSSocialResultListener listener)
    {
        return doPostText(activity, message, linkUrl, linkImage, null, 2, listener);
    }
    
    @Override
    protected final boolean doPostText(Activity activity, String message, String link,
            String description, String feedId, int retryCount, AYPLUSSocialResultListener listener)
    {
        return super.doPostText(activity, message, link, description, feedId, retryCount, listener);
    }
    
    @Override
    public final boolean postImage(Activity activity, String message, byte[] photo, int retryCount,
            AYPLUSSocialResultListener listener)
    {
        return super.postImage(activity, message, photo, retryCount, listener);
    }
    
    @Override
    public final boolean sendInvite(Activity activity, String[] ids, String title, String message, int retryCount,
            AYPLUSSocialResultListener listener)
    {
        // The listener is told at once with 6 and 3, and the call returns false; no request is
        // sent and the ids are not used.
        super.notifyListener(listener, 6, 3, null);
        return false;
    }
    
    @Override
    protected final boolean cleanProfile(Context context, AYPLUSPerson user)
    {
        return super.cleanProfile(context, user);
    }
    
    @Override
    protected final boolean cleanAuthorizedData(Context context, AYPLUSPerson user)
    {
        return super.cleanAuthorizedData(context, user);
    }
    
    @Override
    protected final boolean restoreProfile(Context context, AYPLUSPerson user)
    {
        return super.restoreProfile(context, user);
    }
    
    @Override
    protected final boolean restoreAccessData(Context context)
    {
        // Restoring needs a context, a preference store and a client, and accessToken must be null
        // or of the Twitter kind; otherwise false is returned without reading storage.
        if (context != null && prefs != null && sdkClient != null &&
                (accessToken == null || accessToken instanceof SnsAccessFactory.TwitterAccessData))
            return super.restoreAccessData(context);
        
        AYPLUSLog.logWarning(TAG, "restore access data tr failed. " + prefs + ", " + sdkClient + ", " + context);
        return false;
    }
    
    @Override
    protected final boolean saveProfile(Context context, AYPLUSPerson user)
    {
        return super.saveProfile(context, user);
    }
    
    @Override
    protected final boolean saveAccessData(Context context, SnsAccessFactory.AccessData data)
    {
        // Only the Twitter kind reaches the base save, which matches what
        // PrefAccessStorage.saveAccessData accepts.
        if (context != null && prefs != null && data != null && data instanceof SnsAccessFactory.TwitterAccessData)
            return super.saveAccessData(context, data);

        AYPLUSLog.logWarning(TAG, "save access data failed. " + prefs + ", " + context);
        return false;
    }
    
    @Override
    public final AYPLUSPerson[] getFriends()
    {
        return super.getFriends();
    }
    
    @Override
    protected final boolean cleanAccessData(Context context)
    {
        return super.cleanAccessData(context);
    }
    
    @Override
    public final AYPLUSPerson[] requestFriendsSync(Activity activity)
    {
        return super.requestFriendsSync(activity);
    }
    
    @Override
    public final boolean requestFriends(Activity activity, int retryCount,
            AYPLUSSocialResultListener listener)
    {
        return super.requestFriends(activity, retryCount, listener);
    }
}

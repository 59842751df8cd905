/*
 * Performs login, logout and request building for the TR login type on top of SnsAuthorizer.
 * executeRequest builds a URL under peopleUrl, adds format=json and, while the session is valid,
 * the four stored token values, then passes everything to StringUtils.signRequest. authorize keeps
 * the caller's listener and always opens the login dialog, and onActivityResult answers a matching
 * request code with an unsupported-SSO error. Both setters reject data of the wrong subclass with
 * IllegalArgumentException.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.valvalio.ayplus.AYPLUSLog;

final class TRLoginHandler extends SnsAuthorizer
{
    static final String TAG = TRLoginHandler.class.getName();

    protected TRLoginHandler(AYPLUSSocial.TRLoginData data)
    {
        super(data);
        
    }

    @Override
    protected final String logout(final Context context, final String idGroup) throws java.io.IOException
    {
        // Cookies and the held tokens are cleared first, so no later request carries this
        // session. The URL built is always the logout route, with the id group as its last segment.
        StringUtils.clearCookies(context);
        SnsAccessFactory.TwitterAccessData twitterData = (SnsAccessFactory.TwitterAccessData) accessData;
        twitterData.clear();
        AYPLUSLog.logDebug(TAG, "logout " + twitterData.describe());
        return executeRequest(idGroup, "logout", new Bundle(), "GET");
    }

    @Override
    protected final String executeRequest(final String idGroup, final String method,
            final Bundle parameters, final String httpMethod) throws java.io.IOException
    {
        String url = null;
        // params is the caller's bundle, not a copy, so the added format entry stays in it after
        // the call.
        Bundle params = parameters;
        params.putString("format", "json");
        // Token values travel in their own bundle, separate from params; when the session is not
        // valid, this bundle stays empty.
        Bundle tokens = new Bundle();
        if (super.isSessionValid())
        {
        	SnsAccessFactory.TwitterAccessData twitterData = (SnsAccessFactory.TwitterAccessData) accessData;
            
            tokens.putString("openid_token", twitterData.token);
            tokens.putString("openid_token_secret", twitterData.tokenSecret);
            tokens.putString("openid_key", twitterData.key);
            tokens.putString("openid_secret", twitterData.secret);
        }

        // Logout path: peopleUrl + "logout/" + type value + "/" + encoded id group. With type value
        // 2 that is "logout/2/<idGroup>". Any other method gives "<idGroup>/<method>".
        if (method.equals("logout"))
            url = peopleUrl + method + "/" + Integer.toString(loginData.type.getIntValue()) + "/" + StringUtils.encode(idGroup);
        else
            url = peopleUrl + StringUtils.encode(idGroup) + "/" + method;
        // httpMethod is passed through unchanged; logout always uses GET with an empty parameter
        // bundle plus the format entry.
        return StringUtils.signRequest(url, httpMethod, params, tokens);
    }
    
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data, String idGroup)
    {
        AYPLUSLog.logDebug(TAG, "authorizeCallback " + loginData.requestCode + ", " + requestCode +
                ", " + resultCode + ", " + data + ", " + idGroup );

        // Any result carrying the login request code is answered with a server error, because this
        // handler has no SSO path. Other codes are ignored, and a null authListener means the
        // error is dropped.
        if (requestCode == loginData.requestCode)
        {
            if(authListener != null)
            {
                authListener.onServerError(new ServiceException("Unsupport SSO!"));
            }
        }
    }
    
    @Override
    protected final void authorize(final Activity activity, final String idGroup,
            final String[] permissions, final AuthListener listener)
    {
        AYPLUSLog.logDebug(TAG, "authorize activity=" + activity + ", idGroup=" + idGroup +
        		", permissions=" + permissions + ", actCode=" + loginData.requestCode +
        		", lsn=" + listener);


        // The listener is kept on the instance so that onActivityResult can reach it later; each
        // call to authorize replaces it.
        this.authListener = listener;

        // A non-negative request code only changes the log; control falls through to the dialog in
        // every case.
        if (loginData.requestCode >= 0)
        {
            AYPLUSLog.logDebug(TAG, "authorize SSO TR");
        }
        
        // SSO is unsupported, always use the dialog
        AYPLUSLog.logDebug(TAG, "authorize Dialog TR");
        Bundle params = new Bundle();
        // CookieSyncManager.createInstance must run before the class's getInstance can be used, so
        // it is set up before the dialog opens.
        CookieSyncManager.createInstance(activity);
        // The login route is opened with an empty parameter bundle, and the DialogAuthListener
        // built around this handler receives the dialog's outcome.
        showDialog(activity, idGroup, "login", params, new DialogAuthListener(this));
    }
    
    @Override
    protected final void setLoginData(AYPLUSSocial.LoginData data)
    {
        // Null passes this check and reaches the base setter; only a non-null object of another
        // LoginData subclass is rejected.
        if (data != null && !(data instanceof AYPLUSSocial.TRLoginData))
        {
            AYPLUSLog.logWarning(TAG, "set login data failed. wrong data type " + data.describe());
            throw new IllegalArgumentException("set login data failed. wrong data type " + data.describe());
        }
        super.setLoginData(data);
    }
    
    @Override
    protected final void setAccessData(SnsAccessFactory.AccessData data)
    {
        // The rule matches setLoginData: null is accepted, and a non-null object of another
        // AccessData subclass throws.
        if (data != null && !(data instanceof SnsAccessFactory.TwitterAccessData))
        {
            AYPLUSLog.logWarning(TAG, "set access data failed. wrong data " + data.describe());
            throw new IllegalArgumentException("set access data failed. wrong data type " + data.describe());
        }
        super.setAccessData(data);
    }
    
    /**
     * An existing object is updated in place, so holders of it see the new values.
     */
    final void updateAccessData(String token, String tokenSecret, String key, String secret)
    {
        // A missing or wrong-kind object is replaced with a new record whose type is always
        // TWITTER, whatever the login data's type.
        if (accessData == null || !(accessData instanceof SnsAccessFactory.TwitterAccessData))
        {
            accessData = SnsAccessFactory.createTwitterAccess(AYPLUSSocialType.TWITTER, token, tokenSecret, key, secret);
            AYPLUSLog.logDebug(TAG, "create access data " + accessData.describe());
        }
        else
        {
            SnsAccessFactory.TwitterAccessData twitterData = (SnsAccessFactory.TwitterAccessData) accessData;
            twitterData.token = token;
            twitterData.tokenSecret = tokenSecret;
            twitterData.key = key;
            twitterData.secret = secret;
            AYPLUSLog.logDebug(TAG, "update access data " + accessData.describe());
        }
    }
    
    @Override
    protected final boolean isSessionValid()
    {
        return super.isSessionValid();
    }
    
    @Override
    protected final SnsAccessFactory.AccessData createAccessData()
    {
        AYPLUSLog.logInfo(TAG, "get access data " + ((SnsAccessFactory.TwitterAccessData) accessData).describe());
        // Returns the held object itself rather than a new one, so changes the caller makes are
        // visible to this handler.
        return (SnsAccessFactory.TwitterAccessData) accessData;
    }
}

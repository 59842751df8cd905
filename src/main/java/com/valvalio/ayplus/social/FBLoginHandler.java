/*
 * authorize stores the listener and then starts either the SSO activity or the web dialog. Both
 * outcomes end in updateAccessData, which creates or updates the held FacebookAccessData. For SSO
 * that happens in onActivityResult; for the dialog it happens in DialogAuthListener.
 * executeRequest builds the people-url routes and signs them with the held token. onActivityResult
 * only acts after authorize has set authListener.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Facebook authorizer. With an SSO request code it signs in through the installed Facebook app
 * and takes the token from onActivityResult; otherwise, or when that app cannot be started, it
 * uses the web dialog. Its access data is kept as SnsAccessFactory.FacebookAccessData.
 */
final class FBLoginHandler extends SnsAuthorizer
{
    /**
     * Fully qualified class name, used as the tag for every log line of this handler.
     */
    static final String TAG = FBLoginHandler.class.getName();

    protected FBLoginHandler(AYPLUSSocial.FBLoginData data)
    {
        super(data);
    }

    @Override
    protected final String logout(final Context context, final String idGroup) throws java.io.IOException
    {
        // Logout: cookies and the held token are cleared first, then the logout route is called
        // with the id group as its last segment.
        StringUtils.clearCookies(context);
        // Unchecked cast: setAccessData rejects other non-null types and updateAccessData replaces
        // them, so the held data is expected to be Facebook data.
        SnsAccessFactory.FacebookAccessData facebookData = (SnsAccessFactory.FacebookAccessData) accessData;
        facebookData.clear();
        AYPLUSLog.logDebug(TAG, "logout " + facebookData.describe());
        // Cookies and token are cleared before the request, so the local session is gone even if
        // executeRequest throws an IOException.
        return executeRequest(idGroup, "logout", new Bundle(), "GET");
    }

    @Override
    protected final String executeRequest(final String idGroup, final String method,
            final Bundle parameters, final String httpMethod) throws java.io.IOException
    {
        String url = null;
        Bundle params = parameters;
        // This writes into the caller's Bundle, so the passed object carries format=json
        // afterwards.
        params.putString("format", "json");
        // The token is sent only while the session is valid.
        Bundle tokens = super.isSessionValid() ? accessData.toBundle() : new Bundle();

        // Logout with FACEBOOK, type value 3, gives peopleUrl + "logout/3/" + the encoded id
        // group. Any other method gives peopleUrl + the encoded id group + "/" + method.
        if (method.equals("logout"))
            url = peopleUrl + method + "/" + Integer.toString(loginData.type.getIntValue()) + "/" + StringUtils.encode(idGroup);
        else
            url = peopleUrl + StringUtils.encode(idGroup) + "/" + method;
        return StringUtils.signRequest(url, httpMethod, params, tokens);
    }

    /**
     * SSO result of the Facebook app: a token ends in onComplete with the result extras, a denial
     * ("access_denied") or a plain cancel in onCancel, any other error in onError. Other request
     * codes are ignored.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data, String idGroup)
    {
        AYPLUSLog.logDebug(TAG, "authorizeCallback " + loginData.requestCode + ", " + requestCode +
                ", " + resultCode + ", " + data + ", " + idGroup);

        // A result with another request code, or arriving before authorize set a listener, is
        // dropped without storing its token.
        if (requestCode != loginData.requestCode || authListener == null)
        {
            return;
        }

        // A null Intent yields a null error, so a non-OK or data-less result goes to onCancel.
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && data != null && error == null)
        {
            // The token is stored before the listener runs, so the listener sees the new access
            // data.
            updateAccessData(data.getStringExtra("access_token"), data.getStringExtra("expires_in"));
            authListener.onComplete(data.getExtras());
        }
        else if (error == null || error.equals("access_denied"))
        {
            authListener.onCancel();
        }
        else
        {
            authListener.onError(new SocialError(error, -1, null));
        }
    }

    @Override
    protected final void authorize(final Activity activity, final String idGroup,
            final String[] permissions, final AuthListener listener)
    {
        AYPLUSLog.logDebug(TAG, "authorize activity=" + activity + ", idGroup=" + idGroup +
                ", permissions=" + permissions + ", actCode=" + loginData.requestCode +
                ", lsn=" + listener);

        // Set before either path, because both onActivityResult and DialogAuthListener forward to
        // this field.
        this.authListener = listener;

        // The request code also selects the path: UNSET goes straight to the dialog.
        if (loginData.requestCode != SocialBase.UNSET)
        {
            AYPLUSLog.logDebug(TAG, "authorize SSO FB");
            Intent intent = new Intent();
            intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
            // Falls back to valvalioAppId when appId is empty.
            intent.putExtra("client_id", StringUtils.isEmpty(loginData.appId) ? loginData.valvalioAppId : loginData.appId);
            if (permissions != null)
            {
                intent.putExtra("scope", TextUtils.join(",", permissions));
            }
            try
            {
                activity.startActivityForResult(intent, loginData.requestCode);
                // Returns at once; the outcome arrives later through onActivityResult with this
                // request code.
                return;
            }
            catch (ActivityNotFoundException e)
            {
                // The dialog's result is then read as a dialog login.
                AYPLUSLog.logWarning(TAG, "authorize SSO FB failed " + e);
                // The reset stays on this login data, so later authorize calls skip SSO and go
                // straight to the dialog.
                loginData.requestCode = SocialBase.UNSET;
            }
        }

        AYPLUSLog.logDebug(TAG, "authorize Dialog FB");
        // Creates the CookieSyncManager instance for this activity before the web dialog is shown.
        CookieSyncManager.createInstance(activity);
        showDialog(activity, idGroup, "login", new Bundle(), new DialogAuthListener(this));
    }

    @Override
    protected final void setLoginData(AYPLUSSocial.LoginData data)
    {
        // Null passes through to the base class. A wrong type is logged and rejected with
        // IllegalArgumentException before the base setter runs.
        if (data != null && !(data instanceof AYPLUSSocial.FBLoginData))
        {
            AYPLUSLog.logWarning(TAG, "set login data failed. wrong data type " + data.describe());
            throw new IllegalArgumentException("set login data failed. wrong data type " + data.describe());
        }
        super.setLoginData(data);
    }

    @Override
    protected final void setAccessData(SnsAccessFactory.AccessData data)
    {
        // Same rule as setLoginData: null is accepted, and any non-Facebook data throws before the
        // base setter runs.
        if (data != null && !(data instanceof SnsAccessFactory.FacebookAccessData))
        {
            AYPLUSLog.logWarning(TAG, "set access data failed. wrong data " + data.describe());
            throw new IllegalArgumentException("set access data failed. wrong data type " + data.describe());
        }
        super.setAccessData(data);
    }

    /**
     * expiresIn is in seconds from now; null or "0" means the token does not expire, and an
     * unreadable value leaves it expired. An existing object is updated in place.
     */
    final void updateAccessData(String token, String expiresIn)
    {
        // Example: "3600" gives now plus 3,600,000 ms, "abc" gives -1, and null, empty or "0"
        // leave 0.
        long expiry = 0;
        if (!StringUtils.isEmpty(expiresIn) && !expiresIn.equals("0"))
        {
            try
            {
                expiry = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            }
            catch (NumberFormatException e)
            {
                expiry = -1;
            }
        }

        // Data of another type is replaced by a new Facebook object. Existing Facebook data is
        // mutated, so holders of that object, such as a createAccessData caller, see the new
        // token.
        if (accessData == null || !(accessData instanceof SnsAccessFactory.FacebookAccessData))
        {
            accessData = SnsAccessFactory.createFacebookAccess(AYPLUSSocialType.FACEBOOK, token, expiry);
        }
        else
        {
            SnsAccessFactory.FacebookAccessData facebookData = (SnsAccessFactory.FacebookAccessData) accessData;
            facebookData.token = token;
            facebookData.expiry = expiry;
        }
        AYPLUSLog.logDebug(TAG, "update access data " + accessData.describe());
    }

    @Override
    protected final SnsAccessFactory.AccessData createAccessData()
    {
        // This returns the held object itself.
        return accessData;
    }
}

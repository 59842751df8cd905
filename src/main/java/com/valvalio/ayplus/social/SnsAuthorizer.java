/*
 * Base for network-specific authorizers. The constructor validates login data, creates empty
 * access data of the matching type and derives every server URL from serverAddress, throwing
 * IllegalArgumentException when any step fails. showDialog turns a login or invite request into a
 * URL and shows it in a SocialDialog that reports to an AuthListener, replacing any dialog already
 * open. Subclasses supply authorize, onActivityResult, logout, executeRequest and
 * createAccessData, and they share loginData, accessData and dialog as state.
 */
package com.valvalio.ayplus.social;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

import java.util.Locale;

abstract class SnsAuthorizer {
    /**
     * AuthCallback and SendRequestCallback implement this. showDialog itself calls only onError,
     * for a missing app id or a dialog that cannot be created.
     */
    protected interface AuthListener {
        /** SnsAuthorizer complete */
        public void onComplete(Bundle values);

        /** SnsAuthorizer cancel */
        public void onCancel();

        /** SnsAuthorizer fail */
        public void onError(SocialError error);
        
        /** SnsAuthorizer server error */
        public void onServerError(ServiceException error);
    }

    static final String TAG = SnsAuthorizer.class.getName();
    /**
     * Read once when the class initializes, so every instance builds its URLs from this same
     * value.
     */
    static final String serverAddress = AYPLUSSocial.getServerAddress0();
    protected static int requestCode = 9527;

    /**
     * openIdUrl and peopleUrl are set only by a successful constructor, and showDialog uses them
     * as the dialog host.
     */
    String openIdUrl = null;
    String peopleUrl = null;
    
    /**
     * Result URLs handed to SocialDialog. The first three end in the lower-case network name, and
     * the three people URLs are the same for every type.
     */
    private String successUrl = null;
    private String cancelUrl = null;
    private String failUrl = null;
    private String peopleSuccessUrl = null;
    private String peopleCancelUrl = null;
    private String peopleFailUrl = null;
    
    protected Activity activity = null;
    protected AuthListener authListener = null;
    protected SocialDialog dialog = null;

    protected AYPLUSSocial.LoginData loginData = null;
    protected SnsAccessFactory.AccessData accessData = null;

    protected SnsAuthorizer() {
        // Delegates with null, which the main constructor rejects with IllegalArgumentException.
        this(null);
    }

    protected SnsAuthorizer(AYPLUSSocial.LoginData data) {
        if (data == null) {
            throw new IllegalArgumentException("illegal arguments");
        }

        // For both networks, appId and appSecret are checked only when valvalioAppId is empty. A
        // non-empty valvalioAppId alone passes.
        if (data.type == AYPLUSSocialType.FACEBOOK) {
            if (StringUtils.isEmpty(data.valvalioAppId)) {
                if (StringUtils.isEmpty(data.appId)) {
                    throw new IllegalArgumentException("illegal application id");
                }
                
                if (StringUtils.isEmpty(data.appSecret)) {
                    throw new IllegalArgumentException("illegal application secret");
                }
            }
            
            // Each branch stores the data before it creates access data of the same type, so
            // loginData.type and accessData.type match.
            this.loginData = data;
            this.accessData = SnsAccessFactory.createAccessData(AYPLUSSocialType.FACEBOOK);
        } else if (data.type == AYPLUSSocialType.TWITTER) {
            if (StringUtils.isEmpty(data.valvalioAppId)) {
                if (StringUtils.isEmpty(data.appId)) {
                    throw new IllegalArgumentException("illegal application id");
                }
                
                if (StringUtils.isEmpty(data.appSecret)) {
                    throw new IllegalArgumentException("illegal application secret");
                }
            }
            
            this.loginData = data;
            this.accessData = SnsAccessFactory.createAccessData(AYPLUSSocialType.TWITTER);
        } else {
            // Only FACEBOOK and TWITTER are accepted; any other type throws with the data's
            // describe text.
            throw new IllegalArgumentException("unsupport sns " + data.describe());
        }

        boolean build = false;
        AYPLUSSocialType snsType = loginData.type;
        AYPLUSLog.logVerbose(TAG, "init sns url " + snsType);
        if (snsType == null) {
            AYPLUSLog.logWarning(TAG, "init sns url failed.");
        } else {
            if (StringUtils.isEmpty(serverAddress)) {
                AYPLUSLog.logWarning(TAG, "init sns url failed. no address");
            } else {
                AYPLUSLog.logVerbose(TAG, "init sns url " + snsType + ", " + serverAddress);

                String address = serverAddress;
                if (!StringUtils.isEmpty(address)
                        && (!address.toLowerCase().startsWith("http://") && !address
                                .toLowerCase().startsWith("https://"))) {
                    AYPLUSLog.logWarning(TAG, "init sns url failed. invalid url "
                            + address);
                } else {
                    openIdUrl = address + "/openid/";
                    peopleUrl = address + "/social/rest/people/";

                    // For FACEBOOK, for example, successUrl becomes
                    // <address>/openid/successful/facebook. Locale.US keeps the lower-casing
                    // independent of the device locale.
                    successUrl = address + "/openid/successful/"
                            + snsType.name().toLowerCase(Locale.US);
                    cancelUrl = address + "/openid/cancel/"
                            + snsType.name().toLowerCase(Locale.US);
                    failUrl = address + "/openid/fail/"
                            + snsType.name().toLowerCase(Locale.US);

                    peopleSuccessUrl = address + "/social/rest/people/successful";
                    peopleCancelUrl = address + "/social/rest/people/cancel";
                    peopleFailUrl = address + "/social/rest/people/fail";

                    AYPLUSLog.logVerbose(TAG, "init sns url\n " + openIdUrl
                            + "\n " + successUrl + "\n " + cancelUrl + "\n "
                            + failUrl + "\n " + peopleUrl + "\n "
                            + peopleSuccessUrl + "\n " + peopleCancelUrl + "\n " + peopleFailUrl);
                    build = true;
                }
            }
        }

        // A failure in any branch above arrives here with build false, so no instance exists
        // without a full URL set.
        if (!build) {
            throw new IllegalArgumentException("init url failed. " + serverAddress);
        }
    }

    protected abstract String logout(Context context, String idGroup) throws java.io.IOException;

    protected abstract String executeRequest(String idGroup, String method,
            Bundle params, String httpMethod) throws java.io.IOException;

    abstract protected void onActivityResult(int requestCode, int resultCode,
            Intent data, String idGroup);

    abstract protected void authorize(Activity activity, String idGroup,
            String[] permissions, AuthListener listener);

    protected final void showDialog(Context context, String idGroup, String request,
            Bundle params, AuthListener listener) {
        AYPLUSLog.logDebug(TAG, "dialog " + idGroup + ", " + request + ", " + params + ", " + listener);

        String url = null;
        String successUrl = null;
        String cancelUrl = null;
        String failUrl = null;
        String host = null;

        // request must be non-null. For any other request, or for invite with TWITTER, url, host
        // and the three result URLs stay null and are passed that way to SocialDialog unless the
        // permission check stops first.
        if (request.equals("login")) {
            if ((loginData.type == AYPLUSSocialType.FACEBOOK)
                    || (loginData.type == AYPLUSSocialType.TWITTER)) {
                host = this.openIdUrl;
                successUrl = this.successUrl;
                cancelUrl = this.cancelUrl;
                failUrl = this.failUrl;
                // Login URL form: serverAddress/openid/login/<type int value>/<encoded id group>?<query
                // from loginData.toBundle()>.
                url = serverAddress + "/openid/" + request + "/"
                        + loginData.type.getIntValue() + "/"
                        + StringUtils.encode(idGroup) + "?"
                        + StringUtils.toEncodedQuery(loginData.toBundle());
            }
        } else if (request.equals("invite")) {
            if (loginData.type == AYPLUSSocialType.FACEBOOK) {
                host = this.peopleUrl;
                successUrl = this.peopleSuccessUrl;
                cancelUrl = this.peopleCancelUrl;
                failUrl = this.peopleFailUrl;
                url = serverAddress + "/social/rest/people/"
                        + StringUtils.encode(idGroup) + "/" + request;

                // params must be non-null on this path, and the token is added only while the
                // session is valid.
                if (isSessionValid()) {
                    params.putString("openid_token",
                            accessData.getToken());
                }

                // The cast requires loginData to be an FBLoginData. appId takes precedence over
                // valvalioAppId. With neither set, the listener gets an error and no dialog opens.
                if (!StringUtils.isEmpty(((AYPLUSSocial.FBLoginData) this.loginData).appId)) {
                    params.putString("app_id",
                            ((AYPLUSSocial.FBLoginData) this.loginData).appId);
                } else if (!StringUtils.isEmpty(((AYPLUSSocial.FBLoginData) this.loginData).valvalioAppId)) {
                    params.putString("valvalio_app_id",
                            ((AYPLUSSocial.FBLoginData) this.loginData).valvalioAppId);
                } else {
                    AYPLUSLog.logWarning(TAG, "no app id");
                    if (listener != null) {
                        listener.onError(new SocialError("no app id",
                                -1, ""));
                    }
                    
                    return;
                }

                // Example result: <address>/social/rest/people/<encoded id group>/invite?<encoded
                // params>, with the token and app id just added included.
                url += "?" + StringUtils.toEncodedQuery(params);
            }
        }

        // Without the INTERNET permission only an alert is shown. No dialog opens and the listener
        // is not called.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            StringUtils.showAlert(context, "Error",
                    "Application requires permission to access the Internet");
        } else {
            AYPLUSLog.logDebug(TAG, "authorize Dialog Show " + dialog);
            // Any earlier dialog is recycled, cancelled and dismissed before it is replaced, so at
            // most one dialog is referenced at a time.
            if (dialog != null) {
                dialog.recycle();
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            
            try {
                dialog = new SocialDialog(context, url, host, successUrl, cancelUrl,
                        failUrl, listener);
                dialog.show();
                // SnsDismissListener forwards the dismissal to the dialog's onDismissed.
                dialog.setOnDismissListener(new SnsDismissListener(this));
            } catch (IllegalArgumentException e) {
                AYPLUSLog.logWarning(TAG, "create social dialog failed. " + e);
                if (listener != null) {
                    listener.onError(new SocialError("create social dialog failed.", -1, ""));
                }
                
                return;
            }
        }
    }

    /**
     * Rejects null, so this setter never clears loginData, which the constructor and showDialog
     * read without a check.
     */
    protected void setLoginData(AYPLUSSocial.LoginData value) {
        if (value == null) {
            AYPLUSLog.logWarning(TAG, "set login data failed. no data");
            throw new IllegalArgumentException("set login data failed. no data");
        } else {
            loginData = value;
        }
    }

    /**
     * Rejects null, so this setter never clears accessData, which showDialog reads for getToken.
     */
    protected void setAccessData(SnsAccessFactory.AccessData value) {
        if (value == null) {
            AYPLUSLog.logWarning(TAG, "set access data failed. no data");
            throw new IllegalArgumentException("set access data failed. no data");
        } else {
            accessData = value;
        }
    }

    protected abstract SnsAccessFactory.AccessData createAccessData();

    protected final void dismissDialog() {
        // Only stops the dialog's loading; the dialog stays shown and referenced.
        if (dialog != null) {
            dialog.stopLoading();
        }
    }

    protected boolean isSessionValid() {
        boolean valid = false;
        
        // Returns false when no access data is set. Otherwise it defers to the variant's isValid,
        // so FacebookAccessData with expiry -1 is never valid.
        if (accessData != null) {
            AYPLUSLog.logDebug(TAG, "is session valid " + accessData.isValid() + ", " + accessData.describe());
            valid = accessData.isValid();
        } else {
            AYPLUSLog.logWarning(TAG, "is session valid failed. no access data");
        }
        
        return valid;
    }
    
}

/*
 * Gives the app one entry point for social network features: login, logout, friend lists, profile,
 * invites, posts and comments. The private constructor, reached through getInstance, restores the
 * stored user and builds one adapter per supported network into a static map. It keeps the first
 * adapter whose session is still valid as the active adapter. Each public call checks its
 * arguments and then forwards to that active SocialBase adapter, usually wrapping the caller's
 * listener. Login and invites started from an activity other than AYPLUSActivity are relaunched
 * through AYPLUSActivity, with the listener and login data handed over by its static setters.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.AYPLUSLog;

import java.util.HashMap;
import java.util.Map;

public final class AYPLUSSocial
{
    // social
    static final String logTag = AYPLUSSocial.class.getName();
    
    /**
     * The single instance, created lazily by getInstance and kept from then on.
     */
    private static AYPLUSSocial instance = null;
    /**
     * Holds one adapter per network type, built by findValidAdapter. It is static, so every
     * instance shares it, and a later build replaces the entry for the same type. It is a raw map,
     * so reads cast back to SocialBase.
     */
    final private static Map adaptersByType = new HashMap();
    /**
     * The active adapter that every request goes to. When it is null the code counts as not
     * initialized, and most public methods reject the call with IllegalArgumentException.
     */
    SocialBase adapter = null;
    /**
     * The user restored from stored person data in the constructor; it is returned by
     * getCurrentUser and passed to each adapter it builds.
     */
    AYPLUSPerson currentUser = null;
    
    // login data
    public static class TRLoginData extends LoginData
    {
        /**
         * Used by LoginDataFactory.createFromAppId; the base constructor leaves dialogLogin true
         * here, so requestCode becomes -1.
         */
        TRLoginData(String valvalioAppId)
        {
            super(AYPLUSSocialType.TWITTER, valvalioAppId);
        }
        
        public TRLoginData(String appId, String appSecret, boolean dialog)
        {
            super(AYPLUSSocialType.TWITTER, appId, appSecret, true);
        }
    }

    /**
     * Facebook login data; with the public constructor, dialogLogin follows the dialog argument,
     * and that in turn sets requestCode.
     */
    public static class FBLoginData extends LoginData
    {
        FBLoginData(String valvalioAppId)
        {
            super(AYPLUSSocialType.FACEBOOK, valvalioAppId);
        }

        public FBLoginData(String appId, String appSecret, boolean dialog)
        {
            super(AYPLUSSocialType.FACEBOOK, appId, appSecret, dialog);
        }
    }

    /**
     * Carries either a valvalio app id or an app id/secret pair. A requestCode of -1 means dialog
     * login; otherwise it holds the network's SSO request code.
     */
    public static abstract class LoginData
    {
        /**
         * appId and appSecret are set only by the four-argument constructor, and valvalioAppId
         * only by the two-argument one.
         */
        String appId;
        String appSecret;
        String valvalioAppId;
        /**
         * Starts as true, so the two-argument constructor always ends with requestCode -1.
         */
        boolean dialogLogin = true;
        AYPLUSSocialType type;
        /**
         * For a type other than FACEBOOK or TWITTER, neither branch in the constructors runs and
         * this stays 0. loginWithData sets it again for Facebook.
         */
        int requestCode;

        LoginData(AYPLUSSocialType type, String valvalioAppId)
        {
            this.type = type;
            this.valvalioAppId = valvalioAppId;

            if (type == AYPLUSSocialType.FACEBOOK)
            {
                requestCode = dialogLogin? -1: FacebookConstants.SSO_REQUEST_CODE;
            }
            else if (type == AYPLUSSocialType.TWITTER)
            {
                requestCode = dialogLogin? -1: TRLoginHandler.requestCode;
            }
        }

        public LoginData(AYPLUSSocialType type, String appId, String appSecret, boolean dialog)
        {
            this.type = type;
            this.appId = appId;
            this.appSecret = appSecret;
            dialogLogin = dialog;

            // For example, FACEBOOK with dialog false gives FacebookConstants.SSO_REQUEST_CODE,
            // while dialog true gives -1.
            if (type == AYPLUSSocialType.FACEBOOK)
            {
                requestCode = dialogLogin? -1: FacebookConstants.SSO_REQUEST_CODE;
            }
            else if (type == AYPLUSSocialType.TWITTER)
            {
                requestCode = dialogLogin? -1: TRLoginHandler.requestCode;
            }
        }

        /**
         * Builds a text for log messages with one field per line: type, dialog flag, request code,
         * app id, secret, valvalio app id. The secret is printed only when it is empty; otherwise
         * it shows as ***.
         */
        final String describe()
        {
            return "login data:\n "
                + type + "\n "
                + dialogLogin + "\n "
                + requestCode + "\n "
                + appId + "\n "
                + (StringUtils.isEmpty(appSecret) ? appSecret : "***") + "\n "
                + valvalioAppId;
        }

        /**
         * app_id and app_secret are only sent as a pair. If either is empty, only valvalio_app_id
         * goes in, e.g. appId "x" with an empty secret sends only valvalio_app_id.
         */
        final Bundle toBundle()
        {
            Bundle bundle = new Bundle();

            if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appSecret))
            {
                bundle.putString("valvalio_app_id", valvalioAppId);
            }
            else
            {
                bundle.putString("app_id", appId);
                bundle.putString("app_secret", appSecret);
            }

            return bundle;
        }
    }
    
    /**
     * Picks the subclass by type. Any other type logs a warning and returns null, which
     * login(Activity, LoginData, ...) then rejects with IllegalArgumentException.
     */
    public static class LoginDataFactory
    {
        /**
         * Used by login(Activity, AYPLUSSocialType, ...) with the app id that getAppIdNative
         * returns.
         */
        static LoginData createFromAppId(AYPLUSSocialType type, String valvalioAppId)
        {
            LoginData loginData = null;

            if (type == AYPLUSSocialType.FACEBOOK)
            {
                loginData = new FBLoginData(valvalioAppId);
            }
            else if (type == AYPLUSSocialType.TWITTER)
            {
                loginData = new TRLoginData(valvalioAppId);
            }
            else
            {
                AYPLUSLog.logWarning(logTag, "unsupport login data " + type + ", " + valvalioAppId);
            }

            return loginData;
        }

        public static LoginData create(AYPLUSSocialType type, String appId, String appSecret, boolean dialog)
        {
            LoginData loginData = null;

            if (type == AYPLUSSocialType.FACEBOOK)
            {
                loginData = new FBLoginData(appId, appSecret, dialog);
            }
            else if (type == AYPLUSSocialType.TWITTER)
            {
                loginData = new TRLoginData(appId, appSecret, dialog);
            }
            else
            {
                AYPLUSLog.logWarning(logTag, "unsupport login data " + type + ", " + appId + ", "
                    + (StringUtils.isEmpty(appSecret) ? appSecret : "***") + ", " + dialog);
            }

            return loginData;
        }
    }

    /**
     * Restores the user first, then the adapter, then decides whether the person must be written,
     * in that order.
     */
    private AYPLUSSocial(Context context)
    {
        // A null context throws before instance is assigned, so getInstance keeps instance null
        // and a later call tries again.
        if (context == null)
        {
            throw new IllegalArgumentException("no context");
        }
        
        boolean validAdapter = true;
        
        AYPLUSLog.logDebug(logTag, "social create: user");

        // Must run before findValidAdapter, because every adapter is built with currentUser.
        currentUser = AYPLUSPerson.getInstance(SocialUtils.loadPersonData(context));
        
        AYPLUSLog.logDebug(logTag, "social create: adp");

        if (adapter == null)
        {
            AYPLUSLog.logDebug(logTag, "restore adp");

            // Builds all adapters into adaptersByType and keeps the first one with a valid
            // session. When none is valid, adapter stays null, but the map still holds the
            // adapters that login can pick from.
            adapter = findValidAdapter(context);
            if (adapter == null)
            {
                AYPLUSLog.logWarning(logTag, "restore adp failed. no valid adp");

                validAdapter = false;
            }
        }
        else
        {
            AYPLUSLog.logDebug(logTag, "adp exists");
        }

        // A non-guest user with an oid and a valid adapter is kept as is. Otherwise the person is
        // written and GuestWriteCallback gets the result; this covers, for example, a GUEST user,
        // or a user whose network has no valid session.
        if (validAdapter && currentUser.getSnsType() != AYPLUSSocialType.GUEST
            && !StringUtils.isEmpty(currentUser.getOid()))
        {
            AYPLUSLog.logDebug(logTag, "social create: user restored");
        }
        else
        {
            AYPLUSLog.logDebug(logTag, "social create: write");

            SocialBase.writePersonAsync(context, currentUser, new GuestWriteCallback(this, context));
        }
    }
    
    /**
     * Creates the instance on the first call with the given context; later calls return that
     * instance and ignore their context.
     */
    private static synchronized AYPLUSSocial getInstance(Context context)
    {
        AYPLUSLog.logDebug(logTag, "social get instance " + instance);

        if (instance == null)
        {
            synchronized (AYPLUSSocial.class)
            {
                if (instance == null)
                {
                    instance = new AYPLUSSocial(context);
                }
            }
        }

        return instance;
    }
    
    /**
     * Works in two passes. The first builds every adapter and skips a type whose constructor
     * throws IllegalArgumentException. The second walks the types in enum declaration order and
     * returns the first adapter with a valid session. A null context only logs and returns null.
     */
    private SocialBase findValidAdapter(Context context)
    {
        if (context != null)
        {
            // create all adaptors
            for (AYPLUSSocialType type: AYPLUSSocialType.values())
            {
                try
                {
                    // Only FACEBOOK and TWITTER get adapters; any other type, such as GUEST, adds
                    // nothing to the map.
                    if (type == AYPLUSSocialType.FACEBOOK)
                    {
                        FacebookAdapter snsAdapter = new FacebookAdapter(context, currentUser);
                        adaptersByType.put(type, snsAdapter);
                    }
                    else if (type == AYPLUSSocialType.TWITTER)
                    {
                        TwitterSocialAdapter snsAdapter = new TwitterSocialAdapter(context, currentUser);
                        adaptersByType.put(type, snsAdapter);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // A type whose adapter fails to build gets no new map entry in this pass.
                    continue;
                }
            }

            // find valid adapter
            for (AYPLUSSocialType type: AYPLUSSocialType.values())
            {
                SocialBase snsAdapter = (SocialBase) adaptersByType.get(type);
                if (snsAdapter != null && snsAdapter.isSessionValid())
                {
                    AYPLUSLog.logDebug(logTag, "social init adp found " + type + ", " + snsAdapter);
                    
                    return snsAdapter;
                }
            }
            
            AYPLUSLog.logWarning(logTag, "social init. no valid adp");
        }
        else
        {
            AYPLUSLog.logWarning(logTag, "social init failed. no context");
        }
        
        return null;
    }

    /**
     * If an adapter for a different network is active, that adapter is logged out first. Otherwise
     * the login goes straight to loginWithData.
     */
    public final void login(Activity activity, LoginData loginData, AYPLUSSocialResultListener listener)
    {
        if (activity == null || loginData == null)
        {
            AYPLUSLog.logWarning(logTag, "login illegal argument " + activity + ", " + loginData);
            
            throw new IllegalArgumentException("login illegal argument " + activity + ", " + loginData);
        }
        
        AYPLUSLog.logVerbose(logTag, "login");
        
        if (adapter == null)
        {
            // This can stay null if the adapter for that type failed to build. loginWithData then
            // builds one, but only when called from an AYPLUSActivity.
            adapter = (SocialBase) adaptersByType.get(loginData.type);
            AYPLUSLog.logDebug(logTag, "login get adp " + adapter + ", " + loginData.type + ", " + adaptersByType.size());
        }
        else
        {
            AYPLUSLog.logDebug(logTag, "login has adp " + adapter + ", " + loginData.type);
            
            // A null snsType counts as a match, so the active adapter is reused.
            if (adapter.snsType != null && adapter.snsType != loginData.type)
            {
                AYPLUSLog.logWarning(logTag, "login adp type not match " + adapter.snsType + ", " + loginData.type);
                
                //... should logout
                adapter.logout(activity, new LoginResultListener(this, activity, loginData, listener));
                
                // loginWithData is not called here; the login data and listener travel only inside
                // the LoginResultListener given to logout.
                return;
            }
        }
        
        loginWithData(activity, loginData, listener);
    }
    
    /**
     * Runs in two stages. From a plain activity it only relaunches through AYPLUSActivity and
     * returns. From an AYPLUSActivity it starts the adapter's login with a LoginHelperListener.
     * Any IllegalArgumentException on the way clears the active adapter and is rethrown as a
     * generic one.
     */
    final void loginWithData(Activity activity, LoginData loginData, AYPLUSSocialResultListener listener)
    {
        // An already valid session is reported as a login (0) with result 0 and the current
        // user, and no new login starts.
        if (isSessionValid(activity.getApplicationContext()))
        {
            if (adapter != null)
            {
                AYPLUSLog.logDebug(logTag, "login already");
                
                adapter.notifyListener(listener, 0, 0, currentUser);
            }
            else
            {
                AYPLUSLog.logError(logTag, "login notify failed. should not go to here");
            }
            
            return;
        }
        
        try 
        {
            if (loginData.type == AYPLUSSocialType.FACEBOOK)
            {
                FBLoginData fbLoginData = (FBLoginData) loginData;
                fbLoginData.requestCode = -1;

                AYPLUSLog.logDebug(logTag, "login fb " + fbLoginData.describe());
                
                // Dialog login is forced when the caller asked for it or the named app package is
                // not installed. For example, dialog false with the app installed gives SSO with
                // FacebookConstants.SSO_REQUEST_CODE. Dialog false without the app gives dialog
                // login with -1.
                if (fbLoginData.dialogLogin || !SocialUtils.isPackageInstalled(activity.getApplicationContext(), "com.facebook.katana"))
                {
                    fbLoginData.dialogLogin = true;
                    fbLoginData.requestCode = -1;
                    
                    AYPLUSLog.logDebug(logTag, "dialog login");
                }
                else
                {
                    fbLoginData.requestCode = FacebookConstants.SSO_REQUEST_CODE;
                    
                    AYPLUSLog.logDebug(logTag, "sso login");
                }
                
                // The intent carries only ACTION 1, so the listener and login data reach
                // AYPLUSActivity through its static setters instead.
                if (!(activity instanceof AYPLUSActivity))
                {
                    AYPLUSLog.logDebug(logTag, "activity login - 1");
                    
                    // create intent
                    Intent intent = new Intent();
                    intent.putExtra("ACTION", 1);
                    intent.setClass(activity, AYPLUSActivity.class);

                    AYPLUSActivity.setSocialListener(listener);
                    AYPLUSActivity.setLoginData(loginData);
                    
                    // With requestCode -1, Android starts the activity without returning a result
                    // to this one. A non-negative SSO code makes the result come back to the
                    // caller's onActivityResult.
                    activity.startActivityForResult(intent, fbLoginData.requestCode);
                    
                    return;
                }
                
                AYPLUSLog.logDebug(logTag, "activity login - 2");
                
                if (adapter == null)
                {
                    AYPLUSLog.logDebug(logTag, "login new adp " + adaptersByType.size());
                    
                    //... should not go to here
                    AYPLUSLog.logError(logTag, "Should not go to here!");
                    
                    // Built on demand, only on the AYPLUSActivity path when no adapter exists, and
                    // never added to adaptersByType.
                    adapter = new FacebookAdapter(activity.getApplicationContext(), currentUser);
                }
            }
            else if (loginData.type == AYPLUSSocialType.TWITTER)
            {
                // Unlike the Facebook branch, requestCode keeps the value set at construction, and
                // dialogLogin changes only the log line.
                TRLoginData trLoginData = (TRLoginData) loginData;
                
                AYPLUSLog.logDebug(logTag, "login tr " + trLoginData.describe());
                
                if (trLoginData.dialogLogin)
                {
                    AYPLUSLog.logDebug(logTag, "dialog login");
                }
                else
                {
                    AYPLUSLog.logDebug(logTag, "sso login");
                }
                
                if (!(activity instanceof AYPLUSActivity))
                {
                    AYPLUSLog.logDebug(logTag, "activity login - 1");

                    Intent intent = new Intent();
                    intent.putExtra("ACTION", 1);
                    intent.setClass(activity, AYPLUSActivity.class);

                    AYPLUSActivity.setSocialListener(listener);
                    AYPLUSActivity.setLoginData(loginData);

                    // When requestCode is -1 from dialog login, no result is returned to the
                    // caller activity.
                    activity.startActivityForResult(intent, trLoginData.requestCode);

                    return;
                }
                
                AYPLUSLog.logDebug(logTag, "activity login - 2");

                if (adapter == null)
                {
                    AYPLUSLog.logDebug(logTag, "login new adp");

                    //... should not go to here
                    AYPLUSLog.logError(logTag, "Should not go to here!");
                    
                    adapter = new TwitterSocialAdapter(activity.getApplicationContext(), currentUser);
                }
            }
            else
            {
                AYPLUSLog.logWarning(logTag, "invalid login data " + loginData.describe());
                
                throw new IllegalArgumentException("invalid login data " + loginData.describe());
            }

            // Reached only from an AYPLUSActivity; LoginHelperListener wraps the caller's listener
            // around the adapter's login.
            LoginHelperListener l = new LoginHelperListener(this, activity, listener);
            adapter.login(activity, loginData, l);
        }
        catch (IllegalArgumentException e)
        {
            // With adapter cleared, calls such as logout or post throw "not initialize yet" until
            // login picks an adapter again.
            e.printStackTrace();
            adapter = null;
            
            // The cause is printed to the stack trace but is not attached to the new exception.
            throw new IllegalArgumentException("login illegal argument");
        }
    }
    
    /**
     * A convenience login for a network type, using the app id from getAppIdNative. A null type
     * and GUEST are refused before any login data is built.
     */
    public final void login(Activity activity, AYPLUSSocialType type, AYPLUSSocialResultListener listener)
    {
        if (activity == null|| type == null || type == AYPLUSSocialType.GUEST)
        {
            AYPLUSLog.logWarning(logTag, "login illegal argument " + activity + ", " + type);
            
            throw new IllegalArgumentException("login illegal argument " + activity + ", " + type);
        }
        
        LoginData loginData = LoginDataFactory.createFromAppId(type, AYPLUSSocial.getAppIdNative(AYPLUS.getInstance()));
        
        login(activity, loginData, listener);
    }
    
    /**
     * Needs an active adapter. The result reaches the caller through LogoutListener, which is also
     * given this instance.
     */
    public final void logout(Activity activity, AYPLUSSocialResultListener listener)
    {
        if (activity == null)
        {
            AYPLUSLog.logWarning(logTag, "logout failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        
        if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "logout failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "logout");
        
        LogoutListener l = new LogoutListener(this, listener);
        adapter.logout(activity, l);
    }
    
    /**
     * Returns false instead of throwing when the context or the adapter is missing. The context is
     * only checked for null and is not passed on.
     */
    public final boolean isSessionValid(Context context)
    {
        boolean isSessionValid = false;
        
        if (context == null)
        {
            AYPLUSLog.logWarning(logTag, "is session valid failed. no context");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "is session valid failed. not initialize yet");
        }
        else
        {
            isSessionValid = adapter.isSessionValid();
        }
        
        return isSessionValid;
    }
    
    public final AYPLUSPerson getCurrentUser()
    {
        return currentUser;
    }
    
    /**
     * The 2 passed here is forwarded to the adapter unchanged, as in requestUserProfile, postImage
     * and sendInvite.
     */
    public final void requestFriendList(Activity activity, AYPLUSSocialResultListener listener)
    {
        if (activity == null)
        {
            AYPLUSLog.logWarning(logTag, "request friend list failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "request friend list failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "request friend list");
        
        adapter.requestFriends(activity, 2, listener);
    }
    
    public final void requestUserProfile(Activity activity, AYPLUSSocialResultListener listener)
    {
        if (activity == null)
        {
            AYPLUSLog.logWarning(logTag, "request profile failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "request profile failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "request profile");
        
        adapter.requestProfile(activity, 2, listener);
    }

    /**
     * Its result is the return value of requestFriendsSync rather than a listener callback.
     */
    private AYPLUSPerson[] reqFriendListInternal(Activity activity)
    {
        if (activity == null)
        {
            AYPLUSLog.logWarning(logTag, "req friend list internal failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "req friend list internal failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "req friend list internal");
        
        return adapter.requestFriendsSync(activity);
    }
    
    /**
     * Only title and message are checked; ids may be null.
     */
    public final void sendInvite(Activity activity, String[] ids, String title, String message, AYPLUSSocialResultListener listener)
    {        
        if (activity == null|| StringUtils.isEmpty(title) || StringUtils.isEmpty(message))
        {
            AYPLUSLog.logWarning(logTag, "send invite failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "send invite failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "send invite request " + ids + ", " + title + ", " + message);
        
        // From a plain activity, the ids, title and message travel in the Intent extras with
        // ACTION 2, and only the listener goes through AYPLUSActivity's static setter.
        if (!(activity instanceof AYPLUSActivity))
        {
            AYPLUSLog.logDebug(logTag, "activity invite - 1");
            
            // create intent
            Intent intent = new Intent();
            intent.putExtra("SOCIAL_INVITE_IDS", ids);
            intent.putExtra("SOCIAL_INVITE_TITLE", title);
            intent.putExtra("SOCIAL_INVITE_MESSAGE", message);
            intent.putExtra("ACTION", 2);
            intent.setClass(activity, AYPLUSActivity.class);
            
            AYPLUSActivity.setSocialListener(listener);
            
            // startActivity is used here, so no result comes back to the caller activity.
            activity.startActivity(intent);
        }
        else
        {
            AYPLUSLog.logDebug(logTag, "activity invite - 2");
         
            InviteHelperListener l = new InviteHelperListener(this, activity, listener);
            // Inside an AYPLUSActivity, the adapter sends the invite directly, and
            // InviteHelperListener wraps the caller's listener.
            adapter.sendInvite(activity, ids, title, message, 2, l);
        }
    }
    
    /**
     * A text-only post with null link and image, so message must be non-empty or the overload
     * below throws.
     */
    public final void post(Activity activity, String message, AYPLUSSocialResultListener listener)
    {
        post(activity, message, null, null, listener);
    }
    
    public final void post(Activity activity, String message, String linkUrl, String linkImage, AYPLUSSocialResultListener listener)
    {
        // Either message or linkUrl must be present. For example, an empty message with a
        // non-empty linkUrl is accepted, and linkImage is never checked.
        if (activity == null|| (StringUtils.isEmpty(message) && StringUtils.isEmpty(linkUrl)))
        {
            AYPLUSLog.logWarning(logTag, "post failed. illegal argument " + message + ", " + linkUrl + ", " + linkImage);
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "post failed. not initialize yet");

            throw new IllegalArgumentException("not initialize yet");
        }

        AYPLUSLog.logVerbose(logTag, "post");
        
        adapter.postFeed(activity, message, linkUrl, linkImage, listener);
    }
    
    /**
     * message is not checked and may be empty or null; only imageBytes is required.
     */
    public final void post(Activity activity, String message, byte[] imageBytes, AYPLUSSocialResultListener listener)
    {
        if (activity == null|| imageBytes == null)
        {
            AYPLUSLog.logWarning(logTag, "post failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "post failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "post");
        
        adapter.postImage(activity, message, imageBytes, 2, listener);
    }
    
    /**
     * Needs both a non-empty id and a message; the comment is sent through postComment.
     */
    public final void comment(Activity activity, String id, String message, AYPLUSSocialResultListener listener)
    {
        if (activity == null|| StringUtils.isEmpty(message) || StringUtils.isEmpty(id))
        {
            AYPLUSLog.logWarning(logTag, "post failed. illegal argument");
            
            throw new IllegalArgumentException("illegal argument");
        }
        else if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "post failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "comment");
        
        // The adapter takes the message before the id, the reverse of this method's parameter
        // order.
        adapter.postComment(activity, message, id, listener);
    }
    
    /**
     * Forwards an activity result to the active adapter's onAuthorizeResult. With no adapter it
     * only logs and does not throw, unlike the other entry points.
     */
    public final void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
        if (adapter == null)
        {
            AYPLUSLog.logError(logTag, "authorize callback failed! " + adapter + ", " + requestCode + ", " + resultCode + ", " + data);
        }
        else
        {
            AYPLUSLog.logVerbose(logTag, "authorize callback");
            
            // notify onAuthorizeResult
            adapter.onAuthorizeResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Stops the adapter's login or invite dialog from loading; the session and the adapter stay.
     */
    private void dismissSnsDialog()
    {
        AYPLUSLog.logVerbose(logTag, "dismiss sns dialog " + adapter);
        
        if (adapter != null)
        {
            adapter.dismissDialog();
        }
    }
    
    /**
     * Returns the adapter's access bundle, and throws like the public calls when no adapter is
     * active.
     */
    private Bundle getAccessDataBundle()
    {
        if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "get access data bundle failed. not initialize yet");
            
            throw new IllegalArgumentException("get access data bundle failed. not initialize yet");
        }
        
        Bundle data = adapter.getAccessBundle();
        
        AYPLUSLog.logVerbose(logTag, "get access data bundle " + data);
        
        return data;
    }
    
    /**
     * Throws when no adapter is active; otherwise the array comes straight from adapter.getFriends
     * with no listener involved.
     */
    public final AYPLUSPerson[] getFriendList()
    {
        if (adapter == null)
        {
            AYPLUSLog.logWarning(logTag, "get friend list failed. not initialize yet");
            
            throw new IllegalArgumentException("not initialize yet");
        }
        
        AYPLUSLog.logVerbose(logTag, "get friend list");
        
        return adapter.getFriends();
    }

    /**
     * Declared native, so its body lives in a loaded native library. login(Activity,
     * AYPLUSSocialType, ...) uses it to get the valvalio app id for the AYPLUS instance.
     */
    native static String getAppIdNative(AYPLUS aypApp);
    native static String getServerAddress0();
}

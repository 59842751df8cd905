/*
 * Extends the shared social preference store with three more string entries for access data that
 * holds a token secret, a key and a secret alongside the access token. All four values live in the
 * private SharedPreferences file named by prefName. Saving writes each value in its own commit,
 * restoring fills the caller's object in place, and clearing removes all four in one commit.
 */
package com.valvalio.ayplus.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvalio.ayplus.AYPLUSLog;

class PrefAccessStorage extends SocialPrefStore
{
    private static final String TAG = PrefAccessStorage.class.getName();
    
    /**
     * Preference key names for the three extra values. They stay null unless the prefix
     * constructor runs; for example, prefix "PREF_SNS" gives "PREF_SNSOPENID_KEY".
     */
    protected String tokenSecretKey = null;
    protected String openIdKey = null;
    protected String openIdSecretKey = null;

    public PrefAccessStorage()
    {
        super(null);
    }
    
    public PrefAccessStorage(String namePrefix)
    {
        super(namePrefix);
        tokenSecretKey = namePrefix + "OPENID_TOKEN_SECRET";
        openIdKey = namePrefix + "OPENID_KEY";
        openIdSecretKey = namePrefix + "OPENID_SECRET";
    }
    
    @Override
    public final boolean clearAccessData(Context context)
    {
        if (context != null)
        {
            // Returns true only when the single commit removing all four entries succeeds; a null
            // context returns false and storage is not touched.
            SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (wrapper != null)
                return wrapper.edit().remove(accessTokenKey).remove(tokenSecretKey).remove(openIdKey).remove(openIdSecretKey).commit();
        }
        return false;
    }
    
    @Override
    public final boolean saveLoginData(Context context, AYPLUSSocial.LoginData data)
    {
        return super.saveLoginData(context, data);
    }
    
    @Override
    public final boolean saveAccessData(Context context, SnsAccessFactory.AccessData data)
    {
        boolean ret = false;
        // Only TwitterAccessData is accepted; any other access data, a null context or null data
        // is logged and reported as false.
        if (context != null && data != null && data instanceof SnsAccessFactory.TwitterAccessData)
        {
            SnsAccessFactory.TwitterAccessData access = (SnsAccessFactory.TwitterAccessData) data;
            // ret starts true and each of the four saves can only set it to false, so true means
            // every value was non-empty and committed.
            ret = true;
            
            if (!saveAccessToken(context, access.token))
                ret = false;

            String tokenSecret = access.tokenSecret;
            boolean saved;
            // When the token secret is empty, nothing is written and the save counts as failed;
            // any value stored under that key earlier stays in place.
            if (context != null && !StringUtils.isEmpty(tokenSecret))
            {
                SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                saved = wrapper != null ? wrapper.edit().putString(tokenSecretKey, tokenSecret).commit() : false;
            }
            else
            {
                saved = false;
            }
            if (!saved)
                ret = false;

            // The key and the secret follow the same rule. Because each value is committed
            // separately, a failure partway through leaves the earlier values already saved.
            String key = access.key;
            if (context != null && !StringUtils.isEmpty(key))
            {
                SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                saved = wrapper != null ? wrapper.edit().putString(openIdKey, key).commit() : false;
            }
            else
            {
                saved = false;
            }
            if (!saved)
                ret = false;

            String secret = access.secret;
            if (context != null && !StringUtils.isEmpty(secret))
            {
                SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                saved = wrapper != null ? wrapper.edit().putString(openIdSecretKey, secret).commit() : false;
            }
            else
            {
                saved = false;
            }
            if (!saved)
                ret = false;
            AYPLUSLog.logDebug(TAG, "save access data " + ret + ", " + access.describe());
        }
        else
        {
            AYPLUSLog.logWarning(TAG, "save pref access data failed. " + context + ", " + data);
        }
        return ret;
    }

    @Override
    public final SnsAccessFactory.AccessData restoreAccessData(Context context, SnsAccessFactory.AccessData data)
    {
        // The caller supplies the object, and it is filled in place; a null context or null data
        // makes the method return null instead.
        if (context != null && data != null &&
                (data == null || data instanceof SnsAccessFactory.TwitterAccessData))
        {
            ((SnsAccessFactory.TwitterAccessData) data).token = getAccessToken(context);
            // Missing entries come back as null, so values that were never saved give null fields
            // rather than empty strings.
            SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            ((SnsAccessFactory.TwitterAccessData) data).tokenSecret = wrapper != null ? wrapper.getString(tokenSecretKey, null) : null;
            wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            ((SnsAccessFactory.TwitterAccessData) data).key = wrapper != null ? wrapper.getString(openIdKey, null) : null;
            wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            ((SnsAccessFactory.TwitterAccessData) data).secret = wrapper != null ? wrapper.getString(openIdSecretKey, null) : null;
            AYPLUSLog.logDebug(TAG, "restore pref access data tr " + data.describe());
        }
        else
        {
            AYPLUSLog.logWarning(TAG, "restore access data tr failed. " + context + ", " + data);
            // On failure the passed object is not returned, so callers must treat null as the
            // failure signal.
            data = null;
        }
        return data;
    }
}

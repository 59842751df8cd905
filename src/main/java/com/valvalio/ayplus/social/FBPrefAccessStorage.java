/*
 * Persists Facebook access data in private shared preferences. saveAccessData writes the token
 * through the base class and the expiry under expiryKey. restoreAccessData reads both back into a
 * given FacebookAccessData, and clearAccessData removes both entries. The base class owns the file
 * name and the token key.
 */
package com.valvalio.ayplus.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Keeps the Facebook token and its expiry in shared preferences, in the file named by prefName.
 */
class FBPrefAccessStorage extends SocialPrefStore
{
    private static final String TAG = FBPrefAccessStorage.class.getName();
    
    /**
     * Set once in the constructor, after the base constructor has run with the same prefix.
     */
    protected String expiryKey = null;

    public FBPrefAccessStorage(String namePrefix)
    {
        super(namePrefix);
        // "PREF_SNS" gives "PREF_SNSACCESS_EXPIRY".
        expiryKey = namePrefix + "ACCESS_EXPIRY";
    }
    
    @Override
    public final boolean clearAccessData(Context context)
    {
        // A null context returns false and touches nothing; otherwise both keys go in one commit,
        // whose result is returned.
        if (context != null)
        {
            SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (wrapper != null)
                return wrapper.edit().remove(accessTokenKey).remove(expiryKey).commit();
        }
        return false;
    }
    
    @Override
    public final boolean saveAccessData(Context context, SnsAccessFactory.AccessData data)
    {
        // An empty token is refused and makes the result false; the expiry is still written.
        boolean ret = false;
        // A null context or any data other than FacebookAccessData is only logged and returns
        // false.
        if (context != null && data instanceof SnsAccessFactory.FacebookAccessData)
        {
            SnsAccessFactory.FacebookAccessData access = (SnsAccessFactory.FacebookAccessData) data;
            ret = saveAccessToken(context, access.token);

            SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // Token and expiry go in separate commits, so the token can stay saved while false is
            // returned.
            if (wrapper == null || !wrapper.edit().putLong(expiryKey, access.expiry).commit())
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
        // The passed object is filled in place and returned; a missing expiry reads as -1, which
        // is never valid. A null context or non-Facebook data returns null.
        if (context != null && data instanceof SnsAccessFactory.FacebookAccessData)
        {
            ((SnsAccessFactory.FacebookAccessData) data).token = getAccessToken(context);
            // Token and expiry come from the same preferences file named by prefName.
            SharedPreferences wrapper = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            ((SnsAccessFactory.FacebookAccessData) data).expiry = wrapper != null ? wrapper.getLong(expiryKey, -1) : -1;
            AYPLUSLog.logDebug(TAG, "restore pref access data fb " + data.describe());
        }
        else
        {
            AYPLUSLog.logWarning(TAG, "restore access data fb failed. " + context + ", " + data);
            data = null;
        }
        return data;
    }
}

/*
 * Holds the stored credentials of a social login in one of two AccessData variants and creates
 * them by network type. Each variant decides validity from its own fields, exports its credentials
 * as a Bundle of openid_ keys, masks them in describe and clears them in place. The factory
 * methods return null when the type does not match. createAccessData builds empty, not yet valid
 * data for the two supported types.
 */
package com.valvalio.ayplus.social;

import android.os.Bundle;

final class SnsAccessFactory {
    /**
     * type and token are shared by both variants, and each subclass fixes type through the
     * constructor.
     */
    static abstract class AccessData {
        AYPLUSSocialType type = null;
        String token = null;

        AccessData(AYPLUSSocialType type, String token) {
            this.type = type;
            this.token = token;
        }

        String getToken() {
            return token;
        }

        abstract String describe();

        /** What describe shows of a credential: "***" in its place, so logs never hold it. */
        static String masked(String credential) {
            return StringUtils.isEmpty(credential) ? credential : "***";
        }

        abstract boolean isValid();

        abstract void clear();

        abstract Bundle toBundle();
    }

    static final class TwitterAccessData extends AccessData {
        String tokenSecret = null;
        String key = null;
        String secret = null;

        TwitterAccessData(String token, String tokenSecret, String key,
                String secret) {
            super(AYPLUSSocialType.TWITTER, token);
            this.tokenSecret = tokenSecret;
            this.key = key;
            this.secret = secret;
        }

        final String getToken() {
            return token;
        }

        final String describe() {
            return "tr access data" + "\n this=" + this 
                    + "\n token=" + masked(token) 
                    + "\n token_secret=" + masked(tokenSecret) 
                    + "\n key=" + masked(key)
                    + "\n secret=" + masked(secret);
        }

        final boolean isValid() {
            // All four strings must be non-null, so after clear the data is invalid.
            boolean valid = (token != null)
                    && (tokenSecret != null) && (key != null)
                    && (secret != null);

            return valid;
        }

        final void clear() {
            token = null;
            tokenSecret = null;
            key = null;
            secret = null;
        }

        final Bundle toBundle() {
            Bundle value = new Bundle();
            value.putString("openid_token", token);
            value.putString("openid_token_secret",
                    tokenSecret);
            value.putString("openid_key", key);
            value.putString("openid_secret", secret);

            return value;
        }

    }

    static final class FacebookAccessData extends AccessData {
        /**
         * Expiry time in milliseconds, compared with System.currentTimeMillis. 0 is treated as
         * never expiring, and -1 is the value at creation through createAccessData and after
         * clear.
         */
        long expiry = -1;

        FacebookAccessData(String token, long expiry) {
            super(AYPLUSSocialType.FACEBOOK, token);
            this.expiry = expiry;
        }

        final String getToken() {
            return token;
        }
        
        final String describe() {
            return "fb access data" + "\n this=" + this
                    + "\n token=" + masked(token) + "\n exp=" + expiry;
        }
        
        final boolean isValid() {
            // For example, expiry -1 is neither 0 nor in the future, so fresh or cleared data
            // stays invalid even if a token is set later. Expiry 0 with a token is valid at any
            // time.
            boolean value = ((token != null) && ((expiry == 0) || (System
                    .currentTimeMillis() < expiry)));
            return value;
        }
        
        final void clear() {
            expiry = -1;
            token = null;
        }
        
        final Bundle toBundle() {
            // Only the token is exported; expiry does not travel in the bundle.
            Bundle value = new Bundle();
            value.putString("openid_token", token);
            return value;
        }
        
    }

    static AccessData createFacebookAccess(AYPLUSSocialType type,
            String token, long expires) {
        // Returns null for any other type, so callers must handle a null result.
        if (type == AYPLUSSocialType.FACEBOOK) {
            return new FacebookAccessData(token, expires);
        } 
        
        return null;
    }

    static AccessData createTwitterAccess(AYPLUSSocialType type, String token,
            String tokenSecret, String key, String secret) {
        if (type == AYPLUSSocialType.TWITTER) {
            return new TwitterAccessData(token, tokenSecret, key, secret);
        } 
        
        return null;
    }
    
    /**
     * Any type other than FACEBOOK and TWITTER yields null. The FACEBOOK case starts with expiry
     * -1, which isValid rejects.
     */
    static AccessData createAccessData(AYPLUSSocialType type) {
        AccessData newData = null;
        
        if (type == AYPLUSSocialType.FACEBOOK) {
            newData = SnsAccessFactory.createFacebookAccess(AYPLUSSocialType.FACEBOOK, null, -1);
        } else if (type == AYPLUSSocialType.TWITTER) {
            newData = SnsAccessFactory.createTwitterAccess(AYPLUSSocialType.TWITTER, null, null, null, null);
        }
        
        return newData;
    } 

}

/*
 * Guards in-app billing v2 purchase notices. A request first takes a random nonce from
 * generateNonce, which is remembered. When the notice arrives, verifyPurchase checks its signature
 * with the key last passed to save, parses the orders and consumes the nonce, so each nonce is
 * accepted at most once. removeNonce forgets a nonce without any notice. All state is static and
 * shared by every caller.
 */
package com.valvalio.ayplus.billing;

import android.util.Base64;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the signed purchase notices of in-app billing v2 against the public key the server sent
 * for the item, and keeps in memory the nonces of the requests that wait for such notices.
 */
final class IabSkuStore {

    private static final String TAG = IabSkuStore.class.getName();
    /**
     * One SecureRandom shared by all callers; it is used only to draw nonces.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Nonces issued but not yet matched to a notice. Guarded by its own monitor, separate from the
     * class lock that guards publicKey.
     */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    /**
     * Base64 of the X.509 encoded RSA public key, as the server sends it; null until one arrives.
     */
    private static String publicKey = null;

    private IabSkuStore() {
    }

    /**
     * Synchronized on the class, matching the read in verifyPurchase. A later call replaces the
     * key, and null makes every later verification fail.
     */
    static synchronized void save(String base64PublicKey) {
        publicKey = base64PublicKey;
    }

    static long generateNonce() {
        long nonce = random.nextLong();
        // The nonce is stored before it is returned, so a notice that arrives right after the
        // request still finds it.
        synchronized (knownNonces) {
            knownNonces.add(nonce);
        }
        return nonce;
    }

    /**
     * Removing a nonce that is not pending does nothing.
     */
    static void removeNonce(long nonce) {
        synchronized (knownNonces) {
            knownNonces.remove(nonce);
        }
    }

    /**
     * Returns the purchases of a PURCHASE_STATE_CHANGED notice, or null when the data is missing,
     * its SHA1withRSA signature does not match the stored key (or no key is stored), the JSON cannot
     * be read, or its nonce was not generated here. The check is the same in sandbox mode.
     */
    static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature, boolean sandbox) {
        AYPLUSLog.logDebug(TAG, "verifyPurchase, sandbox = " + sandbox);
        if (signedData == null || signature == null) {
            AYPLUSLog.logError(TAG, "Purchase data or signature is missing");
            return null;
        }
        String key;
        // The key is copied under the lock and used outside it, so a concurrent save affects only
        // later checks.
        synchronized (IabSkuStore.class) {
            key = publicKey;
        }
        // The signature is checked before any parsing, so unsigned or altered data never reaches
        // the JSON code.
        if (key == null || !verifySignature(key, signedData, signature)) {
            AYPLUSLog.logError(TAG, "Purchase signature verification failed");
            return null;
        }

        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        long nonce;
        try {
            JSONObject notice = new JSONObject(signedData);
            // optLong yields 0 when the nonce is missing, and that fails the lookup below unless 0
            // was actually issued.
            nonce = notice.optLong("nonce");
            JSONArray orders = notice.optJSONArray("orders");
            // A notice with no orders array gives an empty list, which is still returned if the
            // nonce matches.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // A missing purchaseState, productId or purchaseTime throws JSONException and
                // rejects the whole notice. notificationId, orderId and developerPayload default
                // to null.
                purchases.add(new VerifiedPurchase(
                        order.has("notificationId") ? order.getString("notificationId") : null,
                        PurchaseState.fromIndex(order.getInt("purchaseState")),
                        order.getString("productId"),
                        order.optString("orderId", null),
                        order.getLong("purchaseTime"),
                        order.optString("developerPayload", null)));
            }
        } catch (JSONException e) {
            AYPLUSLog.logError(TAG, "Purchase data is not valid JSON: " + e);
            return null;
        }

        // The nonce is consumed only after parsing succeeds, so a malformed notice leaves it
        // pending. Replaying the same valid notice fails here because the nonce is already gone.
        synchronized (knownNonces) {
            if (!knownNonces.remove(nonce)) {
                AYPLUSLog.logError(TAG, "Unknown nonce: " + nonce);
                return null;
            }
        }
        return purchases;
    }

    private static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The data is hashed as UTF-8 bytes exactly as received. Any change, even to
            // whitespace, fails the check.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A malformed key or signature (bad Base64, wrong key spec) fails the check too.
            AYPLUSLog.logError(TAG, "Signature check error: " + e);
            return false;
        }
    }

    /**
     * One order of a verified notice. The String fields are named for the roles BillingService
     * gives them: orderId carries the product id, developerPayload the order id, and signature the
     * developer payload.
     */
    static final class VerifiedPurchase {
        final String notificationId;
        final PurchaseState state;
        final String orderId;
        final String developerPayload;
        final long purchaseTime;
        final String signature;

        VerifiedPurchase(String notificationId, PurchaseState state, String productId, String orderId,
                long purchaseTime, String developerPayload) {
            this.notificationId = notificationId;
            this.state = state;
            this.orderId = productId;
            this.developerPayload = orderId;
            this.purchaseTime = purchaseTime;
            this.signature = developerPayload;
        }
    }
}

// Stand-in for the store side of in-app billing v2 (the service bound with the action
// "com.android.vending.billing.MarketBillingService.BIND"). A test binds it, e.g. through
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent. It answers: billing
// supported (unless a test's own call says otherwise), a purchase request gets a buy PendingIntent
// and a request id; no purchase is ever made. It keeps the nonce of the last request that sent one,
// as the store puts it into the purchase notice it signs.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MarketBillingService extends IMarketBillingService.Stub {

    /** Action of the buy page that the purchase PendingIntent opens. */
    public static final String BUY_PAGE_ACTION = "com.android.vending.billing.BUY_PAGE";

    private final Context context;
    private long nextRequestId = 1;
    private boolean billingSupported = true;
    private long nonce;

    public MarketBillingService(Context context) {
        this.context = context;
    }

    /** For tests only: whether CHECK_BILLING_SUPPORTED answers OK (0) or billing unavailable (3). */
    public synchronized void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    /** The NONCE of the last request that carried one (RESTORE_TRANSACTIONS, GET_PURCHASE_INFORMATION). */
    public synchronized long lastNonce() {
        return nonce;
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        // 0 = RESULT_OK, 3 = RESULT_BILLING_UNAVAILABLE, 5 = RESULT_DEVELOPER_ERROR (API version or
        // request not known).
        boolean known = request.getInt("API_VERSION") == 2
                && ("CHECK_BILLING_SUPPORTED".equals(method) || "REQUEST_PURCHASE".equals(method)
                    || "RESTORE_TRANSACTIONS".equals(method) || "CONFIRM_NOTIFICATIONS".equals(method)
                    || "GET_PURCHASE_INFORMATION".equals(method));
        response.putInt("RESPONSE_CODE", !known ? 5 : billingSupported || !"CHECK_BILLING_SUPPORTED".equals(method) ? 0 : 3);
        if (request.containsKey("NONCE")) {
            nonce = request.getLong("NONCE");
        }
        if (!known || "CHECK_BILLING_SUPPORTED".equals(method)) {
            return response;
        }
        if ("REQUEST_PURCHASE".equals(method)) {
            Intent buyPage = new Intent(BUY_PAGE_ACTION);
            buyPage.setPackage(context.getPackageName());
            buyPage.putExtra("ITEM_ID", request.getString("ITEM_ID"));
            buyPage.putExtra("ITEM_TYPE", request.getString("ITEM_TYPE"));
            buyPage.putExtra("DEVELOPER_PAYLOAD", request.getString("DEVELOPER_PAYLOAD"));
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context,
                    (int) nextRequestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
        }
        response.putLong("REQUEST_ID", nextRequestId++);
        return response;
    }
}

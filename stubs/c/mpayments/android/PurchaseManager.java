// Stand-in for the Centili SMS payment SDK's c.mpayments.android.PurchaseManager (called members
// only). No SMS is sent: a purchase ends unpaid (failed) unless a test set another outcome for
// the next purchase with setNextOutcome.
package c.mpayments.android;

import android.content.Context;
import android.util.Log;

import c.mpayments.android.util.Logger;

public final class PurchaseManager {

    public static final int OUTCOME_FAILED = 0;
    public static final int OUTCOME_CANCELED = 1;
    public static final int OUTCOME_PENDING = 2;
    public static final int OUTCOME_SUCCESS = 3;

    private static PurchaseListener listener;
    private static int nextOutcome = OUTCOME_FAILED;
    private static int transactions = 0;

    private PurchaseManager() {
    }

    public static synchronized void attachPurchaseListener(PurchaseListener purchaseListener) {
        listener = purchaseListener;
    }

    /** For tests only: the outcome of the next purchase; later ones fail again. */
    public static synchronized void setNextOutcome(int outcome) {
        nextOutcome = outcome;
    }

    /** Answers the attached listener at once with the outcome set for this purchase. */
    public static void startPurchase(PurchaseRequest request, Context context) {
        PurchaseListener target;
        int outcome;
        synchronized (PurchaseManager.class) {
            target = listener;
            outcome = nextOutcome;
            nextOutcome = OUTCOME_FAILED;
        }
        if (Logger.isDebugModeEnabled()) {
            Log.d("PurchaseManager", "startPurchase, package index " + request.getPackageIndex() + ", outcome " + outcome);
        }
        if (target == null) {
            return;
        }
        if (outcome == OUTCOME_SUCCESS) {
            String transactionId;
            synchronized (PurchaseManager.class) {
                transactionId = "stand-in-" + (++transactions);
            }
            target.onPurchaseSuccess(new PurchaseResponse(request, transactionId, null));
        } else if (outcome == OUTCOME_PENDING) {
            target.onPurchasePending(new PurchaseResponse(request, null, null));
        } else if (outcome == OUTCOME_CANCELED) {
            target.onPurchaseCanceled(new PurchaseResponse(request, null, "Purchase canceled"));
        } else {
            target.onPurchaseFailed(new PurchaseResponse(request, null, "No payment made"));
        }
    }
}

// Stand-in for the Centili SMS payment SDK's c.mpayments.android.PurchaseListener (called
// members only).
package c.mpayments.android;

public interface PurchaseListener {

    void onPurchaseCanceled(PurchaseResponse purchaseResponse);

    void onPurchaseFailed(PurchaseResponse purchaseResponse);

    void onPurchasePending(PurchaseResponse purchaseResponse);

    void onPurchaseSuccess(PurchaseResponse purchaseResponse);
}

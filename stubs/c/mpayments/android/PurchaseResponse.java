// Stand-in for the Centili SMS payment SDK's c.mpayments.android.PurchaseResponse (called
// members only), filled by the stand-in PurchaseManager from the request.
package c.mpayments.android;

public class PurchaseResponse {

    private final String clientId;
    private final String itemName;
    private final String price;
    private final String itemAmount;
    private final String transactionId;
    private final String errorMessage;

    PurchaseResponse(PurchaseRequest request, String transactionId, String errorMessage) {
        this.clientId = request.getClientId();
        this.itemName = request.getItemName();
        this.price = request.getPrice();
        this.itemAmount = String.valueOf(request.getPackageIndex());
        this.transactionId = transactionId;
        this.errorMessage = errorMessage;
    }

    public String getClientId() {
        return clientId;
    }

    /** The stand-in sends no SMS, so no currency is known. */
    public String getCurrency() {
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** One-off purchases only: no subscription interval. */
    public String getInterval() {
        return null;
    }

    /** The package index the purchase was started with. */
    public String getItemAmount() {
        return itemAmount;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getTransactionId() {
        return transactionId;
    }
}

// Stand-in for the Centili SMS payment SDK's c.mpayments.android.PurchaseRequest (called members
// only). Fields the SDK never sets stay null.
package c.mpayments.android;

/**
 * Only the api key, package index, language code and test-mode flag can be set here; every other
 * getter returns its field's default.
 */
public class PurchaseRequest {

    private final String apiKey;
    private String clientId;
    private String info;
    private String itemName;
    private String titleString;
    private String price;
    private int packageIndex;
    private String languageCode;
    private boolean testModeEnabled;

    public PurchaseRequest(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getInfo() {
        return info;
    }

    public int describeContents() {
        return 0;
    }

    public String getItemName() {
        return itemName;
    }

    public String getTitleString() {
        return titleString;
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    public String getPrice() {
        return price;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        this.testModeEnabled = testModeEnabled;
    }
}

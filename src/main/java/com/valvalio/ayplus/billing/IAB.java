package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Purchase screen. onCreate reads the request from the intent extras, checks billing support and
 * sends the purchase request at once. Results come back through BillingCallbackHandler.
 */
public class IAB extends Activity {

	private static final String TAG = IAB.class.getName();
    
    /**
     * The static request fields are shared by every instance and overwritten on each onCreate, so
     * they describe only the latest request.
     */
    public static String ITEM_ID;

	 public static String PRODUCT_ID;
	 public static String APP_VERSION;
	 public static String APP_BUILD_DATE;
	 public static String APP_ID;
	 public static String VALID_PERIOD;
	 public static String MODULE_ID;
	 public static int COUNT;
	 public static float PRICE;
	 /**
	  * Set by restoreDatabase: true when that call requested a restore of transactions, false when
	  * the database was already initialized.
	  */
	 public static boolean isRestore;
	
	private BillingService billingService;
    private BillingCallbackHandler callbackHandler; 
    PurchaseDatabase productDb;
	Handler handler;
    private String pendingItem = null;
    private String responseCode = null;
    private String purchaseResult = null;
    
    private BillingResultListener listener = null;
    private Activity activity;
    private Context context;
    
	// Products and their item types; a purchased subscription entry makes
	// the subscription button visible.
	private static final ProductEntry[] productEntries = new ProductEntry[] {
	};
	
	private static final class ProductEntry {
        public String productId;
        public ItemType itemType;
	}

    private enum ItemType {
        MANAGED, UNMANAGED, SUBSCRIPTION
    }
    
    Set purchasedItems = new HashSet();
    
    private Button subscriptionButton;

    public IAB() {
    }

	/**
	 * Android creates the activity through the no-arg constructor. onCreate also replaces listener
	 * with AYPLUSBilling.appListener, so the listener given here does not survive onCreate.
	 */
	public IAB(Activity activity, BillingResultListener listener)
	{
		this.activity = activity;
		this.listener = listener;	
		
		this.context = activity.getApplicationContext();
	}
    
	private Dialog buildDialog(int titleId, int messageId) {
	    String message = getString(R.string.help_url);    
	    
		// help_url may hold %lang% and %region% tokens. They are filled from the default locale in
		// lower case, so "%lang%-%region%" becomes "en-us" for English in the United States.
		if((message.contains("%lang%")) || (message.contains("%region%")))
		{
		    // replace the locale tokens in the url 
			message = message.replace("%lang%", Locale.getDefault().getLanguage().toLowerCase());
			message = message.replace("%region%", Locale.getDefault().getCountry().toLowerCase());
		}
		
		AYPLUSLog.logInfo(TAG, message);
		
		Uri webPage = Uri.parse(message);
        // Not cancelable, so the dialog closes only through OK or Learn more.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
		      .setTitle(titleId)
		      .setIcon(android.R.drawable.stat_sys_warning)
		      .setMessage(messageId)
		      .setCancelable(false)
		      .setPositiveButton(android.R.string.ok, new FinishClickListener(this))
		      .setNegativeButton(R.string.learn_more, new OpenUriClickListener(this, webPage));
		return builder.create();
	}

	protected final void notifyBillingResultListeners(int status)
	{
		AYPLUSLog.logDebug(TAG, "Inside notifyBillingResultListeners, BRlistener = " + this.listener);
		// Always reports event type 100. With no listener the status is dropped.
		if (listener != null) this.listener.onBillingStatus(100, status, null);	
	}
	

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iab);
        
        // Create the handler used to execute Runnables on the main thread.
        handler = new Handler();
                
        //Create observer to handle Market response.
        //Pass the observer to the service.
        callbackHandler = new BillingCallbackHandler(handler);
        billingService = new BillingService();
        
        // Since the billing service can outlive the activity, it's important to set the context
        // on the service because the context is used for things like launching intents.
        billingService.setContext(this);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // The launching intent must carry extras, and ITEM_TYPE must be non-null for the type
        // check below.
        ITEM_ID = extras.getString("ITEMID");
        APP_ID = extras.getString("APPID");
        
        APP_VERSION = extras.getString("APPVERSION");
        APP_BUILD_DATE = extras.getString("APPBUILDDATE");
              
        // Replaces any listener passed to the two-argument constructor.
        listener = AYPLUSBilling.appListener;
        // Open the product database.
        productDb = new PurchaseDatabase(this);

        // Register the handler for billing responses.
        BillingResponseRouter.register(callbackHandler);
        
        // Check if billing is supported.
        AYPLUSLog.logDebug(TAG, "checkBillingSupported - INAPP"); 
        // The purchase below is requested whatever these checks return. The dialogs only inform
        // the user.
        if (!billingService.checkBillingSupported()) {
        	AYPLUSLog.logDebug(TAG, "checkBillingSupported - (INAPP)"); 
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        } else {
            AYPLUSLog.logDebug(TAG, "checkBillingSupported - SUBSCRIPTION"); 
            if (!billingService.checkBillingSupported("subs")) {
            	AYPLUSLog.logDebug(TAG, "checkBillingSupported - (ITEM_TYPE_SUBSCRIPTION)"); 
                showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
            }
        }
        
        PRODUCT_ID = extras.getString("ITEM_SKU");
        VALID_PERIOD = extras.getString("ITEM_VALID_PERIOD");
        COUNT = extras.getInt("ITEM_COUNT");

        String productId = PRODUCT_ID;
        String itemType = extras.getString("ITEM_TYPE");
        String developerPayload = extras.getString("ITEM_PAYLOAD");
            // Any ITEM_TYPE other than "inapp" is requested as a subscription.
            if(itemType.equals("inapp"))
    	        billingService.requestPurchase(productId, "inapp",developerPayload);
    		else
    		{
    			billingService.requestPurchase(productId, "subs",developerPayload);
    		}   
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        int message;
        int title;
        // An unknown id falls through and returns null.
        switch (id) {
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                message = R.string.billing_not_supported_message;
                title = R.string.billing_not_supported_title;
                dialog = buildDialog(title,message);
                break;
                
            case DIALOG_CANNOT_CONNECT_ID:
                message = R.string.cannot_connect_message;
                title = R.string.cannot_connect_title;
                dialog = buildDialog(title,message);
                break;
                
            case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
                message = R.string.subscriptions_not_supported_message;
                title = R.string.subscriptions_not_supported_title;
                dialog = buildDialog(title,message);
                break;
        }
        return dialog;
    }
    
    /**
     * Called when this activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Connect the activity and the observer with the BillingResponseRouter.
        BillingResponseRouter.register(callbackHandler);
        // Runs on every onStart, so each return to the foreground registers the handler again and
        // starts a new IabRefreshRunnable thread.
        new Thread(new IabRefreshRunnable(this)).start();        
    }

    @Override
    protected void onResume() {
        super.onResume();
        AYPLUSLog.logInfo(TAG, "Inside IAB.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AYPLUSLog.logInfo(TAG, "Inside IAB.onPause()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
        
    /**
     * Called when this activity is closing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AYPLUSLog.logInfo(TAG, "Inside IAB onStop");
    }
    
    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AYPLUSLog.logInfo(TAG, "Inside IAB onDestory");
        // Disconnect the observer from the BillingResponseRouter.
        BillingResponseRouter.unregister();
        productDb.close();
        billingService.unbind();
        finish();
    }

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    /**
     * Receives billing responses for this activity and hands them to the base class with IAB.this
     * and the main-thread handler.
     */
    final class BillingCallbackHandler extends BillingResponseHandler {
    	
    	public BillingCallbackHandler(Handler handler) {
			super(IAB.this, handler);
		}
    	
    	/**
         * Called when a purchase state changed.
         * 
         * @param purchaseState the purchase state of the item
         * @param productId a string identifying a product
         * @param quantity the purchased quantity
         * @param developerPayload additional information on the purchase, may be null
         */
    	@Override
    	public final void onPurchaseStateChanged(BillingConstants.PurchaseState purchaseState, String productId, int quantity, String developerPayload) {
    		AYPLUSLog.logInfo(TAG, "onPurchaseStateChange() itemId: " + productId + ", purchaseState = " + purchaseState + ", Quantity = " + quantity);
            // With no developer payload only the purchase state is logged.
            if (developerPayload == null) {
            	logProductActivity(productId, purchaseState.toString());
            } else {
            	logProductActivity(productId, purchaseState + "\n\t" + developerPayload);
            }     
            
            // Only PURCHASED adds to purchasedItems. While productEntries is empty the loop finds
            // no match and the button is left alone.
            if (purchaseState == BillingConstants.PurchaseState.PURCHASED) {
                // Add the state to the purchases set we're maintaining
                purchasedItems.add(productId);
                for (ProductEntry productEntry : productEntries) {
                    if (productEntry.productId.equals(productId) && productEntry.itemType.equals(ItemType.SUBSCRIPTION)) {
                        AYPLUSLog.logDebug(TAG, "Set Subscription button to VISIBLE");
                        subscriptionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
    	}

    	/**
         * Called when the response to a purchase request arrives.
         * 
         * @param request a PurchaseRequest object whose purchase request was sent 
         * @param responseCode a ResponseCode indicating whether the request was sent to the server
         */
    	@Override
    	public final void onRequestPurchaseResponse(BillingService.PurchaseRequestTask request, BillingConstants.ResponseCode responseCode) {
    		IAB.this.responseCode = responseCode.toString();   		         
            AYPLUSLog.logDebug(TAG, "ProductId = " + request.itemId + ": " + responseCode);
            // Status sent to the listener: 0 when the request reached the server, 1 when the user
            // canceled, 6 for any other response code.
            int statusMsg = 6;
            if (responseCode == BillingConstants.ResponseCode.RESULT_OK) {
            	AYPLUSLog.logInfo(TAG, "purchase was successfully sent to server");            	            	           
            	IAB.this.purchaseResult = BillingConstants.ResponseCode.RESULT_OK.toString();
            	logProductActivity(request.itemId, "sending purchase request");
            	statusMsg = 0;
            } else if (responseCode == BillingConstants.ResponseCode.RESULT_USER_CANCELED) {
            	AYPLUSLog.logInfo(TAG, "user canceled purchase");
            	IAB.this.purchaseResult = BillingConstants.ResponseCode.RESULT_USER_CANCELED.toString();             
            	logProductActivity(request.itemId, "dismissed purchase dialog");
            	statusMsg = 1;
            } else {
            	AYPLUSLog.logInfo(TAG, "purchase failed");
            	logProductActivity(request.itemId, "request purchase returned " + responseCode);
            }
            
            // The result goes out on AYPLUSBilling.handler, and the activity finishes whatever the
            // response was.
            AYPLUSBilling.handler.post(new StatusNotifyRunnable(this, statusMsg));
            finish();
            
    	}
     
         /**
         * Called with the result of a billing support check.
         * 
         * @param billingSupported true if billing is supported for the item type
         * @param itemType the item type that was checked, may be null
         */
    	@Override
    	public final void onCheckBillingSupportedResponse(boolean billingSupported, String itemType) {
            // A null item type is treated as "inapp". "subs" does nothing, and any other type
            // shows the subscriptions dialog.
            if (itemType == null || itemType.equals("inapp")) {
        	    if (billingSupported) {
        	    	restoreDatabase();
        	    } else {
        	        showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        	    }
            } else if (!itemType.equals("subs")) {
            	showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
            }
    	}


        /**
         * Called when an InApp Billing API request was executed on the server.
         * 
         * @param responseCode a ResponseCode indicating whether the server failed 
         * 						or succeeded in restoring transactions
         */
    	@Override
    	public final void onRestoreTransactionsResponse(BillingConstants.ResponseCode responseCode) {
    		AYPLUSLog.logInfo(TAG, "Inside onRestoreTransactionsResponse, responseCode = " + responseCode);
            // DB_INITIALIZED is written only on RESULT_OK, so after a failure restoreDatabase
            // requests the restore again on the next supported check.
            if (responseCode == BillingConstants.ResponseCode.RESULT_OK) {
            	AYPLUSLog.logDebug(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform   
                // a RestoreTransactions again.
            	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            	SharedPreferences.Editor edit = prefs.edit();
            	edit.putBoolean(DB_INITIALIZED, true);
            	edit.commit();
        	} else if(responseCode == BillingConstants.ResponseCode.RESULT_SERVICE_UNAVAILABLE){
	            AYPLUSLog.logWarning(TAG, "RestoreTransactions Error: " + responseCode);
	            AYPLUSBilling.handler.post(new StatusTwoRunnable(this));
            }else {            	
	            AYPLUSLog.logError(TAG, "RestoreTransactions Error: " + responseCode);
	            AYPLUSBilling.handler.post(new StatusFiveRunnable(this));
            }
    	}
    }

    // Restores the transactions once, if the database was not initialized yet.
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        AYPLUSLog.logDebug(TAG, "Inside restoreDatabase, initialized = " + initialized);
        if (!initialized) {
        	isRestore = true;
        	billingService.restoreTransactions();
        } else {
        	isRestore = false;
        }
    }
    
    // Records the event in the log.
    private void logProductActivity(String productId, String activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        AYPLUSLog.logInfo(TAG, "Inside logProductActivity");
        builder.append(Html.fromHtml("<b>" + productId + "</b>: "));
        builder.append(activity);
    }

    /**
     * Collects the ids of the purchased items from the product database and
     * hands them to the main thread.
     */
    void doInitializeOwnedItems() {
		// The query runs on the calling thread. The result is posted to handler, which onCreate
		// made on the main thread.
		Cursor cursor = productDb.queryAllPurchasedItems();
        if (cursor == null) {
            // Null cursor means the database wasn't ready. In that case, we can
            // just return without trying to manage any managed items.
        	return;
        }

        // A set, so duplicate product rows collapse to one entry.
        Set ownedItems = new HashSet();
        try {
            // The product id is read from the "_id" column. If that column is missing this throws,
            // but finally still closes the cursor.
            int productIdColumn = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                ownedItems.add(cursor.getString(productIdColumn));
            }
        } finally {
            cursor.close();
        }
        handler.post(new AddSkusRunnable(this, ownedItems));
    }
    
    /**
     * Key in this activity's private preferences; it marks that transactions were restored once.
     */
    private static final String DB_INITIALIZED = "db_initialized";
}

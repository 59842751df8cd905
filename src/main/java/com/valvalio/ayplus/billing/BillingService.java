package com.valvalio.ayplus.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.BillingConstants.Agent;
import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;
import com.valvalio.ayplus.billing.BillingConstants.ResponseCode;
import com.valvalio.ayplus.billing.IabSkuStore.VerifiedPurchase;
import com.valvalio.ayplus.billing.model.PaymentHistory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * This class sends messages to Android Market on behalf of the application by connecting (binding)
 * to the MarketBillingService.
 */
public class BillingService extends Service implements ServiceConnection {

	private static final String className = BillingService.class.getName();
	
    /**
     * The Android Market application implements MarketBillingService.
     */
    private static IMarketBillingService marketService;

    /**
     * A queue of requests that we are waiting to send to Android Market.
     */
    private static LinkedList pendingRequests = new LinkedList();

    /**
     * Requests sent to Android Market, keyed by request id.
     */
    private static HashMap requestsById = new HashMap();

    private native boolean getSandboxValue();

    /**
     * Handles a billing command delivered to this service.
     * @param intent the Intent containing information about how to handle the command
     * @param startId a unique identifier for the request
     */
    public void handleCommand(Intent intent, int startId) {
        // A null intent, or an action matching none of the four below, is ignored without any
        // reply.
        if (intent != null) {
            final String action = intent.getAction();

            AYPLUSLog.logDebug(className, "BillingService.handleCommand() action: " + action);
            // Confirms receipt of the notification ids Market sent with a purchase state change;
            // the array is passed on as is.
            if ("com.example.subscriptions.CONFIRM_NOTIFICATION".equals(action)) {
                String[] notifyIds = intent.getStringArrayExtra("notification_id");
                confirmNotifications(startId, notifyIds);
            } else if ("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(action)) {
            	// Only one id is read from this intent, wrapped in a one-element array because the
            	// request sends NOTIFY_IDS as an array.
            	String[] notifyIds = { intent.getStringExtra("notification_id") };
                new GetPurchaseInfoRequest(startId, notifyIds).schedule();
            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                String signedData = intent.getStringExtra("inapp_signed_data");
                String signature = intent.getStringExtra("inapp_signature");
                purchaseStateChanged(startId, signedData, signature);
            } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                // A missing request id becomes -1, and a missing response code becomes
                // RESULT_ERROR, so incomplete intents report failure.
                long requestId = intent.getLongExtra("request_id", -1);
                int responseCodeIndex = intent.getIntExtra("response_code",
                        ResponseCode.RESULT_ERROR.ordinal());
                ResponseCode responseCode = ResponseCode.fromIndex(responseCodeIndex);
                checkResponseCode(requestId, responseCode);
            }
        }
    }

    /**
     * Passes the response code to the request with the given id and forgets that request.
     * @param requestId the id of the request
     * @param responseCode the response code sent by Android Market
     */
    private void checkResponseCode(long requestId, ResponseCode responseCode) {
        // Requests are registered only when sendRequest returned an id of 0 or more, so unknown or
        // invalid ids find nothing here.
        BillingRequest request = (BillingRequest) requestsById.get(requestId);
        if (request != null) {
            AYPLUSLog.logDebug(className, "Inside checkResponseCode, " + request.getClass().getSimpleName() + ": " + responseCode);
            request.onResponseCodeReceived(responseCode);
        }
        // Removed whether or not a request was found, so a response code is delivered at most once
        // per request id.
        requestsById.remove(requestId);
    }

    /**
     * Binds to the MarketBillingService and returns true if the bind
     * succeeded.
     * @return true if the bind succeeded; false otherwise
     */
    private boolean bindToMarketService() {
        // Returns false both when bindService refuses and when it throws SecurityException;
        // callers then give up on the request.
        try {
            AYPLUSLog.logInfo(className, "binding to Market billing service");
            boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);

            if (bindResult) {
                return true;
            } else {
                AYPLUSLog.logError(className, "Could not bind to service.");
            }
        } catch (SecurityException e) {
            AYPLUSLog.logError(className, "Security exception: " + e);
        }
        return false;
    }

    /**
     * Confirms receipt of a purchase state change. Each {@code notifyId} is
     * an identifier received with the purchase information. This method sends those
     * identifiers back to the MarketBillingService.
     * Returns false if the attempt to confirm the receipt can't be made.
     * @param startId an identifier for the invocation instance of this service
     * @param notifyIds identifiers that are received from the server.
     *     This parameter must not be null.
     * @return false if Android Market can't be contacted.
     */
    private boolean confirmNotifications(int startId, String[] notifyIds) {
        return new ConfirmNotificationsRequest(startId, notifyIds).schedule();
    }

    /**
     * Deprecated overload: sends CHECK_BILLING_SUPPORTED with no ITEM_TYPE, so Market checks its
     * default item type.
     */
    @Deprecated
    public boolean checkBillingSupported() {
        AYPLUSLog.logInfo(className, "Check if Support Billing");

        BillingRequest req = new CheckSupportedRequest();
        return req.schedule();
    }

    /**
     * Checks if Android Market supports billing for the given item type.
     * @param itemType the item type to check
     * @return false if Android Market can't be contacted.
     */
    public boolean checkBillingSupported(String itemType) {
        AYPLUSLog.logInfo(className, "Check if Support Billing - itemType = "+ itemType);
        
        BillingRequest req = new CheckSupportedRequest(itemType);
        return req.schedule();
    }

    /**
     * Asks Android Market to restore the transactions of this application.
     * Returns false if the request can't be made.
     * @return false if Android Market can't be contacted.
     */
    public boolean restoreTransactions() {
        // The result arrives later through a RESPONSE_CODE intent, handled by
        // RestoreTransactionsRequest.onResponseCodeReceived.
        return new RestoreTransactionsRequest().schedule();
    }

    /**
     * Initiates a purchase request for the given item, whereby the Android Market
     * application is then started with the details of the item to purchase.
     * The {@code developerPayload} string is supplied by the developer to
     * hold arbitrary business logic information or text strings that will come
     * back with the purchase information. Returns false if the request
     * can't be made.
     * @param itemId the Market application product identifier of the item to
     *     buy. This parameter must not be null.
     * @param itemType the type of the item to buy
     * @param developerPayload optional text string that will be returned with
     *     the purchase state changed. This parameter may be null.
     * @return false if Android Market can't be contacted.
     */
    public boolean requestPurchase(String itemId, String itemType, String developerPayload) {
    	AYPLUSLog.logInfo(className, "Inside BillingService.requestPurchase");
    	PurchaseRequestTask task = new PurchaseRequestTask(itemId, itemType, developerPayload);
    	
    	return task.schedule();
    }

    /**
     * Handles the request to change the state of a purchase.
     * The signed data is verified, each purchase is dispatched and recorded
     * in the payment history, and the notifications are confirmed to Market.
     *
     * @param startId An identifier for the invocation instance of this service.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the signed data
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
    	AYPLUSLog.logInfo(className, "Inside purchaseStateChanged. (verify data), isRestore = "+ IAB.isRestore);
        ArrayList<VerifiedPurchase> purchases;

        // A null result means verification failed: nothing is dispatched, recorded or confirmed,
        // so Market can deliver these notifications again.
        purchases = IabSkuStore.verifyPurchase(signedData, signature, getSandboxValue());
        if (purchases == null) {
            return;
        }
    
        ArrayList<String> notifyList = new ArrayList<String>();
	    for (VerifiedPurchase vp : purchases) {
	        // Only non-null notification ids are collected; they are confirmed together after
	        // every purchase in this batch is handled.
	        if (vp.notificationId != null) {
	            notifyList.add(vp.notificationId);
	        }
	        BillingResponseRouter.dispatchPurchase(BillingService.this, vp.state, vp.orderId, vp.developerPayload, vp.purchaseTime, vp.signature);
	
	        // Transaction id: time, then a random number
	        int randomNumber = new Random().nextInt(1000000 + 1 - 0) + 0;
	        // The id is the current local time as yyyyMMddHHmmss, a dash and the padded number, so
	        // two purchases in the same second differ only by the random part.
	        String transactionId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-" + String.format("%07d", randomNumber);
	        PaymentHistory payment = new PaymentHistory();
	        
	        payment.setTransactionId(transactionId);
	        payment.setGid(AYPLUSBilling.getBillingInstance().getGid());
	        payment.setSku(vp.orderId);
	        payment.setCount(IAB.COUNT);
	        payment.setAgent(Agent.IAB.toString());
	        
	        // purchaseState holds the ordinal of the purchase state; any other state leaves it
	        // unset.
	        if (vp.state == PurchaseState.PURCHASED)
	        	payment.setPurchaseState(PurchaseState.PURCHASED.ordinal());
	        else if (vp.state == PurchaseState.CANCELED)
	        	payment.setPurchaseState(PurchaseState.CANCELED.ordinal());
	        else if (vp.state == PurchaseState.REFUNDED)
	        	payment.setPurchaseState(PurchaseState.REFUNDED.ordinal());
	        
	        
	        payment.setPurchaseTimeMillis(vp.purchaseTime);
	        // The pay date field stores the formatted purchase time
	        payment.setPayDate(BillingAdaptor.formatTimestamp(vp.purchaseTime));
	        
	        //Calculate valid period
	        String gidExpiration = IAB.VALID_PERIOD;
	        long expiryTimeStamp = 0;
	        // IAB.VALID_PERIOD must not be null. "always" and any unrecognised value both give 0,
	        // "random" gives 1.
	        if (gidExpiration.equalsIgnoreCase("always")) {
	        	expiryTimeStamp = 0;
	        } else if (gidExpiration.equalsIgnoreCase("random")) {
	        	expiryTimeStamp = 1;
	        } else if (gidExpiration.equalsIgnoreCase("monthly")) {
	        	//Add one month to the purchase time
	            Calendar calendar = Calendar.getInstance();
	            calendar.setTimeInMillis(vp.purchaseTime);
	            // Calendar.add keeps the day of month where possible and clamps it to the last day
	            // of a shorter month.
	            calendar.add(Calendar.MONTH, 1);
	            
	            expiryTimeStamp = calendar.getTimeInMillis();
	            new Timestamp(expiryTimeStamp);
	        } else if (gidExpiration.equalsIgnoreCase("yearly")) {
	        	//Add one year to the purchase time
	            Calendar calendar = Calendar.getInstance();
	            calendar.setTimeInMillis(vp.purchaseTime);
	            calendar.add(Calendar.YEAR, 1);
	            
	            expiryTimeStamp = calendar.getTimeInMillis();
	            new Timestamp(expiryTimeStamp);
	        }
	        
	        payment.setExpiryMillis(expiryTimeStamp);
	        
	        payment.setItemId(IAB.ITEM_ID);
	        payment.clearUsedCount();
	        payment.setAppId(IAB.APP_ID);
	        payment.setAppVersion(IAB.APP_VERSION);
	        payment.setAppBuildDate(IAB.APP_BUILD_DATE);
	        payment.setAgentOrderId(vp.developerPayload);
	        
	        payment.setPrice(IAB.PRICE);
	        
	        // In sandbox mode every purchase is recorded remotely; in production, purchases
	        // delivered during a restore are not recorded.
	        if (getSandboxValue()) {
	        	RemoteBillingDb billingrequestsender = new RemoteBillingDb();
	        	billingrequestsender.insertIntoRemoteDb("paymenthistory", PaymentHistory.class, payment, AYPLUSBilling.appListener);
	        } else {
	        	if (!IAB.isRestore) {	// do not insert to remotedb if restore
		        	AYPLUSLog.logDebug(className, "[isRestore = False] Start to insertBillingRemoteDB");
		        	RemoteBillingDb billingrequestsender = new RemoteBillingDb();
		        	billingrequestsender.insertIntoRemoteDb("paymenthistory", PaymentHistory.class, payment, AYPLUSBilling.appListener);
	        	}
	        }
        }
        
	    AYPLUSLog.logDebug(className, "BillingService, isRestore = "+ IAB.isRestore);
	    // Confirmation is sent only when at least one id was collected; an empty request is never
	    // scheduled.
	    if (!notifyList.isEmpty()) {
	        String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
	    	AYPLUSLog.logDebug(className, "BillingService.confirmNotifications");
	        confirmNotifications(startId, notifyIds);
	    }
	    
	    // The restore flag covers exactly one purchase-state batch and is cleared after it, so
	    // later purchases are recorded again.
	    if (IAB.isRestore)
	    	IAB.isRestore = false;
    }

    /**
     * Unbinds from the MarketBillingService.
     */
    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound,
            // e.g. after a disconnect.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // This might happen if the service was disconnected
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service; commands arrive only through onStart.
        return null;
    }

    /**
     * Called when the MarketBillingService is connected; sends the pending requests.
     * @see {@link ServiceConnection#onServiceConnected(ComponentName, IBinder)}
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AYPLUSLog.logInfo(className, "Billing service connected");
        // Set before draining the queue, because send() only works while marketService is
        // non-null.
        marketService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    /**
     * Sends the queued requests. Stops the service with the highest start id once
     * all requests are sent; binds again if a request could not be sent.
     */
    private void runPendingRequests() {
        AYPLUSLog.logInfo(className, "Inside runPendingRequests");
        // Stays -1 when every sent request had startId -1, and then the service is not stopped
        // here.
        int maxStartId = -1;
        while (true) {
            // peek rather than poll: a request that fails to send stays at the head and is retried
            // first after the next connection.
            BillingRequest request = (BillingRequest) pendingRequests.peek();
            if (request == null) {
                if (maxStartId >= 0) {
                    AYPLUSLog.logInfo(className, "stopping service, startId: " + maxStartId);
                    // stopSelf(int) stops the service only if maxStartId is the most recent start
                    // id, so a command that arrived meanwhile keeps it running.
                    stopSelf(maxStartId);
                }
                return;
            }
            if (!request.send()) {
                break;
            }
            pendingRequests.remove();
            AYPLUSLog.logDebug(className, "maxStartId = " + maxStartId);
            AYPLUSLog.logDebug(className, "request.getStartId() = " + request.getStartId());
            if (maxStartId < request.getStartId()) {
                maxStartId = request.getStartId();
            }
        }
        // Reached only when a send failed; the queued requests are retried from onServiceConnected
        // after this bind.
        bindToMarketService();
    }

    /**
     * Called when the service is disconnected from the MarketBillingService.
     * @see {@link ServiceConnection#onServiceDisconnected(ComponentName)}
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        AYPLUSLog.logWarning(className, "Billing service disconnected");
        // Clearing the reference makes send() return false, so later schedule() calls queue their
        // request and bind again.
        marketService = null;
    }

    /**
     * Attaches the given context as the base context of this service.
     * @param base is the Context
     */
    public void setContext(Context base) {
    	// Lets this service be driven as a plain object with an existing context instead of being
    	// started by the system.
    	attachBaseContext(base);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	AYPLUSLog.logInfo(className, "Inside BillingService.onStart");
        handleCommand(intent, startId);
    }
    
    /**
     * The base class for all requests that use the MarketBillingService.
     * Each derived class implements {@link #sendRequest()} to
     * call the specific service method.
     */
	abstract class BillingRequest {
		
        protected long requestId;
        private final int startId;
		
		public BillingRequest(int startId) {
            this.startId = startId;
		}
		
        /**
         * Logs the response from the billing service for a given request.
         * @param request the name of the request (for example, "restoreTransactions")
         * @param bundle the Bundle returned by the billing service
         */
        protected static void logResponse(String request, Bundle bundle) {
            // Logged at error level for every response, including RESULT_OK.
            ResponseCode response = ResponseCode.fromIndex(bundle.getInt("RESPONSE_CODE"));
            AYPLUSLog.logError(className, request + " received " + response.toString());
        }

        /**
         * Sends the request to Android Market.
         * @return the request ID associated with this request
         * @throws RemoteException
         */
        protected abstract long sendRequest() throws RemoteException;
        
        /**
         * Sends the request if the MarketBillingService is connected.
         * If the remote call succeeds and returns a valid request ID, this method
         * adds the request ID and request object to a HashMap of known requests.
         * @return true if the request was sent; false otherwise
         */
        public final boolean send() {
        	AYPLUSLog.logDebug(className, this.getClass().getSimpleName());
            if (marketService != null) {
                try {
                	// A negative id still counts as sent: the request leaves the queue but is
                	// never registered, so no response code reaches it.
                	requestId = sendRequest();
                	AYPLUSLog.logDebug(className, "request id: " + requestId);
                	if (requestId >= 0) {
                        requestsById.put(requestId, this);
                    }
                	return true;
                } catch (RemoteException e) {
                    onRemoteException(e);
                }
            }
            return false;
        }
        
        protected final Bundle makeRequestBundle(String method) {
        	AYPLUSLog.logDebug(className, "makeRequestBundle = " + method);
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", method);
            // Every request is sent as billing API version 2.
            request.putInt("API_VERSION", 2);
            request.putString("PACKAGE_NAME", getPackageName());
            
            return request;
        }
        
        public final int getStartId() {
            return startId;
        }
        
        // subclass may override this
        protected void onRemoteException(RemoteException e) {
            AYPLUSLog.logWarning(className, "Remote billing service crashed");
            // Clearing the service makes the next schedule() bind again instead of calling a dead
            // binder.
            marketService = null;
        }

        // subclass may override this
        protected void onResponseCodeReceived(ResponseCode code) {
            AYPLUSLog.logInfo(className, "BillingService.responseCodeReceived NO-IMPL");
        }
        
        /**
         * Schedules this request with queue if Android Market isn't responding, otherwise, sends the
         * request. The schedule method returns false if the MarketBillingService isn't responding
         * and the call to bind to the service fails. 
         * @return true if the request was sent or queued, false if it wasn't.
         */
        public final boolean schedule() {
	        // Returns false only when sending fails and binding fails as well; a queued request
	        // still returns true.
	        if (!send()) {
		        // failed to send this request
	            if (bindToMarketService()) {
	            	// send this request later
	            	pendingRequests.add(this);
	            } else {
	            	return false;
	            }
	        }
	        return true;
        }
    }
    
    /**
     * A request sent to Android Market to check whether billing is supported
     * for an item type.
     */
    final class CheckSupportedRequest extends BillingRequest {

        public String itemType = null;
        
        @Deprecated
        public CheckSupportedRequest() {
            // Start id -1 never raises maxStartId in runPendingRequests, so these requests never
            // stop the service.
            super(-1);
        }
        
        public CheckSupportedRequest(String itemType) {
            super(-1);
            this.itemType = itemType;
        }
        
        @Override
        protected final long sendRequest() throws RemoteException {
            Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
            if (itemType != null) {
                request.putString("ITEM_TYPE", itemType);
            }
            Bundle response = marketService.sendBillingRequest(request);
            int responseCode = response.getInt("RESPONSE_CODE");
            AYPLUSLog.logInfo(className, "CheckBillingSupported response code: " +
			                            ResponseCode.fromIndex(responseCode));

			// The answer is delivered synchronously from the returned Bundle rather than through a
			// later RESPONSE_CODE intent.
			BillingResponseRouter.dispatchBillingSupported(
	                    	  responseCode == ResponseCode.RESULT_OK.ordinal(),
	                    	  itemType);
            
            // The invalid id keeps this request out of requestsById, because its result has
            // already been dispatched.
            return BillingConstants.UNSET_ID;
        }
    }


    /**
     * A request sent to Android Market for information about what
     * purchases have been made.
     */
    final class RestoreTransactionsRequest extends BillingRequest {

        long nonce;

        public RestoreTransactionsRequest() {
            super(-1);
        }

        @Override
        protected final long sendRequest() throws RemoteException {
        	AYPLUSLog.logDebug(className, "Inside run() for RESTORE_TRANSACTIONS");
            // A fresh nonce is generated on every send, including a resend after reconnection.
            nonce = IabSkuStore.generateNonce();
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");

            request.putLong("NONCE", nonce);
            Bundle response = marketService.sendBillingRequest(request);
	        logResponse("restoreTransactions", response);
            return response.getLong("REQUEST_ID", BillingConstants.UNSET_ID);
        }

        @Override
        protected final void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
            // Forgets the nonce of the failed attempt; a later resend generates a new one.
            IabSkuStore.removeNonce(nonce);
        }

        @Override
        protected final void onResponseCodeReceived(ResponseCode code) {
			BillingResponseRouter.dispatchRestoreTransactions(code);
        }
    }

    /**
     * Sends a confirmation message to Android Market that one or more purchases
     * were received.
     */
    final class ConfirmNotificationsRequest extends BillingRequest {
        final String[] notifyIds;

        public ConfirmNotificationsRequest(int startId, String[] notifyIds) {
            // Carries the caller's start id so a completed confirmation lets runPendingRequests
            // stop the service.
            super(startId);
            this.notifyIds = notifyIds;
        }

        @Override
        protected final long sendRequest() throws RemoteException {
            AYPLUSLog.logDebug(className, "Inside run() for CONFIRM_NOTIFICATIONS");

            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notifyIds);
            Bundle response = marketService.sendBillingRequest(request);
            logResponse("confirmNotifications", response);
            return response.getLong("REQUEST_ID", BillingConstants.UNSET_ID);
        }
    }

    /**
     * Sends a message to Android Market requesting the purchase information for
     * purchases that haven't been confirmed.
     */
    final class GetPurchaseInfoRequest extends BillingRequest {
        long nonce;
        final String[] notifyIds;

        public GetPurchaseInfoRequest(int startId, String[] notifyIds) {
            super(startId);
            this.notifyIds = notifyIds;
        }

        @Override
        protected final long sendRequest() throws RemoteException {
            AYPLUSLog.logDebug(className, "Inside run() for GetPurchaseInformation");

            nonce = IabSkuStore.generateNonce();
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", nonce);
            request.putStringArray("NOTIFY_IDS", notifyIds);
            Bundle response = marketService.sendBillingRequest(request);
	        logResponse("getPurchaseInformation", response);
            return response.getLong("REQUEST_ID", BillingConstants.UNSET_ID);
        }

        @Override
        protected final void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
            IabSkuStore.removeNonce(nonce);
        }
    }
    
    /**
     * Initiates a purchase request for a given item.
     */
	final class PurchaseRequestTask extends BillingRequest {
	    public final String itemId;
	    public final String developerPayload;
	    public final String itemType;
	
	    public PurchaseRequestTask(String itemId, String itemType, String developerPayload) {
	        super(-1);

	        AYPLUSLog.logDebug(className, "Inside RequestPurchase constructor");
	        
	        this.itemId = itemId;
	        this.developerPayload = developerPayload;
	        this.itemType = itemType;
 	    }
	
	    @Override
	    protected final long sendRequest() throws RemoteException {
	    	Bundle request = makeRequestBundle("REQUEST_PURCHASE");
	    	request.putString("ITEM_ID", itemId);
	    	request.putString("ITEM_TYPE", itemType);
	
	    	if (developerPayload != null) {
	    		request.putString("DEVELOPER_PAYLOAD", developerPayload);
	    	}
	
	    	Bundle response = marketService.sendBillingRequest(request);
	    	PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
	    	// Without a purchase intent the invalid id is returned and nothing is dispatched, yet
	    	// send() still counts the request as sent.
	    	if (pendingIntent == null) {
	    		AYPLUSLog.logError(className, "Error with requestPurchase");
	    		return BillingConstants.UNSET_ID;
	    	} else {
				// The buy page is shown from the PendingIntent; the new Intent supplies no extra
				// fields.
				BillingResponseRouter.dispatchBuyPageIntent(pendingIntent, new Intent());
	    	}
	    	
	    	return response.getLong("REQUEST_ID", BillingConstants.UNSET_ID);
	    }

	    @Override
	    protected final void onResponseCodeReceived(ResponseCode code) {
	    	AYPLUSLog.logDebug(className, "Inside BillingService.responseCodeReceived (ResponseCode)");
			// Forwards the final response code for this purchase request to the registered
			// handlers.
			BillingResponseRouter.dispatchResponseCode(this, code);
	    }
	}
}

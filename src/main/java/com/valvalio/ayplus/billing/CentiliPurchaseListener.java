/*
 * Receives Centili purchase outcomes and turns each one into a request 102 result for the caller's
 * BillingResultListener, posted through AYPLUSBilling.handler so it arrives on that handler's
 * thread. Cancel, failure and success post runnables that report codes 1, 6 and 0, while a pending
 * purchase only logs. On success, a PaymentHistory record is built from the Centili config and
 * stored on a separate PaymentHistoryInsertThread before the success result is posted.
 */
package com.valvalio.ayplus.billing;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.model.PaymentHistory;

final class CentiliPurchaseListener implements PurchaseListener
{
    CentiliPurchaseListener(Centili centili, BillingResultListener listener)
    {
        this.centili = centili;
        this.listener = listener;
    }

	@Override
	public void onPurchaseCanceled(PurchaseResponse purchaseResponse) {
		AYPLUSLog.logDebug(Centili.logTag, "Centili, Purchase canceled by user");
		// The result is posted before the details are logged, so the listener may see the cancel
		// before or after these log lines run.
		AYPLUSBilling.handler.post(new PurchaseCanceledRunnable(this));
		AYPLUSLog.logDebug(Centili.logTag, "Centili Information - Purchase canceled by user");
		AYPLUSLog.logDebug(Centili.logTag, "a. getClientId = "		+ purchaseResponse.getClientId());
		AYPLUSLog.logDebug(Centili.logTag, "b. getCurrency = " 		+ purchaseResponse.getCurrency());
		AYPLUSLog.logDebug(Centili.logTag, "c. getErrorMessage = " 	+ purchaseResponse.getErrorMessage());
		AYPLUSLog.logDebug(Centili.logTag, "d. getInterval = " 		+ purchaseResponse.getInterval());
		AYPLUSLog.logDebug(Centili.logTag, "e. getItemAmount = " 		+ purchaseResponse.getItemAmount());
		AYPLUSLog.logDebug(Centili.logTag, "f. getItemName = " 		+ purchaseResponse.getItemName());
		AYPLUSLog.logDebug(Centili.logTag, "g. getPrice = " 			+ purchaseResponse.getPrice());
		AYPLUSLog.logDebug(Centili.logTag, "h. getTransactionId = " 	+ purchaseResponse.getTransactionId());
	}

    @Override
    public void onPurchaseFailed(PurchaseResponse purchaseResponse)
    {
		AYPLUSLog.logDebug(Centili.logTag, "Centili, Purchase fail");
        AYPLUSBilling.handler.post(new PurchaseFailedRunnable(this));
    }

	/**
	 * Nothing reaches the listener here; the caller hears only when success, failure or cancel
	 * follows.
	 */
	@Override
	public void onPurchasePending(PurchaseResponse purchaseResponse) {
		AYPLUSLog.logDebug(Centili.logTag, "Centili, Notification that purchase verification has begun");
	}

	@Override
	public void onPurchaseSuccess(PurchaseResponse purchaseResponse) {
		AYPLUSLog.logDebug(Centili.logTag, "Centili, Handle purchase suscessfully.");
		
	    // The local transaction id is a 14-digit timestamp, a dash, then a random number padded to
	    // seven digits.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	    String date = dateFormat.format(new Date());
	    
	    int min = 0;
	    int max = 1000000;
	    // nextInt(1000001) yields 0 to 1000000 inclusive, and %07d pads it, so 42 becomes 0000042
	    // and the id reads yyyyMMddHHmmss-0000042.
	    int randomNumber = new Random().nextInt((max - min) + 1) + min;
	    String paddedNumber = String.format("%07d", randomNumber);

		PaymentHistory pHis = new PaymentHistory();
		pHis.setTransactionId(date + "-" + paddedNumber);
		pHis.setGid(AYPLUSBilling.getBillingInstance().getGid());
		pHis.setSku(centili.config.getSku());
		pHis.setCount(centili.config.getCount());
		pHis.setAgent(BillingConstants.Agent.CENTILI.toString());	
		pHis.setPurchaseState(BillingConstants.PurchaseState.PURCHASED.ordinal());
		// Purchase time stays 0; the payment moment is kept as the formatted pay date and drives
		// the expiry below.
		pHis.setPurchaseTimeMillis(0L);
		
		pHis.setPayDate(BillingAdaptor.formatTimestamp(System.currentTimeMillis()));
		
		// Expiry counts from a fresh currentTimeMillis read with the config's valid period, so it
		// can sit a few milliseconds after the pay date.
		pHis.setExpiryMillis(Centili.calculateExpiryTime(System.currentTimeMillis(), centili.config.getValidPeriod()));
		pHis.setItemId(centili.config.getItemId());
		pHis.clearUsedCount();
		pHis.setAppId(AYPLUSBilling.cpId);
		pHis.setAppVersion(AYPLUSBilling.itemSku);
		pHis.setAppBuildDate(AYPLUSBilling.itemPayload);
		// Centili's own transaction id is kept apart from the locally generated id above.
		pHis.setAgentOrderId(purchaseResponse.getTransactionId());										
		pHis.setPrice(centili.config.getPrice());
		
		// The insert thread is started but not joined, so the success result below can reach the
		// listener before the record is stored.
		new PaymentHistoryInsertThread(this, pHis).start();
		
		AYPLUSLog.logDebug(Centili.logTag, "Centili Information - Purchase purchase suscessfully");
		AYPLUSLog.logDebug(Centili.logTag, "A. getClientId = "		+ purchaseResponse.getClientId());
		AYPLUSLog.logDebug(Centili.logTag, "B. getCurrency = " 		+ purchaseResponse.getCurrency());
		AYPLUSLog.logDebug(Centili.logTag, "C. getErrorMessage = " 	+ purchaseResponse.getErrorMessage());
		AYPLUSLog.logDebug(Centili.logTag, "D. getInterval = " 		+ purchaseResponse.getInterval());
		AYPLUSLog.logDebug(Centili.logTag, "E. getItemAmount = " 		+ purchaseResponse.getItemAmount());
		AYPLUSLog.logDebug(Centili.logTag, "F. getItemName = " 		+ purchaseResponse.getItemName());
		AYPLUSLog.logDebug(Centili.logTag, "G. getPrice = " 			+ purchaseResponse.getPrice());
		AYPLUSLog.logDebug(Centili.logTag, "H. getTransactionId = " 	+ purchaseResponse.getTransactionId());
		
        AYPLUSBilling.handler.post(new PurchaseSuccessRunnable(this));
	}

	/**
	 * centili supplies the purchase config; listener is what the three posted result runnables
	 * report to.
	 */
	final Centili centili;
    final BillingResultListener listener;
}

/*
 * Builds and shows a title-less SMS payment confirmation dialog in one of three forms, each
 * reached through its own static factory method. Each form fills the cost and price text views,
 * picks its own paymentListener, and hands this dialog to the buy-button and cancel handler
 * classes. Each factory stores the new dialog in the static instance field, and construction sets
 * the static currentListener. The factories catch and log any Exception from construction and
 * return true either way, so callers cannot tell from the result whether the dialog was shown.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.billing.model.IabParams;

final class SmsPaymentDialog {
	Dialog dialog;
	
	static final String TAG = SmsPaymentDialog.class.getName();
	
    static SmsPaymentDialog instance = null;

    /**
     * Passes a null activity to the two-argument constructor, which rejects it by throwing.
     */
    SmsPaymentDialog() throws Exception { this(null, null); }
    
	private SmsPaymentDialog(Activity activity, BillingResultListener listener) throws Exception {
		// The null check comes before any field is set or any dialog is created, so a failed call
		// leaves no partly built dialog.
		if (activity == null) throw new Exception("Illegal argument " + activity);
		this.activity = activity;
		currentListener = listener;
		
		dialog = new Dialog(activity);
		
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sms_payment_confirm);
        
        // Assigns the static billing field, which all instances share; only this form of the
        // constructor sets it.
        billing = AYPLUS.getInstance().getBillingInstance();
        
        Button button = (Button) dialog.findViewById(R.id.sms_buybutton);
        
        dialog.findViewById(R.id.sms_billing_title);
        TextView costvalue = (TextView) dialog.findViewById(R.id.sms_payment_method_text);
        // The level shown comes from the shared static rechargeParams, not from an argument.
        costvalue.setText(activity.getString(R.string.ayd_sms_bill_costof_1) + " " + Integer.toString(AYPLUSBilling.rechargeParams.getLevel()) + " " +activity.getString(R.string.ayd_sms_bill_costof_2));

        TextView paymentvalue = (TextView) dialog.findViewById(R.id.ayd_sms_bill_text);
        // Currency and price both come from rechargeParams; for example, a currency of "$" and a
        // price of 2.5f display as "$2.5".
        paymentvalue.setText( AYPLUSBilling.rechargeParams.getCurrency() + Float.toString(AYPLUSBilling.rechargeParams.getPrice()));
        paymentListener = new BillingStatusRelay(this);
                
        button.setOnClickListener(new CentiliPayClickListener(this));
        dialog.setOnCancelListener(new PurchaseCancelListener(this));
        
        dialog.show();
	}

	 private SmsPaymentDialog(Activity activity, BillingResultListener listener, IabParams params, int operatorIndex) throws Exception {
		if (activity == null) throw new Exception("Illegal argument " + activity);
		this.activity = activity;
		currentListener = listener;
		AYPLUSLog.logDebug(TAG, "showCentili_AgentBillPay1111::"+params.getCount()+","+params.getCurrency() + "," + params.getPrice()+ "," +operatorIndex);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sms_payment_confirm);
        
        Button button = (Button) dialog.findViewById(R.id.sms_buybutton);
        
        dialog.findViewById(R.id.sms_billing_title);
        TextView costvalue = (TextView) dialog.findViewById(R.id.sms_payment_method_text);
        // The level text still comes from the static rechargeParams, while the price line below
        // comes from the params argument.
        costvalue.setText(activity.getString(R.string.ayd_sms_bill_costof_1) + " " + Integer.toString(AYPLUSBilling.rechargeParams.getLevel()) + " " +activity.getString(R.string.ayd_sms_bill_costof_2));

        TextView paymentvalue = (TextView) dialog.findViewById(R.id.ayd_sms_bill_text);
        paymentvalue.setText( params.getCurrency() + params.getPrice());
        paymentListener = new BillingResultDispatcher(this, operatorIndex);
                
        button.setOnClickListener(new CentiliAgentPayClickListener(this, params));
        dialog.setOnCancelListener(new CancelDefaultListener(this));
        
        dialog.show();
	}
    
    private SmsPaymentDialog(Activity activity, BillingResultListener listener, String secret, int selectedItemPos) throws Exception {
		if (activity == null) throw new Exception("Illegal argument " + activity);
		this.activity = activity;
		currentListener = listener;
		// The limit of -1 keeps trailing empty fields, so the index arithmetic below still lines
		// up with the field positions.
		final String parts[] = secret.split(":",-1);
		AYPLUSLog.logDebug(TAG, "centili Direct pay::" + secret);
		dialog = new Dialog(activity);
		
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sms_payment_confirm);
               
        Button button = (Button) dialog.findViewById(R.id.sms_buybutton);
        
        dialog.findViewById(R.id.sms_billing_title);
        // Each offer takes five colon-separated fields.
        TextView costvalue = (TextView) dialog.findViewById(R.id.sms_payment_method_text);
        // For selectedItemPos 1 this reads parts[6], parts[7] and parts[8]. An index past the end
        // throws, and the factory catches and logs that.
        costvalue.setText(parts[selectedItemPos*5+1] + " for " + parts[selectedItemPos*5+2] + " " + parts[selectedItemPos*5+3]);
        
        TextView paymentvalue = (TextView) dialog.findViewById(R.id.ayd_sms_bill_text);
        // Offset 2 of the selected offer is used again here as the price.
        paymentvalue.setText("$" + parts[selectedItemPos*5+2]);
        
        paymentListener = new BillingStatusListener(this, selectedItemPos);
                
        button.setOnClickListener(new BuyButtonClickListener(this, parts, selectedItemPos));
        dialog.setOnCancelListener(new PaymentDialogCancelListener(this));
        
        dialog.show();
	}

	static boolean showBillPay(Activity activity, BillingResultListener listener) {
		// The constructor sets this same static field again to the same value.
		currentListener = listener;
		try {
			AYPLUSLog.logDebug(TAG, "activity showCentili_BillPay - 2");
			instance = new SmsPaymentDialog(activity, currentListener);			
		} catch (Exception e) { AYPLUSLog.logError(TAG, "payment exception :"+e); }
		return true;
	}
	
	 /**
	  * Unlike the other two factories, this one leaves currentListener for the constructor to set.
	  */
	 static boolean showCentiliAgentBillPay(Activity activity, BillingResultListener listener, IabParams params, int operatorIndex) {
		try {
			instance = new SmsPaymentDialog(activity, listener, params, operatorIndex);			
		} catch (Exception e) { AYPLUSLog.logError(TAG, "payment exception :"+e); }
		return true;
	}
	
	static boolean showCentiliDirectBillPay(Activity activity, BillingResultListener listener, String secret, int selectedItemPos) {
		currentListener = listener;
		try {
			AYPLUSLog.logDebug(TAG, "activity showCentili_DirectBillPay - 2");
			instance = new SmsPaymentDialog(activity, listener, secret, selectedItemPos);			
		} catch (Exception e) { AYPLUSLog.logError(TAG, "payment exception :"+e); }
		return true;
	}
	
	private Activity activity = null;
	
	/**
	 * Each constructor form sets this per-instance listener to a different relay class.
	 */
	BillingResultListener paymentListener;
	
	/**
	 * Static, so each new dialog overwrites it and the listener of the most recently built dialog
	 * is the one kept.
	 */
	static BillingResultListener currentListener;
	
	static AYPLUSBilling billing = null;
}

package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ayplus.R;

/**
 * PayMethodAdapter which will show the pay methods(Credit Card, SMS)
 */
public class PayMethodAdapter extends BaseAdapter
{
	static final String TAG = PayMethodAdapter.class.getName();
	
	Activity activity;
	Dialog dialog;
	/**
	 * One character per pay method: "I" is credit card and "C" is SMS. For example, "IC" gives two
	 * rows.
	 */
	String methodCodes;
	BillingResultListener listener;
	private LayoutInflater inflater = null;
	boolean directResult = false;
	private String extra = null;
	
	/**
	 * The index of the option the methods are for, set by PayOptionClickListener; the reported
	 * payload reads, e.g., "2|IAB" or "2|CENTILI".
	 */
	int payloadPrefix = 0;

	/***
	 * Instantiates a new pay method adapter.
	 *
	 * @param activity the activity
	 * @param dialog the dialog
	 * @param listener the listener
	 * @param payMethods the pay methods
	 * @param appContext the app context
	 * @param directResult the direct result
	 */
	public PayMethodAdapter(Activity activity, Dialog dialog,
			BillingResultListener listener, String payMethods,String appContext, boolean directResult) {
		this.activity = activity;
		this.dialog = dialog;
		this.methodCodes = payMethods;
		this.listener = listener;
		this.extra = appContext;
		this.directResult = directResult;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The dialog is cancelable, so cancelling it reaches the cancel listener, which finishes
		// the activity.
		dialog.setCancelable(true);
	}

	@Override
	public int getCount() {
		// An empty code string gives no rows.
		return methodCodes.length()>0?methodCodes.length():0;
	}

	@Override
	public Object getItem(int position) {
		return String.valueOf(methodCodes.charAt(position)).equalsIgnoreCase("I") ? activity.getString(R.string.pay_method_creditcard) :
			(String.valueOf(methodCodes.charAt(position)).equalsIgnoreCase("C") ? activity.getString(R.string.pay_method_sms) : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Each call inflates a fresh row, and convertView is not reused.
		View vi = inflater.inflate(R.layout.ayplus_bill_payoptions,null);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.payopt_icon_image);
		TextView desc = (TextView) vi.findViewById(R.id.payopt_desc_text);
		if (String.valueOf(methodCodes.charAt(position)).equalsIgnoreCase("I")){
			desc.setText(activity.getString(R.string.pay_method_creditcard));
			thumb_image.setImageResource(R.drawable.prepaid_tagicon_creditcard);
			thumb_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else if (String.valueOf(methodCodes.charAt(position)).equalsIgnoreCase("C")){
			desc.setText(activity.getString(R.string.pay_method_sms));
			thumb_image.setImageResource(R.drawable.prepaid_tagicon_sms);
			thumb_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		TextView pricetag = (TextView) vi.findViewById(R.id.payopt_currency_text);
		// The price fields are blanked with spaces because pay method rows show no price.
		pricetag.setText("  ");
		TextView value = (TextView) vi.findViewById(R.id.payopt_currency_value);
		value.setText("  ");
		
		//to catch the click on each layout
		vi.setOnClickListener(new PayMethodClickListener(this,position));
		// The cancel listener is set again for every row, and each one finishes the same activity.
		dialog.setOnCancelListener(new PayMethodCancelListener(this));
		return vi;
	}
}

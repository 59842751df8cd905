/*
 * List adapter for the pay-agent dialog. The ':' separated payOpt string is read as a leading
 * field followed by records of five fields, and each row shows a record's description, price value
 * and price tag. Each row gets a PayOptionClickListener holding its position, and the dialog's
 * cancel listener is set to a PayOptionCancelListener.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.R;

public class PayAgentAdapter extends BaseAdapter
{
	static final String TAG = PayAgentAdapter.class.getName();
	
	Activity activity;
	Dialog dialog;
	String[] options;
	AYPLUS ayplus;
	BillingResultListener listener;
	private LayoutInflater inflater = null;
	boolean directResult = false;
	boolean showAllAgents = false;
	String agentType = null;
	int optionIndex = 0;	

	public PayAgentAdapter(Activity activity, Dialog dialog, AYPLUS ayplus,
			BillingResultListener listener, String payOpt, String agentType,
			boolean directResult) {
		this.activity = activity;
		this.dialog = dialog;
		this.ayplus = ayplus;
		// The -1 limit keeps trailing empty fields so the record offsets stay aligned.
		options = payOpt.split(":", -1);
		this.listener = listener;
		this.agentType = agentType;
		// Matching ignores case, and agentType must not be null here.
		if(agentType.equalsIgnoreCase(BillingConstants.Agent.ALLPAYAGENTS.toString())) {
			showAllAgents = true;
		}
		this.directResult = directResult;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog.setCancelable(true);
	}

	@Override
	public int getCount() {
		int size = 0;
		if(options.length>0) {
			// Counts the indexes 1, 6, 11 and so on below the length; e.g. 11 fields give 2 rows
			// starting at 1 and 6, while 1 field gives 0.
			for(int i=1;i<options.length;i+=5) {
				size++;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return options[1 + position*5];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is not reused.
		View vi = inflater.inflate(R.layout.ayplus_bill_payoptions, null);
		TextView desc = (TextView) vi.findViewById(R.id.payopt_desc_text);
		desc.setText(options[1+position*5]);
		TextView value = (TextView) vi.findViewById(R.id.payopt_currency_value);
		String pricevalue = options[2+position*5];
		value.setText(pricevalue);
		
		TextView pricetag =(TextView) vi.findViewById(R.id.payopt_currency_text);
		String tagprice = options[3+position*5];
		pricetag.setText(tagprice);
		
		//to catch the click on each layout
		vi.setOnClickListener(new PayOptionClickListener(this,position));
		// Each call sets a new cancel listener on the dialog, replacing the previous one.
		dialog.setOnCancelListener(new PayOptionCancelListener(this));
		return vi;
	}
}

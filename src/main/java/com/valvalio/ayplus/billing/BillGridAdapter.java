package com.valvalio.ayplus.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.billing.model.IabParams;

/**
 * Grid of purchase options. Each sku is a '|' list: field 5 holds "coins+bonus" and fields 10 and
 * 6 make up the sale label.
 */
final class BillGridAdapter extends BaseAdapter {
	static final String TAG = BillGridAdapter.class.getName();
	
	private Context context;


	private String[] skus;

	/***
	 * Instantiates a new bill grid adapter.
	 *
	 * @param context the context
	 * @param skus the skus
	 */
	public BillGridAdapter(Context context, String[] skus) {
		this.context=context;
		this.skus = skus;
	}

	@Override
	public int getCount() {
		int ret = 0;
		try {
			ret = skus.length;
			// A single "NOTFOUND" entry means there are no items, so the grid stays empty.
			if (ret == 1) {
				if (skus[0].equals("NOTFOUND")) {
					return 0;
				}
			}
			return ret;
		} catch (Exception e) {
			AYPLUSLog.logError(TAG ,"e:"+e);
		}
		return ret;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/***
	 * Based on whether user has selected IAB or Centili, capture the payment request
	 * parameters.
	 *
	 * @param isCentili the is centili
	 * @param position the position
	 */
	static void applyBillingOption(boolean isCentili, int position,int pageCount) {
		int offset = 0;
		
		// Offset 1 selects the second agent pair and the second item list. It applies only to IAB
		// when pageCount is above 1.
		if (!isCentili && pageCount > 1){
			offset = 1;
		}
		
		if (AYPLUSBilling.rechargeParams != null) {
			AYPLUSBilling.rechargeParams.enable();
			String rechargeItem = AYPLUSBilling.rechargeParams.getReply();
			// The reply is ':' separated, and field 3 holds pairs as "code|value|code|value".
			// The -1 limit keeps trailing empty fields, so the indexes stay fixed. With offset 1
			// and "C|x|I|key", the code read is "I" and the value is "key".
			String[] params = rechargeItem.split(":", -1);
			String[] payAgents = params[3].split("\\|", -1);
			
			// Code "I" stores the value as the callback URL and saves it as the public key. Code "C"
			// stores it as the API key. Any other code leaves the pay agent as it was.
			if ((payAgents[offset * 2]).equalsIgnoreCase("I")) {
				AYPLUSBilling.rechargeParams.setPayAgent("IAB");
				AYPLUSBilling.rechargeParams.setCallbackUrl(payAgents[offset * 2 + 1]);
				IabSkuStore.save(payAgents[offset * 2 + 1]);
				
			} else if ((payAgents[offset * 2]).equalsIgnoreCase("C")){
				AYPLUSBilling.rechargeParams.setPayAgent("CENTILI");
				AYPLUSBilling.rechargeParams.setApiKey(payAgents[offset * 2 + 1]);
			}
			
			// Item lists are at field 5 for offset 0 and field 7 for offset 1. Items are separated
			// by a backslash, and position picks one.
			String[] inner = params[offset * 2 + 5].split("\\\\", -1);
			String[] eachinner = inner[position].split("\\|", -1);
			
			AYPLUSBilling.rechargeParams.setItemId(eachinner[0]);
			AYPLUSBilling.rechargeParams.setSku(eachinner[1]);
			AYPLUSBilling.rechargeParams.setManagedType(eachinner[2]);
			AYPLUSBilling.rechargeParams.setItemType(eachinner[3]);
			AYPLUSBilling.rechargeParams.setValidPeriod(eachinner[4]);
			// Item field 5 is "count+bonus". For example, "100+20" sets count 100, level 120 and
			// billingNotice "120".
			String[] price = eachinner[5].split("\\+", -1);
			int totalamount = Integer.parseInt(price[0])
					+ Integer.parseInt(price[1]);
			AYPLUSBilling.rechargeParams.setCount(Integer.parseInt(price[0]));
			AYPLUSBilling.rechargeParams.setLevel(totalamount);
			IAB.PRICE = Float.parseFloat(eachinner[6]);
			AYPLUSBilling.rechargeParams.setPrice(Float.parseFloat(eachinner[6]));
			AYPLUSBilling.rechargeParams.setPayload(eachinner[7]);
			AYPLUSLog.logDebug(TAG,"iiiiiiiiiiiiiii = "+eachinner[8]);
			// Index 8 must be an integer and index 10 must exist, so every item needs at least
			// eleven fields.
			AYPLUSBilling.rechargeParams.setItemIndex(Integer.parseInt(eachinner[8]));
			AYPLUSBilling.rechargeParams.setCurrency(eachinner[10]);
			AyplusBillGrid.billingNotice = Integer.toString(totalamount);			
		}
	}
	
	/***
	 * Buy AyDollars by IAB
	 * @param iabParams
	 */
	final void buyAyDollarsByIAB(IabParams iabParams) {
		AYPLUSLog.logDebug(TAG,"Inside buyAyDollarsByIAB");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("ITEMID", iabParams.getItemId());
		bundle.putString("APPID", AYPLUSBilling.cpId);
		bundle.putString("APPVERSION", AYPLUSBilling.itemSku);
		bundle.putString("APPBUILDDATE", AYPLUSBilling.itemPayload);
		
		/* Append module Id to item Sku, except for the test SKU */
		String sku = iabParams.getSku();
		// The test SKU is sent unchanged. Every other SKU gets "_" plus the module id appended.
		if(!sku.equalsIgnoreCase("android.test.purchased")) {
			sku = sku + "_" + AYPLUS.getInstance().getBillingInstance().getModuleId();
		}
		
		AYPLUSLog.logDebug(TAG,"IAB, Final SKU = " + sku);
		bundle.putString("ITEM_SKU", sku);
		
		bundle.putString("ITEM_TYPE", iabParams.getItemType());
		bundle.putString("ITEM_PAYLOAD", iabParams.getPayload());
		bundle.putString("ITEM_VALID_PERIOD",iabParams.getValidPeriod());
		// ITEM_COUNT carries the level, which is coins plus bonus, not the base count.
		bundle.putInt("ITEM_COUNT",iabParams.getLevel());
		
		intent.putExtras(bundle);
		intent.setClass(context,IAB.class);
		context.startActivity(intent);
	}

	/***
	 * Holds the reference to all UI elements.
	 *
	 */
	static final class ViewHolder {
		TextView gdpSale,textSale,aiCoinCount;
		ImageView coinImage;
		RelativeLayout bonusLayout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View grid;
		StringBuffer aydollar = new StringBuffer();
		ViewHolder viewHolder;

		// Recycled rows reuse the ViewHolder kept in the tag, so the view lookups run once per row
		// view.
		if (view == null) {
			grid = new View(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grid = inflater.inflate(R.layout.ayplus_bill_gridview,parent,false);
			viewHolder = new ViewHolder();
			viewHolder.gdpSale= (TextView) grid.findViewById(R.id.tv_billgrid_gdp_sale);
			viewHolder.textSale = (TextView) grid.findViewById(R.id.tv_billgrid_textview_sale);
			viewHolder.aiCoinCount	= (TextView) grid.findViewById(R.id.tv_billgrid_aydollarview_sale);
			viewHolder.coinImage = (ImageView) grid.findViewById(R.id.tv_billgrid_imgview_sale);
			viewHolder.bonusLayout = (RelativeLayout) grid.findViewById(R.id.billgrid_bonus_img);
			grid.setTag(viewHolder);
		} else {
			AYPLUSLog.logDebug(TAG,"<-----grid view not null--->>>>>>"+position);
			grid = view;
			viewHolder = (ViewHolder) view.getTag();
		}
		String[] params = skus[position].split("\\|", -1);
		AYPLUSLog.logDebug(TAG,"params[10]"+params[10]+","+params[6]+","+position);
		String[] aicoin = params[5].split("\\+", -1);
		AYPLUSLog.logDebug(TAG,"total  aicoin[0]::"+aicoin[0]+","+aicoin[1]);
		int incentiveBonus = Integer.parseInt(aicoin[1]);
		AYPLUSLog.logDebug(TAG,"<<=====GDP incentive Bonus ::"+incentiveBonus+",aicoin[1]"+aicoin[1]+"===>");
		// The badge is hidden explicitly when there is no bonus, so a recycled row does not keep
		// an old badge.
		if (incentiveBonus > 0) {
			viewHolder.bonusLayout.setVisibility(viewHolder.bonusLayout.VISIBLE);
			viewHolder.gdpSale.setText("+"+aicoin[1]);
		} else {
			viewHolder.bonusLayout.setVisibility(viewHolder.bonusLayout.GONE);
		}
		  
		aydollar.append(params[10]+" "+
		params[6]);
		viewHolder.textSale.setText(aydollar);
		viewHolder.aiCoinCount.setText(aicoin[0]);
		
		/* Pick the coin image by the number of coins */
		int coins = Integer.parseInt(aicoin[0]);
		// Coin image ranges: up to 100 uses p01, 101-200 p02, 201-1000 p03, 1001-1500 p04,
		// 1501-2000 p05, 2001-3000 p06, 3001-4000 p07, and above 4000 p08. For example, 1200 coins
		// use p04.
		if (coins < 101) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p01);
		} else if (coins > 100 && coins < 201) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p02);
		} else if (coins > 200 && coins < 1001) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p03);
		} else if (coins > 1000 && coins < 1501) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p04);
		} else if (coins > 1500 && coins < 2001) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p05);
		} else if (coins > 2000 && coins < 3001) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p06);
		} else if (coins > 3000 && coins < 4001) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p07);
		} else if (coins > 4000) {
			viewHolder.coinImage.setImageResource(R.drawable.aicoin__p08);
		}
		return grid;
	}
}

package com.valvalio.ayplus.billing;

import android.view.View;

import com.valvalio.ayplus.billing.model.IabParams;

final class BuyButtonClickListener implements android.view.View.OnClickListener {

    final SmsPaymentDialog owner;
    final String[] items;
    final int index;

    BuyButtonClickListener(SmsPaymentDialog owner, String[] items, int index) {
    	this.owner = owner;
    	this.items = items;
    	this.index = index;
    }
   
    public void onClick(View view) {
    	owner.dialog.dismiss();
        // items holds five entries per row, and entry 4 of a row is the '|'-separated parameter
        // string. For example, index 2 reads items[14].
        String itemParams = items[(index * 5) + 4];
        // Limit -1 keeps trailing empty fields, so all 13 positions exist when there are 12
        // separators. Fewer fields throw ArrayIndexOutOfBoundsException. Non-numeric count, rate
        // or retry fields throw NumberFormatException.
        String fields[] = itemParams.split("\\|", -1);

        // Fields: appId, itemName, itemDesc, priceText, currency,
        // itemCount, rate, merchantAppId, retryCount, merchantToken,
        // merchantSecret, callbackURL, extra
    	IabParams iabParams = new IabParams();
    	iabParams.setAppId(fields[0]);
    	iabParams.setItemName(fields[1]);
    	iabParams.setItemDesc(fields[2]);
    	iabParams.setPriceText(fields[3]);
    	iabParams.setCurrency(fields[4]);
    	iabParams.setCount(Integer.parseInt(fields[5]));
    	iabParams.setRate(Float.parseFloat(fields[6]));
    	iabParams.setMerchantId(fields[7]);
    	iabParams.setRetryCount(Integer.parseInt(fields[8]));
    	iabParams.setToken(fields[9]);
    	iabParams.setSecret(fields[10]);
    	iabParams.setCallbackUrl(fields[11]);
    	iabParams.setExtra(fields[12]);
    	
    	Centili centili = new Centili(AYPLUSBilling.mainApp, iabParams, owner.paymentListener);
    }
}

package com.valvalio.ayplus.billing;

import android.view.View;

import com.valvalio.ayplus.billing.model.IabParams;

final class BuyButtonClickListener implements android.view.View.OnClickListener {

    final SmsPaymentDialog owner;
    final String[] items;
    final int index;

    BuyButtonClickListener(SmsPaymentDialog pricedialog, String[] itemList, int k) {
    	owner = pricedialog;
    	items = itemList;
    	index = k;
    }
   
    public void onClick(View view) {
    	owner.dialog.dismiss();
        // items holds five entries per row, and entry 4 of a row is the '|'-separated parameter
        // string. For example, index 2 reads items[14].
        String s1 = items[(index * 5) + 4];
        // Limit -1 keeps trailing empty fields, so all 13 positions exist when there are 12
        // separators. Fewer fields throw ArrayIndexOutOfBoundsException. Non-numeric count, rate
        // or retry fields throw NumberFormatException.
        String as1[] = s1.split("\\|", -1);

        // Fields: appId, itemName, itemDesc, priceText, currency,
        // itemCount, rate, merchantAppId, retryCount, merchantToken,
        // merchantSecret, callbackURL, extra
    	IabParams iabParams = new IabParams();
    	iabParams.setAppId(as1[0]);
    	iabParams.setItemName(as1[1]);
    	iabParams.setItemDesc(as1[2]);
    	iabParams.setPriceText(as1[3]);
    	iabParams.setCurrency(as1[4]);
    	iabParams.setCount(Integer.parseInt(as1[5]));
    	iabParams.setRate(Float.parseFloat(as1[6]));
    	iabParams.setMerchantId(as1[7]);
    	iabParams.setRetryCount(Integer.parseInt(as1[8]));
    	iabParams.setToken(as1[9]);
    	iabParams.setSecret(as1[10]);
    	iabParams.setCallbackUrl(as1[11]);
    	iabParams.setExtra(as1[12]);
    	
    	Centili centili = new Centili(AYPLUSBilling.mainApp, iabParams, owner.paymentListener);
    }
}

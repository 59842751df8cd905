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
        // separators. Fewer fields throw ArrayIndexOutOfBoundsException. Non-numeric count, price
        // or item index fields throw NumberFormatException.
        String fields[] = itemParams.split("\\|", -1);

        // Fields: itemId, sku, managedType, itemType, validPeriod,
        // count, price, payload, itemIndex, payAgent,
        // currency, callbackUrl, apiKey
    	IabParams iabParams = new IabParams();
    	iabParams.setItemId(fields[0]);
    	iabParams.setSku(fields[1]);
    	iabParams.setManagedType(fields[2]);
    	iabParams.setItemType(fields[3]);
    	iabParams.setValidPeriod(fields[4]);
    	iabParams.setCount(Integer.parseInt(fields[5]));
    	iabParams.setPrice(Float.parseFloat(fields[6]));
    	iabParams.setPayload(fields[7]);
    	iabParams.setItemIndex(Integer.parseInt(fields[8]));
    	iabParams.setPayAgent(fields[9]);
    	iabParams.setCurrency(fields[10]);
    	iabParams.setCallbackUrl(fields[11]);
    	iabParams.setApiKey(fields[12]);
    	
    	Centili centili = new Centili(AYPLUSBilling.mainApp, iabParams, owner.paymentListener);
    }
}

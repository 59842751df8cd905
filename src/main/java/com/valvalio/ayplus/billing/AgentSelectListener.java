package com.valvalio.ayplus.billing;

import android.content.Intent;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Handles the agent picker's outcome. Result 0 starts the chosen payment agent, and result 1
 * reports a cancel.
 */
final class AgentSelectListener implements BillingResultListener
{
    @Override
    public final void onBillingStatus(int requestType, int resultCode, Object data)
    {
        if(resultCode==0)
        {
            // On result 0, data must be an Integer. It is kept on the adaptor and used as a
            // character index into the pay agent letters.
            adaptor.agentIndex = ((Integer)data).intValue();
            AYPLUSLog.logDebug(BillingAdaptor.LOG_TAG, "show agent, which = " + adaptor.agentIndex);
            String agent = adaptor.billingParams.getPayAgent();
            // The letter at that index picks the agent. For example, pay agents "IC" with index 1
            // give "C". An index past their end throws.
            String agentType = String.valueOf(agent.charAt(adaptor.agentIndex));
            // "I" opens the IAB activity with the item details as extras, and "C" starts Centili.
            // Any other letter does nothing.
            if(agentType.equalsIgnoreCase("I"))
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("ITEMID", adaptor.billingParams.getItemId());
                bundle.putString("APPID", adaptor.appId);
                bundle.putString("APPVERSION", adaptor.appVersion);
                bundle.putString("APPBUILDDATE", adaptor.appBuildDate);
                bundle.putString("ITEM_SKU", adaptor.billingParams.getSku());
                bundle.putString("ITEM_TYPE", adaptor.billingParams.getItemType());
                bundle.putString("ITEM_PAYLOAD", adaptor.billingParams.getPayload());
                bundle.putString("ITEM_VALID_PERIOD", adaptor.billingParams.getValidPeriod());
                bundle.putInt("ITEM_COUNT", adaptor.billingParams.getCount());
                intent.putExtras(bundle);
                intent.setClass(adaptor.activity, IAB.class);
                adaptor.activity.startActivity(intent);
            } else
            if(agentType.equalsIgnoreCase("C"))
                new Centili(adaptor.activity, adaptor.billingParams, listener);
        } else
        if(resultCode==1) 
        	BillingAdaptor.notifyListener(listener, 102, 1, null);
    }

    AgentSelectListener(BillingAdaptor adaptor, BillingResultListener listener)
    {
        this.adaptor = adaptor;
        this.listener = listener;
    }

    private final BillingAdaptor adaptor;
    private final BillingResultListener listener;
}

/*
 * Handles a tap on one payment option in PayAgentAdapter's dialog. The owner's options array is
 * flat, with five entries per option: entry position*5 is the item id and entry position*5+4 is a
 * '|'-separated detail string. The tap records the index and dismisses the dialog. It then reports
 * status 103 at once, reports an agent payload, or opens a second dialog listing payment methods
 * for that agent.
 */
package com.valvalio.ayplus.billing;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

final class PayOptionClickListener implements View.OnClickListener
{
    final PayAgentAdapter     owner;
    final int                 position;

    PayOptionClickListener(PayAgentAdapter agentAdapter, int index)
    {
        owner = agentAdapter;
        position = index;
    }

    @Override
    public final void onClick(View view)
    {
        Log.v(PayAgentAdapter.TAG, "BillPayoptions which pos=" + position);
        // Example: position 2 reads the item id from options[10] and, later, the detail from
        // options[14].
        AYPLUSBilling.m_iabparams.setItemId(owner.options[position * 5]);
        String agentInfo = owner.options[position * 5];
        AYPLUSLog.logVerbose(PayAgentAdapter.TAG, "clicked::" + agentInfo);
        owner.optionIndex = position;
        owner.dialog.dismiss();
        // Without showAllAgents the result goes out at once. With directResult the index is parked
        // in BillingAdaptor and the activity is passed as data while it stays open; otherwise the
        // Integer position is passed and the activity finishes.
        if (!owner.showAllAgents)
        {
            if (owner.directResult)
            {
                BillingAdaptor.setPendingIndex(position);
                owner.listener.onBillingStatus(103, 0, owner.activity);
            } else
            {
                owner.listener.onBillingStatus(103, 0, position);
                owner.activity.finish();
            }
        } else
        {
            // The agent code is the tenth '|'-separated field of the option's detail entry.
            String[] parts = owner.options[position * 5 + 4].split("\\|", -1);
            AYPLUSLog.logDebug(PayAgentAdapter.TAG, "agent::" + parts[9]);
            String agentCode = parts[9];
            if (agentCode.length() == 1)
            {
                if (String.valueOf(agentCode.charAt(0)).equalsIgnoreCase("I"))
                {
                    String payload = owner.optionIndex + "|" + "IAB";
                    owner.listener.onBillingStatus(103, 0, payload);
                    owner.activity.finish();
                } else if (String.valueOf(agentCode.charAt(0)).equalsIgnoreCase("C"))
                {
                    String payload = owner.optionIndex + "|" + "CENTILI";
                    owner.listener.onBillingStatus(103, 0, payload);
                    owner.activity.finish();
                }
            } else
            {
                Dialog dialog = new Dialog(owner.activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bill_payopt_ui_layout);
                ((TextView) dialog.findViewById(R.id.payopt_title_text)).setText(owner.activity.getString(R.string.pay_agent_title));
                PayMethodAdapter methods = new PayMethodAdapter(owner.activity, dialog, owner.listener, agentCode, owner.agentType, owner.directResult);
                methods.payloadPrefix = owner.optionIndex;
                ((ListView) dialog.findViewById(R.id.payopt_listview_layout)).setAdapter(methods);
                dialog.show();
            }
        }
    }
}

/*
 * Continues a purchase after the payment option screen returns. Status 103 with code 0 records the
 * chosen option in adaptor.agentIndex and opens that agent's payment dialog. For AY dollars it
 * instead closes the option activity and shows a loading screen whose ActivityReturnListener wraps
 * this object. Other 103 codes and all 102 results become 102 reports for the listener. The
 * adaptor and listener are fixed at construction and shared by these steps.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.AYPLUSLog;

/**
 * Receives the outcome of the test-mode option screen and continues the purchase for the chosen
 * agent.
 */
final class PayOptionResultListener implements BillingResultListener {

	final BillingAdaptor adaptor;
	final BillingResultListener listener;
	
	PayOptionResultListener(BillingAdaptor adaptor, BillingResultListener listener)
	{
		this.adaptor = adaptor;
		this.listener = listener;
	}

	@Override
	public final void onBillingStatus(int statusType, int resultCode,Object result) {
    // Only status types 103 and 102 are handled; any other type produces no report.
    if(statusType == 103){
		if(resultCode == 0){
			AYPLUSLog.logDebug(BillingAdaptor.LOG_TAG, "Listener RESULT_OK"); 
			// Without the shared AYPLUSBilling.m_iabparams reply nothing proceeds: an error is
			// logged and the listener gets no report.
			if((AYPLUSBilling.m_iabparams == null)||(AYPLUSBilling.m_iabparams.getReply() == null)){
				AYPLUSLog.logError(BillingAdaptor.LOG_TAG, "Get data error"); 
			}else{
				//A pop-up IAB dialog should be show up for the purchase
				if(adaptor.payAgent.equalsIgnoreCase(BillingConstants.Agent.ALLPAYAGENTS.toString())){
					// The all-agents screen returns "index|agent", so "2|<agent>" selects option 2
					// of that agent.
					String [] results = ((String) result).split("\\|", -1);
					// parseInt throws on a non-numeric index, and a result without the separator
					// makes results[1] throw.
					int optionIndex = Integer.parseInt(results[0]);
					String selectedAgent = results[1];
					
					// The index is stored before the dialog call, which is given only the listener
					// and the agent name.
					adaptor.agentIndex = optionIndex;
					adaptor.showPaymentAgentDialog(listener, selectedAgent);
				}else{
					if(adaptor.payAgent.equalsIgnoreCase(BillingConstants.Agent.AYDOLLARS.toString())){
						// For AY-Dollars the result is the option activity itself, and the index
						// comes from pendingIndex. Payment resumes once a fresh loading screen
						// reports in.
						AYPLUSActivity aydActivity = (AYPLUSActivity) result;
						adaptor.agentIndex = BillingAdaptor.pendingIndex; 
						
						AYPLUSLog.logDebug(BillingAdaptor.LOG_TAG, "Ayd index = "+adaptor.agentIndex);
                    	
                    	aydActivity.destroyActivity();	//stop AYD billing activity
                        
                        //Show another loading screen and then continue with the payment.
                    	ActivityReturnListener returnListener = new ActivityReturnListener(this);
        				adaptor.showLoadingScreen(returnListener);  			
					} 
					else{
						// Other agents return the option index as an Integer.
						adaptor.agentIndex = (Integer)result;
						adaptor.showPaymentAgentDialog(listener, adaptor.payAgent);
					}
				}
			}
		} else if(resultCode == 201){
			
			// The error code is set before notifyListener, which then clears it and drops the
			// call, so the listener never hears 201 or 202.
			AYPLUSBilling.getBillingInstance().setErrorCode(201);
            BillingAdaptor.notifyListener(listener, 102, 201, null);		
		}else if(resultCode == 202){
			
			AYPLUSBilling.getBillingInstance().setErrorCode(202);
            BillingAdaptor.notifyListener(listener, 102, 202, null);   
		} else if(resultCode == 1){
			
            BillingAdaptor.notifyListener(listener, 102, 1, null);
		}else if(resultCode == 206){
			
            // Code 206 reaches the listener as -3, with the Integer result unboxed as its payload.
            // A null result throws here.
            BillingAdaptor.notifyListener(listener, 102, -3, ((Integer)result).intValue());
		}else{	//Other result codes are reported as a general error.
			// Example: code 205 is reported as 102/6 with no payload.
			BillingAdaptor.notifyListener(listener, 102, 6, null);
		}
	}else if(statusType == 102){
		if(resultCode == 0){
			// Success on this path goes straight to the listener, not through the main handler.
			listener.onBillingStatus(102, 0, null);
		}else if(resultCode == 1){
            // A 102 cancel (1) passes through as 1; every other failure code becomes 6.
            BillingAdaptor.notifyListener(listener, 102, 1, null);
		}else{
            BillingAdaptor.notifyListener(listener, 102, 6, null);
		}
	}
		
	}
}

/*
 * Drives a purchase from its start to the payment screen for one of four pay agents: IAB, Centili,
 * AY-Dollars, or a list of all agents. startBillingAdaptor copies the request from AYPLUSBilling
 * statics and checks the network. It then either opens an option screen in test mode, or fetches
 * server parameters through buildBillingParams and hands them to showPaymentAgentDialog. Results
 * reach the caller's BillingResultListener through notifyListener, which posts runnables onto the
 * static mainHandler. The AY-Dollars path stores its server reply in AYPLUSBilling.rechargeParams,
 * which showRechargeDialog then parses to open the recharge grid.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.model.IabParams;
import com.valvalio.ayplus.billing.model.PaymentHistory;

import java.sql.Timestamp;
import java.util.ArrayList;

final class BillingAdaptor {
    static final String LOG_TAG = BillingAdaptor.class.getName();
    Activity activity;
    Bundle extras;
    private String channelId;

    /**
     * Shared by every adaptor and created only by the two-argument constructor when still null, so
     * posted results run on the thread that built the first such adaptor; notifyListener needs it
     * set before any dispatch.
     */
    static Handler mainHandler = null;
    static int pendingIndex = 0;
    /**
     * Set by ActivityReturnListener from the activity that returned result 0; the test-mode
     * AY-Dollars branch dismisses its loading dialog and destroys it.
     */
    static AYPLUSActivity loadingActivity = null;

	/**
	 * Server parameters kept for later steps: set by startBillingAdaptor on the Centili and
	 * all-agents paths, then read by the non-test Centili dialog, the agent list intent and
	 * showBillingSheet.
	 */
	IabParams billingParams;
	static void setPendingIndex(int index){
		pendingIndex = index;
	}
	
    private int defaultCode = 100;
    
	/**
	 * Recopied from AYPLUSBilling at each startBillingAdaptor call; itemSku through itemCount are
	 * filled only on the non-test IAB path, just before showPaymentAgentDialog reads them.
	 */
	String developerId = null;
	String itemId = null;
    String appId = null;
    String payAgent = null;
	String appVersion = null;
	String appBuildDate = null;
    String itemSku = null;
	String itemType = null;
	String itemPayload = null;
    String validPeriod = null;
    int itemCount = 0;
	/**
	 * Selects which five-field group of the test reply is used; group n's parameter string sits at
	 * index 5n + 4 after splitting on ':'.
	 */
	int agentIndex = 0;
	/**
	 * Copied from AYPLUSBilling.testMode; true makes startBillingAdaptor open the option screen
	 * and makes showPaymentAgentDialog read the chosen agent's fields from
	 * AYPLUSBilling.m_iabparams.
	 */
	boolean showPayOpts = false;
    
	/**
	 * Looks up the server parameters for an agent; itemID is stored as the item ID and the agent as
	 * the pay agent. Callers read the returned fields right away, so they rely on selectFromRemoteDb
	 * having filled params by the time it returns. An unknown agent gets no lookup.
	 */
	private IabParams buildBillingParams(Class modelClass, String itemID, String  payAgent){
		AYPLUSLog.logDebug(LOG_TAG, "Inside getIABBillingParams, itemID = " + itemID + ", Agent = " + payAgent);
        
		IabParams params = new IabParams();
        params.setItemId(itemID);
        params.setPayAgent(payAgent);
        
		// Agent names match ignoring case; each known agent except AY-Dollars gets a fixed query
		// key, and all four look up the iabparams table with request code 102 and
		// AYPLUSBilling.appListener.
		if(payAgent.equalsIgnoreCase(BillingConstants.Agent.IAB.toString()) ){
			RemoteBillingDb sender = new RemoteBillingDb();
			//Prepare the parameters for the selection of IAB billing method.
			params.setQueryKey("IABQY02");
			sender.selectFromRemoteDb("iabparams", modelClass, params, 
					102, AYPLUSBilling.appListener);   
        }else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.CENTILI.toString())){
        	RemoteBillingDb sender = new RemoteBillingDb();
        	params.setQueryKey("CENTILIQY01");
			sender.selectFromRemoteDb("iabparams", modelClass, params, 
					102, AYPLUSBilling.appListener);   
        }else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.AYDOLLARS.toString())){
        	RemoteBillingDb sender = new RemoteBillingDb();
            //Retrieve the GID
       	 	String gid = AYPLUS.getInstance().getBillingInstance().getGid();
       	 	
       	 	//Request: SID|GID|item type|item ID|user ID|CP ID|item name|payload|operator code
       	 	String serialId = new StringBuilder().append("AYDOLLARS01") //SID
        	.append("|").append(gid) //user GID
        	.append("|").append(AYPLUSBilling.itemType) //Item Type
        	.append("|").append(itemID) //Item ID
        	.append("|").append(AYPLUSBilling.user.getValue()) //User ID
        	.append("|").append(AYPLUSBilling.cpId) //CP ID
        	.append("|").append(AYPLUSBilling.itemSku) //Item Name
        	.append("|").append(AYPLUSBilling.itemPayload)
        	.append("|").append(AYPLUS.getInstance().getBillingInstance().getOperatorCode(activity)).toString();
        	
       	 	params.setQueryKey(serialId);
       	 	
			sender.selectFromRemoteDb("iabparams", modelClass, params, 
					102, AYPLUSBilling.appListener);
        }else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.ALLPAYAGENTS.toString())){
        	RemoteBillingDb sender = new RemoteBillingDb();
			params.setQueryKey("ALLAGENTQY01");
			sender.selectFromRemoteDb("iabparams", modelClass, params, 
					102, AYPLUSBilling.appListener);
        }
		
		AYPLUSLog.logDebug(LOG_TAG, "-------- IAB Parameters ----------");
		// These labels name the IAB item fields, matching how startBillingAdaptor reads them.
		AYPLUSLog.logDebug(LOG_TAG, "Item ID = " + params.getItemId());
		AYPLUSLog.logDebug(LOG_TAG, "SKU = " + params.getSku());
		AYPLUSLog.logDebug(LOG_TAG, "Managed Type = " + params.getManagedType());
		AYPLUSLog.logDebug(LOG_TAG, "Item Type = " + params.getItemType());
		AYPLUSLog.logDebug(LOG_TAG, "Valid Period = " + params.getValidPeriod());
		AYPLUSLog.logDebug(LOG_TAG, "Payload = " + params.getPayload());
		AYPLUSLog.logDebug(LOG_TAG, "Price = " + params.getPrice());
		AYPLUSLog.logDebug(LOG_TAG, "Count = " + params.getCount());
		AYPLUSLog.logDebug(LOG_TAG, "Public Key = " + params.getCallbackUrl());
		// Only whether an API key exists is logged, as ****, never the key itself.
		AYPLUSLog.logDebug(LOG_TAG, "API Key = " + (params.getApiKey() != null ? "****" : null));
		AYPLUSLog.logDebug(LOG_TAG, "Item Index = " + params.getItemIndex());
		AYPLUSLog.logDebug(LOG_TAG, "Pay Agent = " + params.getPayAgent());
		
        
		return params;
	}
	
    /**
     * User constructor
     */
    public BillingAdaptor(){	
    }
    
    /**
     * The constructor for initializing the billing adaptor.
     * 
     * @param activity    The calling activity.
     * @param channelId   The channel ID.
     */
    public BillingAdaptor(Activity activity,String channelId){	
    	AYPLUSLog.logInfo(LOG_TAG, "Inside BillingAdaptor constructor");
    	this.activity = activity;
        this.channelId = channelId;
        // Handler() binds to the Looper of the constructing thread, so the first adaptor must be
        // built on a thread that has one; later adaptors reuse that handler.
        if (mainHandler == null) {
            mainHandler = new Handler();
        } 
    }
    
    public static String formatTimestamp(Long epoch) {
		// epoch is milliseconds since 1970 UTC; Timestamp.toString renders it as yyyy-mm-dd
		// hh:mm:ss.fffffffff in the JVM's default time zone, and a null epoch fails on unboxing.
		Timestamp timestamp = new Timestamp(epoch);
		return timestamp.toString();
	}

	/**
	 * Status picks the runnable: 101 sends a result list, 103 a message or success, 102 an integer
	 * code plus count; any other status is dropped. Each is posted to mainHandler rather than run
	 * on the calling thread.
	 */
	static void notifyListener(BillingResultListener listener, int status, Object data, Object count) {
		AYPLUSLog.logDebug(LOG_TAG, "Inside doNotificationListener_B, ErrorCode = " + AYPLUSBilling.getBillingInstance().getErrorCode());
		
		// When the billing instance holds 201, 202 or 205, this call is dropped and the code is
		// reset to 0, so only the next call reaches the listener. PayOptionResultListener sets 201 and
		// 202 just before calling here, so those results stay silent.
		if((AYPLUSBilling.getBillingInstance().getErrorCode() == 201)
		    || (AYPLUSBilling.getBillingInstance().getErrorCode() == 202)
		    || (AYPLUSBilling.getBillingInstance().getErrorCode() == 205)){
				
			//error but not to notify the listener. 
			AYPLUSBilling.getBillingInstance().setErrorCode(0);		
		}else{
			if(status == 101){
				ArrayList dataList = (ArrayList) data;
                mainHandler.post(new ListResultRunnable(dataList, listener));
			}else if(status == 103){
                String errMsg = (String) data;
                // An empty message means success; null or any text goes out as a string result.
                if(errMsg != null && errMsg.equalsIgnoreCase("")){
                	mainHandler.post(new SuccessNotifyRunnable(listener));
                }else{
                	mainHandler.post(new StringResultRunnable(listener, errMsg));
                }
			}else if(status == 102){
				// data must be an Integer here, or the cast or unboxing throws; count passes
				// through untouched, for example the item count sent with -3 for a DENYTOBUY
				// reply.
				int errorCode = (Integer) data;
                mainHandler.post(new StatusDispatchRunnable(errorCode, listener, count));
			}
		}		
	} 

	/**
	 * Asks the server for payment records of the given item IDs and returns the reply list with
	 * each odd position replaced by a "true" or "false" validity flag, also posting it to the
	 * listener as status 101. Returns null without notifying for an empty input list or a
	 * no-record reply.
	 */
	public static ArrayList queryPaymentHistory(ArrayList itemIDList, BillingResultListener listener){
		PaymentHistory record = new PaymentHistory();
		String validFlag = "false";
		
		if(itemIDList.isEmpty()){
			AYPLUSLog.logError(LOG_TAG, "itemIDList is Empty");			
		}else{
			// Request list: the GID first, then each item ID, e.g. [G, A, B].
			ArrayList params = new ArrayList();
			params.add(AYPLUSBilling.getBillingInstance().getGid());
			int length = itemIDList.size();
			AYPLUSLog.logDebug(LOG_TAG, "isItemIdValid, itemIDList size = " + length);
			for(int x = 0; x < length; x++){
				params.add(itemIDList.get(x));
			}
			RemoteBillingDb sender = new RemoteBillingDb();
			// The same list object is read back below as the reply.
			sender.selectFromRemoteDb("paymenthistory", PaymentHistory.class, params, 
					101, listener);
			// A single ERROR entry, or a list still starting with the GID as built above, counts
			// as no record.
			if((params.size() == 1 && ((String) params.get(0)).startsWith("ERROR"))
					|| ((params.size() > 0) && ((String) params.get(0)).startsWith(AYPLUSBilling.getBillingInstance().getGid()))){
				AYPLUSLog.logWarning(LOG_TAG, "[Payment Module] No record found. or Other errors" );				
			}else{
				//Change the timestamp to "true" or "false".
				for(int x = 0; x < params.size(); ){
					x++; //Jump to the next one.
					String lastTime = (String) params.get(x);
					Long tempLong = Long.parseLong(lastTime);
					//Compare to the current time
					long monthEndTime = System.currentTimeMillis();

					//Check if the expiration date is later than current
					if((tempLong.longValue() == 0) || (tempLong.longValue() == 1)){
						validFlag = "true";
					}else if(tempLong.longValue() >= monthEndTime){
						validFlag = "true";
					}else{
						validFlag = "false";
					}
					
					params.set(x, validFlag);
					x++; //Jump
				}				
				
				// A reply with no entries is posted and returned as null.
				if(params.size() == 0){
					params = null;
				}
				notifyListener(listener, 101, params, null);
				return params;
			}
		}
	
		// Reached for empty input or a no-record reply; the listener is not called on either.
		return null;
	}

    /**
     * Opens the payment screen for payAgent. In test mode IAB, Centili and AY-Dollars read their
     * fields from group agentIndex of AYPLUSBilling.m_iabparams; otherwise IAB uses the fields and
     * Centili the billingParams set by startBillingAdaptor, and the all-agents list opens only
     * outside test mode.
     */
    void showPaymentAgentDialog(BillingResultListener listener, String payAgent){
    	AYPLUSLog.logDebug(LOG_TAG, "Inside showPaymentAgentDialog, payAgent = " + payAgent+", which = " + agentIndex);
        
        if(payAgent.equalsIgnoreCase(BillingConstants.Agent.IAB.toString())){
    		if(showPayOpts){	
    			// Limit -1 keeps trailing empty fields. With agentIndex 1 the parameter string is
    			// payOpts[9], itself split on '|' into item fields in the order the Centili branch
    			// names them.
    			String [] payOpts = AYPLUSBilling.m_iabparams.getReply().split(":", -1);
    			AYPLUSLog.logDebug(LOG_TAG, "Final IAB params = " + payOpts[(5*agentIndex) + 4]);
    			String [] params = payOpts[(5*agentIndex) + 4].split("\\|", -1);

            	Intent iabIntent = new Intent();
            	Bundle bundle = new Bundle();
            	bundle.putString("ITEMID", params[0]);
                bundle.putString("APPID", appId);
            	bundle.putString("APPVERSION", appVersion); //appVersion
            	bundle.putString("APPBUILDDATE", appBuildDate); //appBD 
            	bundle.putString("ITEM_SKU", params[1]);
            	bundle.putString("ITEM_TYPE", params[3]);
            	bundle.putString("ITEM_VALID_PERIOD", params[4]);  
            	// Count and price must parse, or NumberFormatException stops the launch.
            	bundle.putInt("ITEM_COUNT", Integer.parseInt(params[5]));
                bundle.putString("ITEM_PAYLOAD", params[7]);

            	// The price goes into the static IAB.PRICE rather than the bundle, and is set
            	// before the IAB activity starts.
            	IAB.PRICE = Float.parseFloat(params[6]);
                
            	// Field 11 is the one the Centili branch reads as the callback URL.
            	IabSkuStore.save(params[11]);        
            	
            	iabIntent.putExtras(bundle);
            	iabIntent.setClass(activity, IAB.class);
                activity.startActivity(iabIntent);    
    		}else{
    			// Non-test path: values come from startBillingAdaptor, where appVersion and
    			// appBuildDate hold AYPLUSBilling.itemSku and itemPayload.
    			Intent iabIntent = new Intent();
            	Bundle bundle = new Bundle();
            	bundle.putString("ITEMID", itemId);
                bundle.putString("APPID", appId);
            	bundle.putString("APPVERSION", appVersion); //appVersion
            	bundle.putString("APPBUILDDATE", appBuildDate); //appBD 
            	bundle.putString("ITEM_SKU", itemSku);
            	bundle.putString("ITEM_TYPE", itemType);
                bundle.putString("ITEM_PAYLOAD", itemPayload);
            	bundle.putString("ITEM_VALID_PERIOD", validPeriod);  
            	bundle.putInt("ITEM_COUNT", itemCount);
            	
            	iabIntent.putExtras(bundle);
            	iabIntent.setClass(activity, IAB.class);
                activity.startActivity(iabIntent);
    		}    		
         }else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.CENTILI.toString())){
        	 AYPLUSLog.logDebug(LOG_TAG, "Start Payment Agent - Centili");
        	 if(showPayOpts){
        		AYPLUSLog.logDebug(LOG_TAG, "Centili Bill Payment users choice dialog show");
     			String [] payOpts = AYPLUSBilling.m_iabparams.getReply().split(":", -1);
     			String [] params = payOpts[(5*agentIndex) + 4].split("\\|", -1);
         		
     			// All thirteen fields, 0 through 12, are copied, so a group string with fewer
     			// parts throws ArrayIndexOutOfBoundsException.
     			IabParams tempParams = new IabParams();
     			tempParams.setItemId(params[0]);
     			tempParams.setSku(params[1]);
     			tempParams.setManagedType(params[2]);
     			tempParams.setItemType(params[3]);
     			tempParams.setValidPeriod(params[4]);
     			tempParams.setCount(Integer.parseInt(params[5]));
     			tempParams.setPrice(Float.parseFloat(params[6]));
     			tempParams.setPayload(params[7]);
     			tempParams.setItemIndex(Integer.parseInt(params[8]));
     			tempParams.setPayAgent(params[9]); 
     			tempParams.setCurrency(params[10]);
     			tempParams.setCallbackUrl(params[11]);
     			tempParams.setApiKey(params[12]);
     			
     			new Centili(activity, tempParams, listener);
        	 }else{
         		AYPLUSLog.logDebug(LOG_TAG, "Centili Bill Payment dialog show");
         		// billingParams must already hold the Centili lookup from startBillingAdaptor.
         		new Centili(activity, billingParams, listener);
         	}
         }else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.ALLPAYAGENTS.toString())){
        	 AYPLUSLog.logDebug(LOG_TAG, "Show all payment agents.");
         	// In test mode this agent does nothing here.
         	if(!showPayOpts){	//Show the payment agent options.
         		AgentSelectListener agentSelectListener = new AgentSelectListener(this, listener);
             	Intent iabIntent = new Intent();
             	iabIntent.putExtra("BILLING_SHOW_AGENTS", billingParams.getPayAgent());
             	iabIntent.putExtra("ACTION", 5);
             	iabIntent.setClass(activity, AYPLUSActivity.class);  
             	AYPLUSActivity.setBillingListener(agentSelectListener);
     			activity.startActivity(iabIntent);

        	 }    		
         }else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.AYDOLLARS.toString())){
 	    	AYPLUSLog.logWarning(LOG_TAG, "AYD, Info = "+ AYPLUSBilling.m_iabparams.getReply());
 	    	AYPLUSLog.logDebug(LOG_TAG, "AYD, itemID(2) = "+ itemId); 
 	    	// Only test mode acts here; outside test mode startBillingAdaptor handles AY-Dollars
 	    	// itself.
 	    	if(showPayOpts){	
     			String [] payOpts = AYPLUSBilling.m_iabparams.getReply().split(":", -1);
         		AYPLUSLog.logDebug(LOG_TAG, "AYD, Final IAB params(2) = "+ payOpts[(5*agentIndex) + 4]); 
     			String [] params = payOpts[(5*agentIndex) + 4].split("\\|", -1);
            
         		AYPLUSLog.logDebug(LOG_TAG, "AYD, itemID (3) = "+ params[0]);
                 
         		//Get the current server's AYD amount and check. 
         		AYPLUSLog.logDebug(LOG_TAG, "AYD, start to get parameter");
 	    	 	
     	        // Pass the param to check in the server.
     	 	    AYPLUSBilling.rechargeParams = buildBillingParams(IAB.class, params[0], BillingConstants.Agent.AYDOLLARS.toString());
     	 	
     	 	    // The loading screen set by ActivityReturnListener is closed once the lookup
     	 	    // returns, whatever its result.
     	 	    if(loadingActivity != null){
         		 	if(loadingActivity.getLoadingDialog() != null)
         		 		loadingActivity.getLoadingDialog().dismiss();
         		
         		 	loadingActivity.destroyActivity();
         	    }		
     		 	String result = AYPLUSBilling.rechargeParams.getReply();
     			AYPLUSLog.logDebug(LOG_TAG, "AYD result = " + result);
     			// A null or empty reply ends here with nothing sent to the listener.
     			if(result != null && !result.equalsIgnoreCase("")){
     				String [] resultStr = result.split(":", -1);		
         		
         			//-2:NOTFOUND/-2:a (a is the current AY-Dollars)
         			if(Integer.parseInt(resultStr[0]) == 0){
         				mainHandler.post(new ProductNameRunnable(this, listener, resultStr));
         			}else{
         				if(Integer.parseInt(resultStr[0]) == -1){
         					//no record 
         					AYPLUSLog.logDebug(LOG_TAG, "No history records are found.(1021)");
         					mainHandler.post(new ErrorMinusOneRetryRunnable(this, listener));         			
         				}else if(Integer.parseInt(resultStr[0]) == -2){
         					AYPLUSLog.logDebug(LOG_TAG, "INSUFFICIENT---(1021)");
         					// -2:NOTFOUND posts only the retry runnable and returns without a
         					// recharge dialog.
         					if(resultStr[1].equalsIgnoreCase("NOTFOUND")){
         						mainHandler.post(new ErrorMinusTwoRetryRunnable(this, listener));
         						return;
         					}else{
         						mainHandler.post(new InsufficientFundsNotifier(this, listener));
         					}
         				}
         				// Traces: -1:NOTFOUND posts the retry and opens the recharge dialog with
         				// 0; -2:15 posts InsufficientFundsNotifier and opens it with 15; any other
         				// nonzero code opens it with no runnable. The dialog is called directly,
         				// so it is not ordered after the posted runnables.
         				AYPLUSLog.logDebug(LOG_TAG, "available AY-Dollars = " + resultStr[1]);
         			
             			if(resultStr[1].equalsIgnoreCase("NOTFOUND"))
         					showRechargeDialog(listener, "0", false);
     	        		else
     	        			showRechargeDialog(listener, resultStr[1], false);
         			}        		     		          		
     		    }	
        	 }
         }else{
         	AYPLUSLog.logError(LOG_TAG, "UNSUPPORTED AGENT!!");	
         }
	}
    
    /**
     * Entry point for a purchase: needs an active network, else sends code 202 through
     * notifyListener. It refreshes the request fields from AYPLUSBilling and builds the full item
     * ID. It then opens the test option screen, or runs the agent's server lookup and, on success,
     * sends LOADED_CODE before opening the payment screen.
     */
    final void startBillingAdaptor(BillingResultListener listener){			         	
    	//Payment agent usage:
    	// 1) IAB, 2) Centili, 3) AY-Dollars, 4) All payment agents.
    	AYPLUSLog.logInfo(LOG_TAG, "Inside startBillingAdaptor");	    	

	    //Check network first
    	ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
	    //Notify the listener if no network connection.
    	if(netInfo != null && netInfo.isAvailable())
    	{
    	extras = activity.getIntent().getExtras();
	        	
        developerId = AYPLUSBilling.developerId;
     	itemId = AYPLUSBilling.itemId; //Item ID.
     	appId = AYPLUSBilling.cpId;
     	appVersion = AYPLUSBilling.itemSku;
     	appBuildDate = AYPLUSBilling.itemPayload;
     	payAgent = AYPLUSBilling.paymentProvider; //Pay Agent: 1) IAB, 2) Centili, 3) AY-Dollars, 4) All. 
     	showPayOpts = AYPLUSBilling.testMode;
     	AYPLUSLog.logDebug(LOG_TAG, "showPayOpts = " + showPayOpts);
     	
     	// The item ID becomes developer-channel-item, e.g. D1, C2 and I3 give D1-C2-I3; itemId is
     	// re-read from AYPLUSBilling first, so repeated calls do not stack prefixes.
     	itemId = developerId + "-" + channelId + "-" + itemId; 
     	AYPLUSLog.logDebug(LOG_TAG, "The Developer ID = " + developerId);
     	AYPLUSLog.logDebug(LOG_TAG, "The Channel ID = " + channelId);
     	AYPLUSLog.logDebug(LOG_TAG, "The FINAL Item ID = " + itemId);

     	// Test mode opens the option screen (ACTION 3), and PayOptionResultListener continues once an
     	// option is picked.
     	if(showPayOpts){	//show the test versions. 		
         	// BILLING_AY_DOLLARS is true only when payAgent is AY-Dollars; no server lookup is
         	// made on this path.
         	PayOptionResultListener billingListener = new PayOptionResultListener(this, listener);
         	Intent iabIntent = new Intent();
         	iabIntent.putExtra("BILLING_QUERY_PARAMS", AYPLUSBilling.itemType);
         	iabIntent.putExtra("BILLING_ALL_AGENTS", payAgent);
         	if(payAgent.equalsIgnoreCase(BillingConstants.Agent.AYDOLLARS.toString()))
         		iabIntent.putExtra("BILLING_AY_DOLLARS", true);
         	else
         		iabIntent.putExtra("BILLING_AY_DOLLARS", false);
         		
         	iabIntent.putExtra("ACTION", 3);
     		iabIntent.setClass(activity, AYPLUSActivity.class);  
     		AYPLUSActivity.setBillingListener(billingListener);
     		activity.startActivity(iabIntent);     			
     	}else{
     		if(payAgent.equalsIgnoreCase(BillingConstants.Agent.IAB.toString())){
     			//Also check the callback URL.    			
     			IabParams tempParams =this.buildBillingParams(IAB.class, itemId, BillingConstants.Agent.IAB.toString());
     			// Success needs a callback URL and a non-empty SKU; LOADED_CODE is sent before the
     			// fields are copied and the IAB screen opens.
     			if(tempParams.getCallbackUrl() != null && tempParams.getSku() != null && !tempParams.getSku().equalsIgnoreCase("")){
     				notifyListener(listener, 102, BillingConstants.LOADED_CODE, null);
     				//Get data
     				itemSku = tempParams.getSku();
     				itemType = tempParams.getItemType();
     				itemPayload = tempParams.getPayload();
     				validPeriod = tempParams.getValidPeriod();
     				itemCount = tempParams.getCount();
     				showPaymentAgentDialog(listener, BillingConstants.Agent.IAB.toString());
     			}else{
     				AYPLUSLog.logDebug(LOG_TAG, "Error. Get IAB parameters from server ");
     				// DENYTOBUY from the server maps to -3, with the item's count as the last
     				// argument.
     				if(tempParams.getReply() != null && tempParams.getReply().equalsIgnoreCase("DENYTOBUY")){
     					notifyListener(listener, 102, -3, tempParams.getCount());
     				}else{
     					notifyListener(listener, 102, BillingConstants.ERROR_CODE, null);
     				}
     			}     			
     		}else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.CENTILI.toString())){
     			// The lookup result is kept in billingParams because the Centili dialog in
     			// showPaymentAgentDialog reads it.
     			billingParams = this.buildBillingParams(IAB.class, itemId, BillingConstants.Agent.CENTILI.toString());
     			// Centili needs a non-empty API key before its dialog can open.
     			if(billingParams.getApiKey() != null && !billingParams.getApiKey().equalsIgnoreCase("")){
     				notifyListener(listener, 102, BillingConstants.LOADED_CODE, null);
     				showPaymentAgentDialog(listener, BillingConstants.Agent.CENTILI.toString());
     			}else{
     				AYPLUSLog.logDebug(LOG_TAG, "Error. Get CENTILI parameters from server ");
     				if(billingParams.getReply() != null && billingParams.getReply().equalsIgnoreCase("DENYTOBUY")){
     					notifyListener(listener, 102, -3, billingParams.getCount());
     				}else{
     					notifyListener(listener, 102, BillingConstants.ERROR_CODE, null);
     				}
     			}  
     		}else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.AYDOLLARS.toString())){
     			AYPLUSLog.logDebug(LOG_TAG, "1018, itemID(1) = " + itemId); 
     			// The same reply handling as the test branch of showPaymentAgentDialog, but with
     			// ProductIdRunnable, ErrorMinusOneRunnable, ErrorMinusTwoRunnable and
     			// RejectedRunnable, and no loading screen to close.
     			AYPLUSBilling.rechargeParams = buildBillingParams(IAB.class, itemId, BillingConstants.Agent.AYDOLLARS.toString());
     			
     			String result = AYPLUSBilling.rechargeParams.getReply();
     			AYPLUSLog.logDebug(LOG_TAG, "1018, AYD result = " + result);
     			if(result != null && !result.equalsIgnoreCase("")){
     				String [] resultStr = result.split(":", -1);		
             		
             		//-2:NOTFOUND/-2:a (a is the current AY-Dollars)
             		if(Integer.parseInt(resultStr[0]) == 0){
             			mainHandler.post(new ProductIdRunnable(this, listener, resultStr));
             		}else{
             			if(Integer.parseInt(resultStr[0]) == -1){
             				//no record 
             				AYPLUSLog.logDebug(LOG_TAG, "No history records are found.");
             				mainHandler.post(new ErrorMinusOneRunnable(this, listener));
             			}else if(Integer.parseInt(resultStr[0]) == -2){
             				// -2:NOTFOUND stops after its runnable; -2 with a balance, like -1,
             				// also opens the recharge dialog.
             				if(resultStr[1].equalsIgnoreCase("NOTFOUND")){
             					mainHandler.post(new ErrorMinusTwoRunnable(this, listener));
             					return;
             				}else{
             					mainHandler.post(new RejectedRunnable(this, listener));
             				}
             			}
             			
             			// Example: -2:40 posts RejectedRunnable and opens the recharge dialog with
             			// 40; NOTFOUND in field 1 is shown as 0.
             			AYPLUSLog.logDebug(LOG_TAG, "1004, available AY-Dollars = " + resultStr[1]);
             			
             			if(resultStr[1].equalsIgnoreCase("NOTFOUND")){
             				showRechargeDialog(listener, "0", false);
 	        			}else{
 	        				showRechargeDialog(listener, resultStr[1], false);
 	        			}
             		}        		     		          		
             }
     		}else if(payAgent.equalsIgnoreCase(BillingConstants.Agent.ALLPAYAGENTS.toString())){
     			billingParams = this.buildBillingParams(IAB.class, itemId, BillingConstants.Agent.ALLPAYAGENTS.toString());
     			
     			//Check the URL and item information for IAB and Centili.
     			if(billingParams.getPayAgent() != null
     					&& ((billingParams.getPayAgent().contains("I")
     							&& (billingParams.getCallbackUrl() == null || billingParams.getCallbackUrl().equalsIgnoreCase("")))
     						|| (billingParams.getPayAgent().contains("C")
     							&& (billingParams.getApiKey() == null || billingParams.getApiKey().equalsIgnoreCase(""))))){
     				notifyListener(listener, 102, BillingConstants.ERROR_CODE, null);
     				return;
     			}
     			
     			// Then at least one of API key or SKU must be non-empty; a DENYTOBUY reply maps to
     			// -3 with the count, and any other failure to ERROR_CODE.
     			if((billingParams.getApiKey() != null && !billingParams.getApiKey().equalsIgnoreCase(""))||(billingParams.getSku() != null && !billingParams.getSku().equalsIgnoreCase(""))){	
     				notifyListener(listener, 102, BillingConstants.LOADED_CODE, null);
         			
     				showPaymentAgentDialog(listener, BillingConstants.Agent.ALLPAYAGENTS.toString());
     			}else{
     				AYPLUSLog.logDebug(LOG_TAG, "Error. Get all billing parameters from server ");
     				if(billingParams.getReply() != null && billingParams.getReply().equalsIgnoreCase("DENYTOBUY")){
     					notifyListener(listener, 102, -3, billingParams.getCount());
     				}else{
     					notifyListener(listener, 102, BillingConstants.ERROR_CODE, null);
     				}
     			}
     		}     		
     	}
    }else{ 
    	AYPLUSLog.logError(LOG_TAG, "Network error");
        // 202 travels as the status data; notifyListener drops it only when the billing instance
        // itself holds 201, 202 or 205.
        notifyListener(listener, 102, 202, null);
    } 
    
	} 
	
	/**
	 * Opens AYPLUSActivity with ACTION 8 and a BILLING_LOADING_ICON extra, registering listener as
	 * its billing listener first.
	 */
	final void showLoadingScreen(BillingResultListener listener){
    	AYPLUSLog.logDebug(LOG_TAG, "1003, 111111111111111111111111");
		Intent iabIntent = new Intent();
    	iabIntent.putExtra("BILLING_LOADING_ICON", "");
    	iabIntent.putExtra("ACTION", 8);
		iabIntent.setClass(activity, AYPLUSActivity.class);  
		AYPLUSActivity.setBillingListener(listener);
		activity.startActivity(iabIntent); 
	}
	
	/**
	 * Parses AYPLUSBilling.rechargeParams, so it must follow an AY-Dollars lookup. A non-empty
	 * third ':' field opens AyplusBillGrid showing AYdollars, with newRecharge as
	 * BILLING_RECHARGE_DIRECTLY; otherwise the listener gets 102 with 205 at once on the calling
	 * thread.
	 */
	public final void showRechargeDialog(BillingResultListener listener, String AYdollars, boolean newRecharge){	
    	AYPLUSLog.logWarning(LOG_TAG, "Inside showReChargeAYDollarsDialog, Available AY-Dollars = " + AYdollars);
		
    	RechargeCallback rechargeCallback = new RechargeCallback(this, listener);
    	
    	AYPLUSLog.logDebug(LOG_TAG, "1007, ay-dollars = " + AYPLUSBilling.rechargeParams.getReply()); 
     	
     	// e.g. -2:15:x gives options[2] = x and opens the grid; the reply needs at least three ':'
     	// fields to reach the check.
     	String [] options = AYPLUSBilling.rechargeParams.getReply().split(":", -1);
     	//Pass both 0 AY-Dollars or a AY-Dollars left. 
     	if(!(options[2].equalsIgnoreCase("")) && options[2] != null){
 			//Call recharge dialog
 			Intent iabIntent = new Intent();
 			iabIntent.putExtra("BILLING_RECHARGE_CONFIRM", AYdollars);
 			iabIntent.putExtra("BILLING_AY_DOLLARS", true);
 			if(newRecharge)
 				iabIntent.putExtra("BILLING_RECHARGE_DIRECTLY", true);
 			else
 				iabIntent.putExtra("BILLING_RECHARGE_DIRECTLY", false);
 			
 			iabIntent.setClass(activity, AyplusBillGrid.class);
 		
 			// RechargeCallback, tied to this adaptor and listener, is registered before the grid
 			// starts; the result returns to activity under request code 218.
 			AyplusBillGrid.setBillingListener(rechargeCallback);
 		
 			activity.startActivityForResult(iabIntent, 218);
 		}else{
 			listener.onBillingStatus(102, 205, null);
 		}
	}

	/**
	 * Uses the activity passed in rather than the field, together with the billingParams of the
	 * last Centili or all-agents lookup; always reports true.
	 */
	final boolean showBillingSheet(Activity activity,
			BillingResultListener listener, int itemIndex) {
		SmsPaymentDialog.showCentiliAgentBillPay(activity, listener, billingParams, itemIndex);
		return true;
	}
	
}

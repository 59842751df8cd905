/*
 * Billing front end that keeps item, provider and account settings in static fields, builds
 * pipe-delimited query keys from them, and starts a worker thread for each request. Results come
 * back through dispatchNotification, which picks a notifier object by notification type and posts
 * it to the Handler created in initBilling. initBilling must run first: it creates that Handler,
 * the BillingAdaptor that startBillingTransaction checks for, and the module id that several keys
 * include. setBillingParams must run before startBillingTransaction and the key builders, because
 * they read the item fields it sets. Most request methods first reset errorCode and fetch the
 * current user's gid through the native getGidNative.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.model.IabParams;

import java.util.ArrayList;
import java.util.Locale;

public final class AYPLUSBilling {

    public static final String REVSRC_ITEMID = "ITEMID";
    public static final String REVSRC_ITEMTYPE = "ITEM_TYPE";
    public static final String REVSRC_SKU = "ITEM_SKU";
    public static final String REVSRC_PAYLOAD = "ITEM_PAYLOAD";

    public static final String REVSRC_BILLING_MULTIAGNET = "MULTIAGENT";
    public static final String REVSRC_BILLING_SHOW_PAY_OPTIONS = "SHOWAVAILABLEPAYOPTS";
    public static final String REVSRC_APPID = "APPID";
    public static final String REVSRC_CPID = "CPID";
    public static final String REVSRC_MODULEID = "MODULEID";
    public static final String REVSRC_VALID_PERIOD = "ITEM_VALID_PERIOD";
    public static final String REVSRC_ITEM_COUNT = "ITEM_COUNT";
	public static final String REVSRC_APPBUILDDATE = "APPBUILDDATE";
	public static final String REVSRC_APPVERSION = "APPVERSION";
  
    /**
     * Holds the user's locale string. Each constructor and initBilling replace it, and destroySDK
     * sets it to null. Every method that calls user.getValue() throws a NullPointerException
     * between destroySDK and the next initBilling.
     */
    public static com.valvalio.ayplus.billing.userdata.UserData user = null;
    /**
     * Created only in initBilling with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that called initBilling. dispatchNotification posts to it, so
     * notifications before initBilling fail on a null handler.
     */
    protected static Handler handler = null;
    
    static final String TAG = AYPLUSBilling.class.getName();

    /**
     * Static, so these values are shared by every AYPLUSBilling object and persist across calls.
     * initBilling sets developerId and cpId, and setBillingParams sets the item and provider
     * fields.
     */
    static String developerId;
    static String itemId;
    static String itemType;
    static boolean testMode;
    static String paymentProvider;
    static String cpId;
    static String itemSku;
    static String itemPayload;
    static IabParams rechargeParams;
    static BillingResultListener appListener;
    /**
     * Static even though initBilling writes it through this.mainApp. The no-argument constructor
     * resets it to null, and getCountryTwoCode reads it to find the network operator.
     */
    public static Activity mainApp;
    /**
     * Per-object code that most public calls reset to 0. dispatchNotification reads and clears the
     * code held by the static instance, not by the object it is called on.
     */
    public int errorCode;
    
    BillingAdaptor agentBillpay;
    IAB iab;
    
    private String moduleId;
    private String gid;
    
    AYPLUSActivity appActivity = null;
    public static IabParams m_iabparams;
    public static com.valvalio.ayplus.billing.model.PaymentHistory m_paymenthistory;
    public static com.valvalio.ayplus.billing.model.CpInfo m_cpinfo;
    
    /**
     * Assigned only by getInstance, through the no-argument constructor. The public constructor
     * never sets it. The promotion and query methods return false while it is null, and
     * GenerateTask and dispatchNotification need it non-null.
     */
    private static AYPLUSBilling instance;
    boolean rechargeInProgress = false;
    
    AYPLUSBilling() {
        mainApp = null;
    }

    /**
     * Builds the IAB with the static appListener, so setAppListener must be called before this
     * constructor for that listener to be used. The GenerateTask it starts reports 6 unless
     * initBilling has set moduleId by the time the task finishes.
     */
    public AYPLUSBilling(Activity app) {    	
        mainApp = app;
        user = new com.valvalio.ayplus.billing.userdata.UserData();
        user.setValue(getUserLocale());
        iab = new IAB(mainApp, appListener);
        GenerateTask task = new GenerateTask();    	
        task.execute();
    }
    
    final String getModuleId() {
        return this.moduleId;
    }
 
    static IabParams getRechargeParams() {
        return rechargeParams;
    }
    private static String getUserLocale() {
        // Get locale information
        String user_locale = Locale.getDefault().toString();
        AYPLUSLog.logDebug(TAG, "USER LOCALE: " + user_locale);
        return user_locale;
    }
 
    /**
     * Its background step only returns TRUE. onPostExecute runs on the UI thread and notifies the
     * IAB of the static instance: 6 when this object's moduleId is null, otherwise 0.
     */
    private final class GenerateTask extends AsyncTask {
        @Override
        protected final void onPreExecute() {
            AYPLUSLog.logDebug(TAG, "RtBillingGenerateTask onPreExecute!!");
        }

        @Override
        protected final Object doInBackground(Object[] params) {

       	 Boolean ret = Boolean.valueOf("true");        
       	 AYPLUSLog.logDebug(TAG, "RtBillingGenerateTask doInBackground()!!");
           return ret;             
        }

        @Override
        protected final void onPostExecute(Object param) {
       	 Boolean ret = (Boolean) param;
       	 AYPLUSLog.logDebug(TAG, "RtBillingGenerateTask onPostExecute!!" + ret);        
       	 // The moduleId checked here belongs to the enclosing object, but the notification goes to
       	 // the iab of the static instance, which may be a different object.
       	 if (AYPLUSBilling.this.moduleId == null) {
                AYPLUSBilling.instance.iab.notifyBillingResultListeners(6);
       	 } else {
                AYPLUSBilling.instance.iab.notifyBillingResultListeners(0);
       	 }
        }
    }

    //==========================================================================
    // Called when doing billing
    //==========================================================================

    public final void initBilling(Activity mainApp, 
				  BillingResultListener listener, 
				  String devId, 
                                  String cPId, 
                                  String mId) {
        // Sets up state in this order: user locale, IAB with the given listener, Handler, gid,
        // module and account ids, then BillingAdaptor. It then calls the listener synchronously
        // with type 100, with code 6 when mId is null and 0 otherwise. The adaptor is created even
        // when mId is null, so startBillingTransaction's null check passes after any initBilling
        // call.
        AYPLUSLog.logDebug(TAG, "initBilling");
        this.mainApp = mainApp;
        user = new com.valvalio.ayplus.billing.userdata.UserData();
        user.setValue(getUserLocale());
	    errorCode = 0;
        iab = new IAB(mainApp, listener);
        handler = new Handler();
        this.gid = getUserGid();
        this.moduleId = mId;
	    cpId = cPId;
	    developerId = devId;
        agentBillpay = new BillingAdaptor(mainApp, mId);
        if (mId == null) {
             listener.onBillingStatus(
            100, 
            6,
            null
            );  
        }//module not found
        else
             listener.onBillingStatus(100, 0,null);
    }

    /**
     * Only clears user. The SDK object, the handler and the static item fields remain set.
     */
    public final void destroySDK() {
        AYPLUSLog.logDebug(TAG, "destroy RtBillingSdk !!!");
        user = null;
    }
    public final void setAppListener(BillingResultListener listener) {
        appListener = listener;
    }

    public final void setAppActivity(Activity app) {
        mainApp = app;
    }

    /**
     * Rejects the request synchronously with listener.onBillingStatus(102, 200, null) in these
     * cases: initBilling has not run, itemId or itemType is unset, the provider is not one of the
     * four names, or itemType is "ay-dollars-prepaid" in any case. Provider names are compared
     * with equals, so "iab" is rejected and "IAB" is accepted. Otherwise the gid is refreshed
     * before the dispatch thread starts.
     */
    public final void startBillingTransaction(BillingResultListener listener) {

        errorCode =0;
        if  ((this.agentBillpay == null)   ||  //module not found
                  (itemId == null   ) ||
                  (itemType == null ) ||
                  !("IAB".equals(paymentProvider)          || 
                    "CENTILI".equals(paymentProvider)      || 
                    "AYDOLLARS".equals(paymentProvider)    ||
                    "ALLPAYAGENTS".equals(paymentProvider)) ||
                  (itemType.equalsIgnoreCase("ay-dollars-prepaid"))
             ) {
                 //Error in params value    
                 AYPLUSLog.logError(TAG, "Billing Parameters Error!!!");
                 listener.onBillingStatus(102,
                                          200,
                                          null);
        } else   {

            this.gid = getUserGid();
            ListenerDispatchThread thread = new ListenerDispatchThread(this, listener); 
            thread.start();
        }
    }

    /**
     * The listener is handed to AYPLUSActivity through its static setter before the activity
     * starts. The intent carries the icon url and ACTION 8.
     */
    static void showSplashIcon(Activity app, BillingResultListener listener, String url) {
        AYPLUSLog.logDebug(TAG, "Inside showSplashIcon");

        // Create the intent for AYPLUSActivity
        Intent intent = new Intent();

        // Set the icon in the intent
        intent.putExtra("BILLING_LOADING_ICON", url);
        intent.putExtra("ACTION", 8);
        intent.setClass(app, AYPLUSActivity.class);

        // Set the listener
        AYPLUSActivity.setBillingListener(listener);

        // Start AYPLUSActivity. Will show the loading icon.
        app.startActivity(intent);
   }

    /**
     * A null activity is ignored. The loading dialog, if any, is dismissed before the activity is
     * destroyed.
     */
    static void closeActivity(AYPLUSActivity app) {

        if (app != null) {

            ProgressDialog dialog = app.getLoadingDialog();
            if (dialog != null)
              dialog.dismiss();
            app.destroyActivity();
       }
   }

    protected final String getGid() {
        return this.gid;
    }

    final int getErrorCode () {
        return this.errorCode;
    }

    final void setErrorCode (int errorCode) {
        this.errorCode = errorCode;
    }

    //==========================================================================
    // Called when doing billing (the SDK's internal use)
    //==========================================================================

    final void dispatchNotification(BillingResultListener listener,
                                           int notificationType, Object data, Object extra) {
        // When the static instance holds error code 201, 202 or 205, the notification is dropped
        // whatever its type, and the code is reset to 0. Otherwise the type picks a notifier,
        // which is posted to handler so the listener runs on the handler's thread. Types not
        // listed here, such as 100, do nothing.
        AYPLUSLog.logDebug(TAG, "Inside doNotificationListener_A, action = " + notificationType + 
                          ", ErrorCode = " + instance.errorCode);

        // Process error code for specific notification, after done set back to
        // 0 (default value)
        if (instance.errorCode == 201 || 
            instance.errorCode == 202 ||
            instance.errorCode == 205) {
             instance.errorCode = 0;
        } else if (notificationType == 104) {
            // Types 104, 105 and 107 need a non-null Integer in data. Unboxing null throws, and
            // any other type fails the cast.
            int payNum = (Integer) data;
            ConsumableCountNotifier notifier = 
                new ConsumableCountNotifier(this, payNum, listener);
            handler.post(notifier);
          
        } else if (notificationType == 105) {
            int payNum = (Integer) data;
            SpentCountNotifier notifier = new SpentCountNotifier(this, payNum, listener);
            handler.post(notifier);
        } else if (notificationType == 106) {
            String history = (String) data;
            BillingHistoryNotifier notifier = new BillingHistoryNotifier(this, history, listener);   
            handler.post(notifier);
        } else if (notificationType == 103) {
            
            // Type 103 branches on data: null means unavailable, "" means retry, "DENYTOBUY"
            // (any case) needs an Integer in extra, and any other string counts as success and
            // carries that code.
            String nRetcode = (String)data;
            if (nRetcode == null) {
                BillingUnavailableNotifier buNotifier = new BillingUnavailableNotifier(this, listener); 
                handler.post(buNotifier);
            } else if ((nRetcode != null) && (nRetcode.equalsIgnoreCase("")))   {
                BillingUnavailableRetryNotifier  buNotifier = new BillingUnavailableRetryNotifier(this, listener); 
                handler.post(buNotifier);
            } else if ((nRetcode != null) && (nRetcode.equalsIgnoreCase("DENYTOBUY")))     {
                int availableCount = (Integer)extra;
                BuyOnceCountNotifier notifier = new BuyOnceCountNotifier(this, listener, availableCount);   
                handler.post(notifier);
            } else if (nRetcode != null) {
                PaymentOptionsNotifier notifier = new PaymentOptionsNotifier(this, listener, nRetcode);      
                handler.post(notifier);
            }
        } else if (notificationType == 107) {
            int payNum = (Integer) data;
            FreePromotionNotifier notifier = new FreePromotionNotifier(this, payNum, listener);   
            handler.post(notifier);
        } else if (notificationType == 108) {
            // A null payload for type 108 is answered at once on the calling thread with code 6,
            // without going through the handler.
            if (data == null) {
                listener.onBillingStatus(
                notificationType, 
                6, 
                null);
            } else {
                String phObject = (String) data;
                AllocateBonusNotifier notifier = new AllocateBonusNotifier(this, listener, phObject);   
                handler.post(notifier);
            }
        } else if (notificationType == 109) {
            String country = (String) data;
            AYPLUSLog.logDebug(TAG, "I got country two code from server = " + country);
            CountryCodeNotifier notifier = new CountryCodeNotifier(this, country, listener);   
            handler.post(notifier);
        } 
    }

    //==========================================================================
    // Called by the application
    //==========================================================================
    
    // Set Items Related Params
    public final void setBillingParams(String cp_ItemId, 
                                        String cp_ItemType, 
                                        boolean cp_testMode, 
                                       
		String cp_paymentProvider, 
                                       
		String cp_itemSku, 
                                       
		String cp_itemPayload) {

        // All six values go into static fields, so they apply to every instance until the next
        // call. startBillingTransaction and the key builders read them.
        itemId  = cp_ItemId;
        itemType = cp_ItemType; 
        testMode = cp_testMode; 
        paymentProvider = cp_paymentProvider;
        itemSku = cp_itemSku;
        itemPayload = cp_itemPayload;
        errorCode = 0;
    }

    /**
     * Builds the key "AYDOLLARS02|gid|locale|cpId|sku|payload|operator". For example, gid "g1",
     * locale "en_US", cpId "c9", sku "s1", payload "p", operator "31026" give
     * "AYDOLLARS02|g1|en_US|c9|s1|p|31026". A null field is concatenated as the text "null". The
     * result is stored in the static rechargeParams, which getRechargeParams returns.
     */
    public final void showAYDollarsReCharge(Activity app, 
                                                 BillingResultListener listener) {

       errorCode = 0;
       rechargeInProgress = false;
       AYPLUSLog.logDebug(TAG, "Inside showAYDollarsReCharge");

       this.gid = getUserGid();
       rechargeParams = new IabParams();
       AYPLUS.getInstance().getBillingInstance();
       String AyDKeyStr = this.gid + "|" + user.getValue() 
             + "|" + cpId  + "|" +AYPLUSBilling.itemSku + "|" + AYPLUSBilling.itemPayload + "|" + AYPLUSBilling.getOperatorCode(app);
       rechargeParams.setQueryKey("AYDOLLARS02" + "|" + AyDKeyStr);
       AYPLUSLog.logDebug(TAG, "Start to re-charge directly, KeyStr = " +  rechargeParams.getQueryKey()); 
       ServerDataCheckThread scheckThread = new ServerDataCheckThread(this, app, listener);
       scheckThread.start(); 
    }
    
    public final boolean show_sms_billpay(Activity app, BillingResultListener listener, 
                                              String appid, int price) {
        SmsPaymentDialog.showCentiliDirectBillPay(app, listener, appid, price);        
        return true;
    }

    public final boolean show_billGridPayout(Activity app) {
        Intent intent = new Intent();
        intent.setClass(app, AyplusBillGrid.class);
        // The activity's result comes back to the caller's onActivityResult with request code
        // 38784.
        app.startActivityForResult(intent, 38784);        
        return true;
    }
    
    public final boolean show_sms_agent_billpay(Activity app, BillingResultListener listener, int price) {
        // agentBillpay is created in initBilling, so calling this method earlier throws a
        // NullPointerException.
        agentBillpay.showBillingSheet(app, listener, price);
        return true;
    }

    public final boolean checkItemIdValidPeriod(ArrayList itemIdList, 
                                                 BillingResultListener listener){
      // An empty list returns false and starts no thread. A null list throws when isEmpty is
      // called.
      boolean  ret = false;
      this.errorCode = 0;
      this.gid = getUserGid();

          if (!itemIdList.isEmpty()) {
                      ListDispatchThread thread = new ListDispatchThread(this, itemIdList, listener); 
                      thread.start();
                      ret = true;
          }
          return ret;
    }

    public final boolean getPaymentHistoryByModuleID(String local_moduleId, 
                                                      int elementPos,
                                                      int pageSize,
                                                      BillingResultListener listener) {
      this.errorCode = 0;
      this.gid = getUserGid();
      
      m_paymenthistory = new com.valvalio.ayplus.billing.model.PaymentHistory();
      String  MIDKeyStr =  "";
      String  PHissueId = "PAYQY03";

      // Example: module "m7", position 0, page size 20, gid "g1" give "PAYQY03|m7|0|20|g1". The
      // key is stored as the query key of the shared m_paymenthistory, which each call
      // replaces.
      MIDKeyStr = local_moduleId + "|" + String.valueOf(elementPos) + "|" + String.valueOf(pageSize) + "|" + this.gid;
      m_paymenthistory.setQueryKey(PHissueId + "|" + MIDKeyStr);
      PaymentHistoryLoadThread thread = new PaymentHistoryLoadThread(this, listener);
      thread.start();
      return true;   
    }

    public final boolean getAvailablePayOptsAndParams(String itemId, BillingResultListener listener) {
        this.errorCode = 0;
        this.gid = getUserGid();

        // Replaces the shared static m_iabparams, so a second call before the first thread reads
        // it overwrites the first request. The key is
        // "IABQY03|itemId|locale|moduleId|cpId|provider|gid".
        m_iabparams = new IabParams();
        m_iabparams.setSignature(itemId);
        m_iabparams.setQueryKey("IABQY03|" + itemId + "|" + user.getValue() + "|" + moduleId + "|" + cpId +
                               "|" + paymentProvider + "|" + this.gid);
        AYPLUSLog.logDebug(TAG, "getAvailablePaymentOptions, KeyStr = " + m_iabparams.getQueryKey());
        IabParamsCountFetchThread thread = new IabParamsCountFetchThread(this, listener);
        thread.start();
        return true;
    }

    /**
     * Requests the available payment options for an item; the result is
     * delivered to the listener.
     */
    public final boolean getAvailablePaymentOptions(String itemId, String country_code, BillingResultListener listener) {     
        // The prepaid item gets no server query: it is answered through type 103 with null data
        // and returns false. Other items get "IABQY01|itemId|locale|moduleId|cpId|country" with no
        // gid, and the gid is not refreshed here. A null itemId throws.
        boolean ret = false;
        
        if (itemId.equalsIgnoreCase("ay-dollars-prepaid")) {
        	  dispatchNotification(listener, 103, null, null);
        } else {
            this.errorCode = 0;
            
            m_iabparams = new IabParams();
            String  AccessKeyStr =  "";
            String  IABissueId = "IABQY01";
            AccessKeyStr =  itemId + "|" + user.getValue() + "|" + moduleId + "|" + cpId + 
                            "|" + country_code;
            m_iabparams.setSignature(itemId);
            m_iabparams.setQueryKey(IABissueId + "|" + AccessKeyStr);

            IabParamsFetchThread thread =  new IabParamsFetchThread(this, listener);
            thread.start();
            ret = true;
        }        
       
        return ret;
    }

    public final boolean getCountryTwoCode(String countryId, BillingResultListener listener) {     
        boolean ret = false;
        		
        // Unlike the other queries, these params are local and are passed straight to the thread,
        // so concurrent calls do not overwrite each other. The operator code is read from the
        // static mainApp, which must be set.
        IabParams countryParams = new IabParams();
        String  AccessKeyStr =  "";
        
        AYPLUS.getInstance().getBillingInstance();
        AccessKeyStr =  countryId + "|" + getOperatorCode(AYPLUSBilling.mainApp);
        countryParams.setQueryKey("COUNTRY2CODE" + "|" + AccessKeyStr);
        CountryCodeFetchThread thread =  new CountryCodeFetchThread(this, countryParams, listener);
        thread.start();
        ret = true;
       
        return ret;
    }

    /**
     * promotion ay dollars
     */
    public final boolean allocateFreePromotionAYDollars(int dollarNumber, 
                                                      BillingResultListener listener) {
      // Example: gid "g1", cpId "c9" and dollarNumber 50 give "AYDOLLARS04|g1|c9|50". The gid is
      // taken from the static instance, not from this object's refreshed gid.
      boolean  ret = false;
       
      this.errorCode = 0;
      this.gid = getUserGid();
      
      com.valvalio.ayplus.billing.model.PaymentHistory paymentHistory = new com.valvalio.ayplus.billing.model.PaymentHistory();
      if (instance != null) {
          String  MIDKeyStr =  "";
          String  PHissueId = "AYDOLLARS04";

          MIDKeyStr = instance.gid + "|" + cpId + "|" + String.valueOf(dollarNumber);
          paymentHistory.setQueryKey(PHissueId + "|" + MIDKeyStr);
          AllocateBonusThread thread = new AllocateBonusThread(this, paymentHistory, listener);
          thread.start();
          ret = true;
      }
      return ret;   
    }
    
    /**
     * Builds "AYDOLLARS03|gid|cpId" from the static instance's gid. Returns false and starts
     * nothing while instance is null.
     */
    public final boolean getFreePromotionAYDollars(BillingResultListener listener) {
        boolean  ret = false;
         
        this.errorCode = 0;
        this.gid = getUserGid();
        
        com.valvalio.ayplus.billing.model.PaymentHistory paymentHistory = new com.valvalio.ayplus.billing.model.PaymentHistory();
        if (instance != null) {
            String  MIDKeyStr =  "";
            String  PHissueId = "AYDOLLARS03";

            MIDKeyStr = instance.gid + "|" + cpId;
            paymentHistory.setQueryKey(PHissueId + "|" + MIDKeyStr);
            PaymentHistorySyncThread thread = new PaymentHistorySyncThread(this, paymentHistory, listener);
            thread.start();
            ret = true;
        }
        return ret;   
      }
    
    /**
     * Builds "PAYQY02|gid|cpId|itemId", using the static instance's gid. Returns false while
     * instance is null.
     */
    public final boolean payment_unmanagedType_queryDB(String itemId,
                                                            BillingResultListener listener) {
        boolean  ret = false;
        this.errorCode = 0;
        this.gid = getUserGid();
        
        com.valvalio.ayplus.billing.model.PaymentHistory paymentHistory = new com.valvalio.ayplus.billing.model.PaymentHistory();
        if (instance != null) {
            String  MIDKeyStr =  "";
            String  PHissueId = "PAYQY02";

            MIDKeyStr = instance.gid + "|" + cpId + "|" + itemId;
            paymentHistory.setQueryKey(PHissueId + "|" + MIDKeyStr);
            PaymentHistoryThread thread = new PaymentHistoryThread(this, paymentHistory, listener);
            thread.start();
            ret = true;
        }
        return ret;   
    }

    public final void payment_unmanagedType_updateDB(String moduleId,
                                                           String itemId,
                                                           int spentCount,
                                                           BillingResultListener listener){
        // itemId must be non-null. The prepaid item gets order result -1 through type 105 with no
        // server call.
        if (itemId.equalsIgnoreCase("ay-dollars-prepaid")) {
            dispatchNotification(listener, 105, Integer.valueOf(-1), null);
        } else {
            this.errorCode = 0;
            this.gid = getUserGid();
            
            com.valvalio.ayplus.billing.model.PaymentHistory paymentHistory = new com.valvalio.ayplus.billing.model.PaymentHistory();
            String  MIDKeyStr =  "";
            String  PHissueId = "PAYUP01";

            // Unlike the query keys, the gid comes last here: "PAYUP01|cpId|itemId|spentCount|gid".
            MIDKeyStr = this.cpId + "|" + itemId + "|" +String.valueOf(spentCount) + "|" + instance.gid;
            paymentHistory.setQueryKey(PHissueId + "|" + MIDKeyStr);
            PaymentHistoryRefreshThread thread = new PaymentHistoryRefreshThread(this, paymentHistory, listener);
            thread.start();
        }
    }
    
    public final  boolean show_ayd_promo(Activity activity) {
        // Asks for the free promotion AY dollars (107); AydPromoListener shows them and allocates
        // the amount entered (108).
        AydPromoListener promo = new AydPromoListener(this, activity);
        // The dialog is indeterminate and cancelable. It is stored on the listener before the
        // request starts, so it is already set when the result arrives.
        promo.progressDialog = ProgressDialog.show(activity, "", activity.getString(com.valvalio.ayplus.R.string.ayd_promo_connecting), true, true);
        getFreePromotionAYDollars(promo);
        return true;
    }       
    
  /**
   * Called at the start of most requests, so each query key carries the gid of whoever AYPLUS
   * reports as the current user at that moment.
   */
  private String getUserGid() {
      AYPLUSLog.logDebug(TAG, "Inside getUserGid_JNI");
      AYPLUS ayplus = AYPLUS.getInstance();
      Object userInfoObj = ayplus.getCurrentUser();
      return getGidNative(userInfoObj);
  }
  /**
   * Creates the object lazily through the no-argument constructor, which clears the static
   * mainApp. The method is synchronized, so concurrent first calls create only one object.
   */
  static private synchronized AYPLUSBilling getInstance() {
       if (instance == null)
       {
          instance = new AYPLUSBilling();
       }
       return instance;
  }
  /**
   * Does not create the object, so this returns null until getInstance has run.
   */
  public static AYPLUSBilling getBillingInstance() {       
      return instance;
  }
  /**
   * The value returned comes from getNetworkOperator and is appended as the last field of the
   * recharge and country-code keys. The context must be able to provide the telephony service.
   */
  static String getOperatorCode(Context c) {
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = mTelephonyMgr.getSubscriberId();
        operator = mTelephonyMgr.getNetworkOperator(); // MCC + MNC
	    AYPLUSLog.logDebug(TAG, "IMSI (networkOperator) = " + operator);	
	    
	    return operator;
  }
  private native String getGidNative(Object userInfoObj);
  final native String getServerUrlNative();
  
}

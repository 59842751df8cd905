/*
 * Singleton entry point that holds the SDK's social, ad, billing, game and vcs modules, plus an
 * optional gcm module, all built once by a getInstance overload that takes a context (every module
 * except gcm comes from the native getModuleInstance). Ad, more-pages and billing calls first need
 * a channel id. They take it from shared preferences; when it is missing, ChidLoadTask polls
 * KeyServiceManager for it, and ChidFetchTask then fetches that channel's ad ids and sandbox flag,
 * stores them and reports through a ChannelCallback (by default a ChannelAdListener bound to this
 * instance). Channel, ad and sandbox values are static fields shared by the UI thread and the
 * tasks' background threads. Sandbox mode, taken from preferences, an explicit flag, an xml
 * resource or channel info, decides how getVersion decorates the native version string.
 */
package com.valvalio.ayplus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;

import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.gcm.AYPLUSGcm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AYPLUS
{
  final static String TAG = AYPLUS.class.getName();
  /**
   * Allowed values of sandBoxMode; the constructor also writes -1 for a missing or unreadable
   * stored flag, which the two-argument getInstance turns into sandBoxDefault, and getVersion logs
   * an error for any value outside these three.
   */
  private final static int sandBoxOff = 0;
  private final static int sandBoxOn = 1;
  private final static int sandBoxDefault = 2;

  /**
   * Native call from the ayplusjni library; in this class its result only feeds debug log lines.
   */
  static native String getServerAddress0();
  /**
   * Created lazily under the class lock by the getInstance overloads that take a context;
   * getInstance() returns null until one of them has run.
   */
  private static com.valvalio.ayplus.AYPLUS instance = null;
  private static com.valvalio.ayplus.AYPLUSActivity appActivity = null;
  /**
   * Assigned only in createSocialModule, so it reflects the social module's user at creation time.
   */
  private static com.valvalio.ayplus.social.AYPLUSPerson currentUser = null;
  private static com.valvalio.ayplus.social.AYPLUSSocial socialModule = null;
  /**
   * Package-visible, unlike the other module fields, so other classes in this package can reach
   * the ad and billing modules directly.
   */
  static com.valvalio.ayplus.ad.AYPLUSAd adModule = null;
  static com.valvalio.ayplus.billing.AYPLUSBilling billingModule = null;
  private static com.valvalio.ayplus.game.AYPLUSGame gameModule = null;
  private static com.valvalio.ayplus.vcs.AYPLUSVcs vcsModule = null;
  private static com.valvalio.ayplus.gcm.AYPLUSGcm gcmModule = null;

  /**
   * Both are set by the four-argument getInstance overloads before they delegate, because the gcm
   * module is created only inside the first-creation block and only when useGcm is already true.
   */
  private static String senderId = null;
  private static boolean useGcm = false;
  
  private String appKey = null;
  /**
   * Shared-preference keys under which the channel id, banner ad id, interstitial ad id and
   * sandbox flag are stored.
   */
  static String channelIdKey = "CHID";
  static String adMobIdKey = "ADMOBID";
  static String fullscreenAdMobIdKey = "FLADMOBID";
  static String sandboxKey = "SANDBOX";
  /**
   * Default passed to getPref so a missing preference can be detected; the comparison ignores
   * case, so a stored value equal to this text is treated as missing too.
   */
  private static String notFoundValue = "notfound";

  /**
   * Written by the background doInBackground methods and read on the UI thread by onPostExecute
   * and the public API.
   */
  static String channelId = null;
  static String adMobId = null;
  static String interstitialAdMobId = null;
  /**
   * getVersion caches its result, so changing this field after the first getVersion call no longer
   * changes the returned string.
   */
  private static int sandBoxMode = sandBoxDefault; // default mode: version string gets a preceding @

  /**
   * Passed as the callback by showAd, showInterstitialAd and initBillingModule; showMorePages
   * passes null instead, which makes the loader tasks call showMorePages themselves once a channel
   * id exists.
   */
  private ChannelCallback defaultCallback = new com.valvalio.ayplus.ChannelAdListener(this);

  private static String versionCache = null;

  static
  {
    // Runs when the class is initialised, before any native method below can be called.
    System.loadLibrary("ayplusjni");
  }

  /**
   * Returns a plain Object that each create method casts to its module type; the int selects the
   * module, as the comments at the call sites note.
   */
  private static native java.lang.Object getModuleInstance(Context appContext, String clientId, int moduleType);
  
  private AYPLUS()
  {
    this(null, null);
  }
  
  /**
   * On first run the manifest meta-data "chid" is copied only into preferences; the static
   * channelId stays unchanged until a later call reads that preference. A stored id is copied into
   * channelId directly.
   */
  private AYPLUS(Context context, String appKey)
  {
    this.appKey = appKey;
    com.valvalio.ayplus.AYPLUSUtil.setAppSecret(appKey);
    try {
      String storedChid = AYPLUSUtil.getPref(context,  com.valvalio.ayplus.AYPLUS.channelIdKey, null);
      if (storedChid == null || storedChid.length() == 0) {
        // When the manifest has no meta-data, ai.metaData is null and the resulting exception is
        // caught below, leaving the channel id preference unset.
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String manifestChid = ai.metaData.getString("chid");
        AYPLUSUtil.savePref(context,  com.valvalio.ayplus.AYPLUS.channelIdKey, manifestChid);
        AYPLUSLog.logDebug(TAG, "AYPLUS chid:"+manifestChid);
      }
      else {
        channelId = storedChid;
      }
    } catch (Exception e) {
      AYPLUSLog.logWarning(TAG, "Error in reading channel id: "+e.toString());
    }
    // check this AYPLUS initialization is sandbox or not
    String sandbox = AYPLUSUtil.getPref(context, com.valvalio.ayplus.AYPLUS.sandboxKey, null);
    if (sandbox != null && sandbox.length() > 0)
    {
      if (sandbox.equalsIgnoreCase("true"))
      {
        sandBoxMode = sandBoxOn; //lowercase format of version string;
      }
      else if (sandbox.equalsIgnoreCase("false"))
      {
        sandBoxMode = sandBoxOff; // uppercase format of version string
      }
      else
      {
        // sandbox string is not available or illegal
        AYPLUSLog.logError(TAG, "sandbox mode is illegal");
        // -1 is kept only briefly: the two-argument getInstance replaces it with sandBoxDefault,
        // and the three-argument one overwrites it with the caller's flag.
        sandBoxMode = -1;
      }
    }
    else
    {
      sandBoxMode = -1; // not get valid sandbox message
    }
    AYPLUSLog.logDebug(TAG, "create AYPLUS: sandBox="+sandbox+";sandBoxMode = "+sandBoxMode);

  }

  // callbacks of the channel id and channel info loaders
  interface ChannelCallback
  {
    /**
     * fromKeyService is true when ChidLoadTask reports an id from the key service and false when
     * ChidFetchTask reports it after loading channel info.
     */
    void onChannelIdResult(Activity activity, String channelId, boolean fromKeyService);

    /**
     * Called by ChidFetchTask only when at least one of the two ad ids was fetched.
     */
    void onAdResult(Activity activity, boolean interstitial);
  }

  /**
   * Waits on a background thread for the key service lookup and copies its channel id into the
   * static channelId. On the UI thread it then stores the id and reports it, or shows more pages,
   * or goes on to load channel info.
   */
  private final class ChidLoadTask extends AsyncTask
  {
    Activity activity;
    ChannelCallback callback;
    boolean interstitial;
    boolean fromCache;
    ChidLoadTask(Activity activity, Boolean interstitial, Boolean fromCache, ChannelCallback callback)
    {
      this.activity = activity;
      this.callback = callback;
      this.interstitial = interstitial;
      this.fromCache = fromCache;
    }
    
    /**
     * Polls the key service flag every 100 ms until it is set; an interrupt is only logged and the
     * loop keeps waiting, so this background thread never finishes until keyLookupDone becomes
     * true.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
      // Fast path when the lookup had already finished; the result is the same as the loop below
      // exiting at once.
      if (KeyServiceManager.keyLookupDone)
      {
        // Overwrites the shared static channelId with whatever the manager returns, including
        // null.
        channelId = KeyServiceManager.getChannelId();
        AYPLUSLog.logDebug(TAG, "task exec chid:"+channelId);
        return Boolean.valueOf(true);
      }
      // wait until the key service has answered
      while (!KeyServiceManager.keyLookupDone)
      {
        try
        {
          Thread.sleep(100);
        }
        catch (Exception e)
        {
          AYPLUSLog.logError(TAG, "Error:"+TAG+":Interrupt::" + e.getMessage());
        }
      }
      channelId = KeyServiceManager.getChannelId();
      AYPLUSLog.logDebug(TAG, "task exec chid:"+channelId);

      return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
      // A null id skips saving and reporting and goes straight to loadChannelInfo, whose fetch can
      // still take the id from the channel info.
      if (channelId != null)
      {
        AYPLUSUtil.savePref(activity, com.valvalio.ayplus.AYPLUS.channelIdKey, channelId);
        if (callback != null)
        {
          callback.onChannelIdResult(activity, channelId, true);
        }
        else
        {
          // Only the showMorePages path passes a null callback with interstitial and fromCache
          // both false; it shows the pages at once and returns without loading channel info.
          if (!interstitial && !fromCache)
          {
            if (callback == null)
            {
              showMorePages(activity);
              return;
            }
          }
        }
      }
      // load the channel info (ad ids and sandbox flag)
      loadChannelInfo(activity, interstitial, callback);
    }
  }

  
  // load the chid from the key service, then the channel info.  chid is saved in shared preference
  private void loadChannelIdAsync(Activity activity, boolean interstitial, boolean fromCache, ChannelCallback callback)
  {
    // Reset and binding come before the task starts, because the task's only way out is
    // KeyServiceManager.keyLookupDone turning true.
    KeyServiceManager.reset();
    KeyServiceManager.bindKeyService(activity.getApplicationContext());
    try {
    // The class lock serialises only creating and starting the task, the same lock used by
    // loadChannelInfo and instance creation; the background work itself runs unlocked.
    synchronized (AYPLUS.class) {
      new ChidLoadTask(activity, interstitial, fromCache, callback).execute(new Void[0]); 

    }
    } catch (Exception e) {
      // A failure to start the task is only logged, and the callback is then not invoked.
      AYPLUSLog.logError(TAG, "chid exception");
    }
  }

  /**
   * Fetches ad ids, sandbox flag and, if still unknown, the channel id for the current channelId,
   * then stores and reports them.
   */
  private final class ChidFetchTask extends AsyncTask
  {
    ChannelCallback callback;
    Activity activity;
    boolean interstitial;
    ChidFetchTask(Activity activity, boolean interstitial, ChannelCallback callback)
    {
      this.activity = activity;
      this.callback = callback;
      this.interstitial = interstitial;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      // Result slots as used here: 0 channel id (taken only when none is known), 1 interstitial ad
      // id, 2 sandbox string, 3 banner ad id.
      String[] results = AYPLUSUtil.getAdmobIds(activity.getApplicationContext(), channelId);
      if (channelId == null)
      {
        channelId = results[0];
      }
      interstitialAdMobId = results[1];
      // results[3] is read before the length check below, so getAdmobIds must return at least four
      // entries.
      adMobId = results[3];
      // sandbox string of the channel info
      if (results.length >= 4)
      {
        String sandbox = results[2];
        // Null or empty leaves sandBoxMode unchanged; unlike the constructor, an unknown string
        // resets it to sandBoxDefault instead of -1.
        if (sandbox != null && sandbox.length() > 0)
        {
          if (sandbox.equalsIgnoreCase("true"))
          {
            sandBoxMode = sandBoxOn; //lowercase format of version string
          }
          else if (sandbox.equalsIgnoreCase("false"))
          {
            sandBoxMode = sandBoxOff; // uppercase format of version string
          }
          else
          {
            // sandbox string is not available or illegal
            AYPLUSLog.logError(TAG, "sandbox mode is illegal");
            sandBoxMode = sandBoxDefault;
          }
        }
      }
      return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
      // If either id is non-null, both are saved, so a null one overwrites its stored value as
      // well.
      if (adMobId != null || interstitialAdMobId != null)
      {
        AYPLUSUtil.savePref(activity, adMobIdKey, adMobId);
        AYPLUSUtil.savePref(activity, fullscreenAdMobIdKey, interstitialAdMobId);
        if (callback != null)
        {
          callback.onAdResult(activity, interstitial);
        }
      }
      // Stores the channel id only when none is saved yet, so an existing stored id is never
      // replaced here.
      String storedChid = AYPLUSUtil.getPref(activity, com.valvalio.ayplus.AYPLUS.channelIdKey, null);
      if (storedChid == null || storedChid.equals(""))
      {
        AYPLUSUtil.savePref(activity, com.valvalio.ayplus.AYPLUS.channelIdKey, channelId);
      }
      if (callback != null)
      {
        callback.onChannelIdResult(activity, channelId, false);
      }
      else if (!interstitial)
      {
        if (callback == null && channelId != null)
        {
          showMorePages(activity);
        }
      }
    }


    @Override
    protected final void onPreExecute()
    {
      // Runs on the UI thread before the background fetch begins.
      AYPLUSUtil.cacheUserAgent(activity.getApplicationContext());
    }
  }

  /**
   * Starts ChidFetchTask under the class lock; callers may already have shown an ad and use this
   * only to refresh the stored ids.
   */
  private void loadChannelInfo(Activity activity, boolean interstitial, ChannelCallback callback)
  {
    synchronized (AYPLUS.class)
    {
      new ChidFetchTask(activity, interstitial, callback).execute(new Void[0]); 
    }
  }

  /**
   * Returns true when the request path started without an exception, not when an ad was displayed.
   * With no stored channel id it starts the key-service load; with a channel id but no banner id
   * it loads channel info; with both it shows the cached ad at once and still refreshes channel
   * info in the background.
   */
  public final boolean showAd(Activity activity, int layout)
  {
    boolean returnValue = true;
    if (adModule != null)
    {
      try
      {
        // Cleared first so that only the immediate-show branch below, or later
        // dispatchOnceAdRequested, marks the ad as requested.
        this.adRequested = false;

        adModule.AYPLUSAd_SetLayout(layout);
        String chid = AYPLUSUtil.getPref(activity.getApplicationContext(), channelIdKey, notFoundValue);
        if (chid.equalsIgnoreCase(notFoundValue))
        {
          loadChannelIdAsync(activity, false, false, defaultCallback);
        }
        else
        {
          channelId = chid;
          String admobId = AYPLUSUtil.getPref(activity.getApplicationContext(), adMobIdKey, notFoundValue);
          if (admobId.equalsIgnoreCase(notFoundValue))
          {
            loadChannelInfo(activity, false, defaultCallback);          
          }
          else
          {
            // Assigns the static adMobId through the instance reference, so the shared field
            // changes.
            this.adMobId = admobId;
            this.adRequested = true;
            adModule.showAd(activity, admobId);
            loadChannelInfo(activity, false, defaultCallback);          
          }
        }
      }
      catch (Exception e)
      {
        AYPLUSLog.logWarning(TAG, "show ad err:"+e.getMessage());
        returnValue = false;
      }
    }
    else
    {
      AYPLUSLog.logWarning(TAG, "can not show ad");
      returnValue = false;
    }

    return returnValue;
  }

  /**
   * Same flow as showAd but with the interstitial id preference and interstitial=true, which the
   * tasks forward to the callback.
   */
  public final boolean showInterstitialAd(Activity activity)
  {
    boolean returnValue = true;
    if (adModule != null)
    {
      try
      {
        this.adRequested = false;
        String chid = AYPLUSUtil.getPref(activity.getApplicationContext(), channelIdKey, notFoundValue);
        if (chid.equalsIgnoreCase(notFoundValue))
        {
          AYPLUSLog.logDebug(TAG,"showAd:11 chanelid:"+channelId);
          loadChannelIdAsync(activity, true, false, defaultCallback);
        }
        else
        {
          channelId = chid;
          String interstitialMobId = AYPLUSUtil.getPref(activity.getApplicationContext(), fullscreenAdMobIdKey, notFoundValue);
          if (interstitialMobId.equalsIgnoreCase(notFoundValue))
          {
            loadChannelInfo(activity, true, defaultCallback);
          }
          else
          {
            this.interstitialAdMobId = interstitialMobId;
            this.adRequested = true;
            adModule.showInterstitialAds(activity, interstitialMobId);
            loadChannelInfo(activity, true, defaultCallback);
          }
        }
      }
      catch (Exception e)
      {
        AYPLUSLog.logWarning(TAG, "show ad err:"+e.getMessage());
        returnValue = false;
      }
    }
    else
    {
      AYPLUSLog.logWarning(TAG, "can not show ad");
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * Returns the module's result only when a channel id is already known. Otherwise it starts a
   * load with a null callback and returns false, and the tasks call this method again once a
   * channel id exists.
   */
  public final boolean showMorePages(Activity activity)
  {
    boolean returnValue = false;
    if (adModule != null)
    {
      if (channelId != null)
      {
        returnValue = adModule.showMorePages(activity, channelId);
      }
      else
      {
        this.loadChannelIdAsync(activity, false, false, null);
      }
    }
    return returnValue;
  }

  private static com.valvalio.ayplus.game.AYPLUSGame createGameModule(Context context)
  {
    AYPLUSLog.logVerbose(TAG,"create game module");
    gameModule = (com.valvalio.ayplus.game.AYPLUSGame) getModuleInstance(context, null, 3); // game module
    return gameModule;
  }
  
  private static com.valvalio.ayplus.social.AYPLUSSocial createSocialModule(Context context)
  {
    AYPLUSLog.logVerbose(TAG, "create social module");
    socialModule = (com.valvalio.ayplus.social.AYPLUSSocial) getModuleInstance(context, null, 0); // social module
    // Reads the current user right after creation, so the module must have been returned non-null.
    currentUser = socialModule.getCurrentUser();
    return socialModule;
  }
  public final com.valvalio.ayplus.social.AYPLUSSocial getSocialInstance()
  {
    return socialModule;
  }

  private static com.valvalio.ayplus.ad.AYPLUSAd createAdModule()
  {
    AYPLUSLog.logVerbose(TAG, "create ad module");
    // The ad and billing modules are created without a context or client id; the vcs module below
    // receives the device id as its client id.
    adModule = (com.valvalio.ayplus.ad.AYPLUSAd) getModuleInstance(null, null, 1); // ad module
    return adModule;
  }

  private static com.valvalio.ayplus.vcs.AYPLUSVcs createVcsModule(Context context)
  {
    AYPLUSLog.logVerbose(TAG,"create vcs module");
    vcsModule = (com.valvalio.ayplus.vcs.AYPLUSVcs) getModuleInstance(context, AYPLUSUtil.getDevId(), 4); // vcs module
    return vcsModule;
  }
  
  /**
   * Set by initBillingModule; clientId and appId are the device and app ids it looks up.
   */
  static com.valvalio.ayplus.billing.BillingResultListener billingListener;
  static  String clientId;
  static  String appId;
  /**
   * billingReady and adRequested are set here and by the dispatchOnce methods;
   * billingInitRequested is set only by initBillingModule.
   */
  boolean billingReady;
  boolean billingInitRequested;
  boolean adRequested;

  // called by the channel callback once it has initialised billing; later callbacks skip it
  final void dispatchOnceBillingInitiated()
  {
    billingReady = true;
  }

  // called by the channel callback once it has requested an ad; later callbacks skip it
  final void dispatchOnceAdRequested()
  {
    adRequested = true;
  }
  /**
   * Does nothing without a billing module. With a stored channel id it initialises billing at
   * once. Otherwise it starts a key-service load with fromCache=true, so ChidLoadTask skips
   * showMorePages, and billing stays not ready until a callback calls
   * dispatchOnceBillingInitiated.
   */
  public final void initBillingModule(Activity activity, com.valvalio.ayplus.billing.BillingResultListener listener)
  {
    if (billingModule != null)
    {
      this.billingInitRequested = true;
      clientId = AYPLUSUtil.getDevId();
      appId = getAppId();
      billingListener = listener;
      String chid = AYPLUSUtil.getPref(activity.getApplicationContext(), channelIdKey, notFoundValue);
      if (chid != null && chid.equalsIgnoreCase(notFoundValue))
      {
        loadChannelIdAsync(activity, false, true, defaultCallback);
      }
      else
      {
        channelId = chid;
        billingModule.initBilling(activity, listener, clientId, appId, channelId);
        billingReady = true;
      }
    }

  }

  private static com.valvalio.ayplus.billing.AYPLUSBilling createBillingModule()
  {
    AYPLUSLog.logVerbose(TAG, "create billing module");
    billingModule = (com.valvalio.ayplus.billing.AYPLUSBilling) getModuleInstance(null, null, 2); // billing module
    return billingModule;
  }

  private static com.valvalio.ayplus.gcm.AYPLUSGcm createGcmModule(Context context, String senderId)
  {
    AYPLUSLog.logVerbose(TAG,"create gcm module");
    gcmModule = AYPLUSGcm.getInstance(context, senderId);
    return gcmModule;
  }
  private String getAppId()
  {
    return AYPLUSUtil.getAppId();
  }

  /**
   * Sets the activity and listener on the module before starting, and returns true once handed
   * over; false means only that no billing module exists.
   */
  public final boolean startBillingTransaction(Activity activity, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      billingModule.setAppActivity(activity);
      billingModule.setAppListener(appListener);
      billingModule.startBillingTransaction(appListener);
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Plain pass-through that returns false when the billing module is absent, and the module's own
   * result otherwise.
   */
  public final boolean getAvailablePaymentOptions(String channelId, String appId, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      returnValue = billingModule.getAvailablePaymentOptions(channelId, appId, appListener);
    }
    return returnValue;
  }  
  
  /**
   * Same pattern as startBillingTransaction, but opens the recharge screen of the billing module.
   */
  public final boolean startaiCoinReCharge(Activity activity, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      billingModule.setAppActivity(activity);
      billingModule.setAppListener(appListener);
      billingModule.showAYDollarsReCharge(activity, appListener);
      returnValue = true;
    }
    return returnValue;
  }
  public final boolean getCountryCode(String productId, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      returnValue = billingModule.getCountryTwoCode(productId, appListener);
    }
    return returnValue;
  }
  
  
  /**
   * Page number and page size are passed through unchanged, without range checks.
   */
  public final boolean getBillingHistory(String channelId, int nPageNum, int nSaleNumPerPage, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      returnValue = billingModule.getPaymentHistoryByModuleID(channelId, nPageNum, nSaleNumPerPage, appListener);
    }
    return returnValue;
  }
  
  public final boolean getAvailableCountsOfConsumableItem(String channelId, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      returnValue = billingModule.payment_unmanagedType_queryDB(channelId, appListener);
    }
    return returnValue;
  }

  /**
   * Uses the app id from AYPLUSUtil rather than the cached appId field, and returns true once the
   * update is handed over, whatever its outcome.
   */
  public final boolean setSpentCountsOfConsumableItem(String channelId, int spentCounts, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    if (billingModule != null)
    {
      String appId = AYPLUSUtil.getAppId();
      billingModule.payment_unmanagedType_updateDB(appId, channelId, spentCounts, appListener);
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Builds one query per item as device id, the static AYPLUS.channelId and the item id joined by
   * "-": device "D", channel "C" and items ["I1","I2"] give "D-C-I1" and "D-C-I2". An empty list
   * returns false before the module is checked.
   */
  public final boolean checkItemIdValidPeriod(ArrayList channelList, com.valvalio.ayplus.billing.BillingResultListener appListener)
  {
    boolean returnValue = false;
    ArrayList<String> queryList = new ArrayList<String>();
    if (channelList.isEmpty() == true)
    {
      return false;
    }
    if (billingModule != null)
    {
      Iterator iter = channelList.iterator();
      while (iter.hasNext())
      {
        // The local channelId shadows the static field, which is why the line below names
        // AYPLUS.channelId explicitly; a non-String element throws ClassCastException.
        String channelId = (String) iter.next();
        String queryStr = AYPLUSUtil.getDevId() + "-" + AYPLUS.channelId + "-" + channelId;
        queryList.add(queryStr);
      }
      returnValue = billingModule.checkItemIdValidPeriod(queryList, appListener);
    }
    return returnValue;
  }
  /**
   * Truncates billingInfoStr to 64 characters and orderIdStr to 25, e.g. a 30-character order id
   * keeps its first 25. Requires both strings and the billing module to be non-null, as none of
   * them is checked before use.
   */
  public final void setBillingParams(String category, String itemIdStr, boolean dbSupport, String helpEmailStr, String billingInfoStr, String orderIdStr)
  {
    
    
    if (billingInfoStr.length() > 64)
    {
      billingInfoStr = billingInfoStr.substring(0, 64);
    }
    if (orderIdStr.length() > 25)
    {
      orderIdStr = orderIdStr.substring(0, 25);
    }
    
    billingModule.setBillingParams(category, itemIdStr, dbSupport, helpEmailStr, billingInfoStr, orderIdStr);
    
  }
  public final com.valvalio.ayplus.billing.AYPLUSBilling getBillingInstance()
  {
    return billingModule;
  }

  /**
   * Exceptions from destroy are logged at info level and swallowed, so the caller sees no failure.
   */
  public final void onGcmDestory()
  {
	  if(gcmModule != null)
	  {
		  try {
			  gcmModule.destroy();
		  } catch (UnsupportedOperationException e) {
				AYPLUSLog.logInfo(TAG, "Device not support GCM.");
				e.getStackTrace();
		  } catch (IllegalStateException ie) {
			  	AYPLUSLog.logInfo(TAG, "Illegal state.");
				ie.getStackTrace();
		  } catch (Exception ex) {
				AYPLUSLog.logInfo(TAG, "Unknow error.");
				ex.getStackTrace();
	  	  }
	  }
  }
  
  static native String getADServerAddress0();

  public final com.valvalio.ayplus.social.AYPLUSPerson getCurrentUser()
  {
    return currentUser;
  }

  private native String getSDKVersion0();
  public final String getVersion()
  {
    if (versionCache == null)
    {
      versionCache = getSDKVersion0();
      if (sandBoxMode == sandBoxOff)
      {
        versionCache = versionCache.toUpperCase();
      }
      else if (sandBoxMode == sandBoxOn)
      {
        versionCache = versionCache.toLowerCase();
      }
      else if (sandBoxMode == sandBoxDefault)
      {
        versionCache = "@" + versionCache;
      }
      else
      {
        AYPLUSLog.logError(TAG, "Sandbox not found");
      }

    }

    return versionCache;
  }

  public final void hideAd(Activity activity)
  {
    if (adModule != null)
    {
      adModule.hideAd(activity);
    }
  }
  
  public static AYPLUS getInstance()
  {
    return instance;
  }
  
  // get AYPLUS instance before using all API below
  public static AYPLUS getInstance(Context context, String appkey)
  {
    AYPLUSLog.logDebug(TAG,"get instance 2: "+instance);
    // A null context is rejected even when the instance already exists.
    if (context == null)
    {
      throw new IllegalArgumentException("no context");
    }
    if (instance == null)
    {
      synchronized (com.valvalio.ayplus.AYPLUS.class)
      {
        if (instance == null)
        {
          // The constructor has already set sandBoxMode from preferences; -1 then falls back to
          // sandBoxDefault. Modules are built in the order social, ad, billing, game, vcs, and gcm
          // only if useGcm was set before this first call.
          instance = new com.valvalio.ayplus.AYPLUS(context, appkey);
          if (sandBoxMode == -1)
          {
            sandBoxMode = sandBoxDefault;
          }
          AYPLUSLog.logDebug(TAG, "AYPLUS Server:"+AYPLUS.getServerAddress0()+ ",  sandBoxMode:"+sandBoxMode);
          com.valvalio.ayplus.AYPLUS.createSocialModule(context);
          AYPLUS.createAdModule();
          AYPLUS.createBillingModule();
          AYPLUS.createGameModule(context);
          AYPLUS.createVcsModule(context);
          if(useGcm)
        	  AYPLUS.createGcmModule(context, senderId);
        }
      }
    }
    else
    {
      // check sandbox
      String sandbox = AYPLUSUtil.getPref(context, com.valvalio.ayplus.AYPLUS.sandboxKey, null);
      // On later calls appkey is ignored and only the stored flag is re-read; a missing or unknown
      // value now leaves sandBoxMode unchanged instead of setting -1.
      if (sandbox != null && sandbox.length() > 0)
      {
        if (sandbox.equalsIgnoreCase("true"))
        {
          sandBoxMode = sandBoxOn; //lowercase format of version string;
        }
        else if (sandbox.equalsIgnoreCase("false"))
        {
          sandBoxMode = sandBoxOff; // uppercase format of version string
        }
        else
        {
          // sandbox string is not available or illegal
          AYPLUSLog.logError(TAG, "cache sandbox mode is illegal");
        }
      }
      else
      {
        AYPLUSLog.logError(TAG, "cache sandbox mode not found");
      }
      AYPLUSLog.logDebug(TAG,"get instance 2: sandBox="+sandbox+";sandBoxMode = "+sandBoxMode);
    }
    return instance;
  }
  
 public static AYPLUS getInstance(Context context, String appkey, boolean bsandbox)
 {
    AYPLUSLog.logDebug(TAG,"get instance 3: "+instance);
    if (context == null)
    {
      throw new IllegalArgumentException("no context");
    }
    if (instance == null)
    {
      synchronized (com.valvalio.ayplus.AYPLUS.class)
      {
        if (instance == null)
        {
          instance = new com.valvalio.ayplus.AYPLUS(context, appkey);
          // The caller's flag overrides whatever the constructor read, and it is stored as "true"
          // or "false" so later two-argument calls pick up the same mode.
          if (bsandbox == true)
          {
            sandBoxMode = sandBoxOn;
          }
          else
          {
            sandBoxMode = sandBoxOff;
          }
          AYPLUSUtil.savePref(context,  com.valvalio.ayplus.AYPLUS.sandboxKey, String.valueOf(bsandbox));
          AYPLUSLog.logDebug(TAG, "AYPLUS Server:"+AYPLUS.getServerAddress0()+ ", sandBoxMode:"+sandBoxMode);
          com.valvalio.ayplus.AYPLUS.createSocialModule(context);
          AYPLUS.createAdModule();
          AYPLUS.createBillingModule();
          AYPLUS.createGameModule(context);
          AYPLUS.createVcsModule(context);
          if(useGcm)
        	  AYPLUS.createGcmModule(context, senderId);
        }
      }
    }
    else
    {
        // check sandbox
        String sandbox = AYPLUSUtil.getPref(context, com.valvalio.ayplus.AYPLUS.sandboxKey, null);
        // Once the instance exists, bsandbox is ignored and the stored flag alone decides the
        // mode.
        if (sandbox != null && sandbox.length() > 0)
        {
          if (sandbox.equalsIgnoreCase("true"))
          {
            sandBoxMode = sandBoxOn; //lowercase format of version string;
          }
          else if (sandbox.equalsIgnoreCase("false"))
          {
            sandBoxMode = sandBoxOff; // uppercase format of version string
          }
          else
          {
            // sandbox string is not available or illegal
            AYPLUSLog.logError(TAG, "cache sandbox mode is illegal");
          }
        }
        else
        {
          AYPLUSLog.logError(TAG, "cache sandbox mode not found");
        }
        AYPLUSLog.logDebug(TAG,"get instance 3: sandBox="+sandbox+";sandBoxMode = "+sandBoxMode);
    }

    return instance;
 }

 /**
  * Reads SenderId, UseGcmFlag and SandBox from the xml resource. A missing SandBox falls back to
  * bsandbox, an unknown value defers to the stored flag through the two-argument overload, and
  * "true" or "false" overrides bsandbox.
  */
 public static AYPLUS getInstance(Context context, String appkey, boolean bsandbox, int propertyId)
 {
    HashMap properties = new HashMap<String, String>();
    loadPropertiesFromXml(context, properties, propertyId);
    senderId = (String)properties.get("SenderId");
    String gcmFlag = (String) properties.get("UseGcmFlag");
    // Boolean.valueOf(String) is true only for "true" in any case, so a missing or other flag
    // disables gcm.
    useGcm = Boolean.valueOf(gcmFlag);
    AYPLUSLog.logInfo(TAG, "senderId =" + senderId);
    AYPLUSLog.logInfo(TAG, "gcmFlag =" + useGcm);

	   
    String sandbox = (String) properties.get("SandBox");
    AYPLUSLog.logInfo(TAG, "sandBox =" + sandbox);
    if(sandbox==null)
    {
    	getInstance(context, appkey, bsandbox);
    }
    else if (!sandbox.equalsIgnoreCase("true") && !sandbox.equalsIgnoreCase("false")) 
    {
    	getInstance(context, appkey);
    }
    else
    {
      getInstance(context, appkey, Boolean.valueOf(sandbox).booleanValue());
    }

    // gcmModule exists only if useGcm was already true when the instance was first created; if the
    // instance existed earlier, registration is skipped.
    if (useGcm && senderId != null && gcmModule != null) {
		try {
			gcmModule.register();

		} catch (UnsupportedOperationException e) {
			AYPLUSLog.logInfo(TAG, "Device not support GCM.");
			e.getStackTrace();
		} catch (IllegalStateException ie) {
			AYPLUSLog.logInfo(TAG, "Illegal state.");
			ie.getStackTrace();
		} catch (Exception ex) {
			AYPLUSLog.logInfo(TAG, "Unknow error.");
			ex.getStackTrace();
		}
	}
	   return instance;
 }

 /**
  * Forces useGcm on before delegating, with the same limit: registration happens only when this
  * call is the one that creates the instance.
  */
 public static AYPLUS getInstance(Context context, String appkey, boolean bsandbox, String gcmSenderId)
 {
    senderId = gcmSenderId;
    useGcm = true;
    getInstance(context, appkey, bsandbox);

    if (senderId != null && gcmModule != null) {
		try {
			gcmModule.register();

		} catch (UnsupportedOperationException e) {
			AYPLUSLog.logInfo(TAG, "Device not support GCM.");
			e.getStackTrace();
		} catch (IllegalStateException ie) {
			AYPLUSLog.logInfo(TAG, "Illegal state.");
			ie.getStackTrace();
		} catch (Exception ex) {
			AYPLUSLog.logInfo(TAG, "Unknow error.");
			ex.getStackTrace();
		}
	}
	   return instance;
 }

 // reads tag/text pairs of an xml resource into properties
 private static void loadPropertiesFromXml(Context context, HashMap properties, int propertyId) {
		XmlResourceParser parser = null;
		// Resources.getXml throws Resources.NotFoundException for an unknown id, and that
		// exception is not caught here.
		parser = context.getResources().getXml(propertyId);
		if (parser != null) {
			try {
				int eventType = parser.getEventType();
				String key = null;
				// Each text node directly after a start tag is stored under that tag's name, e.g.
				// <SenderId>abc</SenderId> gives "SenderId"="abc". The key is cleared after use,
				// so further text before the next start tag is skipped.
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						key = parser.getName();
					} else if (parser.getEventType() == XmlPullParser.TEXT) {
						AYPLUSLog.logDebug(TAG, "Adding property:" + key + "=" + parser.getText());
						
						if (key != null) {
							properties.put(key, parser.getText());
							key = null;
						}
					}
					parser.next();
					eventType = parser.getEventType();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			parser.close();
		}
	}


  /**
   * Only sets the coin view position on the vcs module; without the module it does nothing.
   */
  public final void showVirtualCoins(int x, int y)
  {
    if (vcsModule != null) {
      vcsModule.set_fcoinview_LayoutValues(x, y);
    }
  }


  /**
   * Returns -1 when there is no vcs module; both initVcs overloads discard the result.
   */
  private static int queryVcsFcoinInfo(Activity activity, int gravity, int posCode)
  {
    int ret = -1;
    if (vcsModule != null) {
      String devId = AYPLUSUtil.getDevId();
      String appId = AYPLUSUtil.getAppId();
      ret = vcsModule.AyplusVcs_getFcoinInfo(activity, devId, appId, gravity, posCode);

    } 
    
    return ret;
 
  }


  public final void initVcs(Activity activity, int gravity, int posCode)
  {
    if (vcsModule != null) {
      // Clears any earlier listener so only this query's results go to no listener.
      vcsModule.setVcsListener(null);
      queryVcsFcoinInfo(activity, gravity, posCode);
    }
    
  }
   
  public final void initVcs(Activity activity, int gravity, int posCode, com.valvalio.ayplus.vcs.VcsListener vcsListener)
  {
    AYPLUSLog.logDebug(TAG,"setVcsListneer--->>>>> robin ");
    if (vcsModule != null) {
      vcsModule.setVcsListener(vcsListener);
      queryVcsFcoinInfo(activity, gravity, posCode);
    }
    
  }

  public final void updateVcs(int spentVal, int total)
  {
    if (vcsModule != null) {
      vcsModule.fcoin_usage_updateDB(spentVal, total);
    }
    
  }

  /**
   * Returns AYPLUS_VCS_INIT_INCOMPLETE when the vcs module was never created; otherwise it returns
   * the module's count.
   */
  public final int getAvailableVirtualCoins()
  {
      int ret = com.valvalio.ayplus.vcs.AYPLUSVcsConstant.AYPLUS_VCS_INIT_INCOMPLETE;
      
      if (vcsModule != null) {
          ret = vcsModule.getFcoin(0, true);
      }
      
      return ret;
      
  }


 public final AYPLUSGame getGameInstance() {
    return gameModule;   // This could return null
 }
  
// ==== Social module block ====

  public final void login(Activity activity, com.valvalio.ayplus.social.AYPLUSSocial.LoginData loginData, com.valvalio.ayplus.social.AYPLUSSocialResultListener listener)
  {
    // The social calls throw IllegalArgumentException when the module is missing, whereas the
    // other module wrappers return false or do nothing.
    if (socialModule == null)
    {
      throw(new IllegalArgumentException("social sdk not initialize"));
    }
    socialModule.login(activity, loginData, listener);
  }
  public final void login(Activity activity, com.valvalio.ayplus.social.AYPLUSSocialType loginType, com.valvalio.ayplus.social.AYPLUSSocialResultListener listener)
  {
    
    if (socialModule == null)
    {
      throw(new IllegalArgumentException("social sdk not initialize"));
    }
    socialModule.login(activity, loginType, listener);

  }

  public final void logout(Activity activity, com.valvalio.ayplus.social.AYPLUSSocialResultListener listener)
  {
    if (socialModule == null)
    {
      throw(new IllegalArgumentException("social sdk not initialize"));
    }
    socialModule.logout(activity, listener);
  }
  
  public final void requestUserProfile(Activity activity, com.valvalio.ayplus.social.AYPLUSSocialResultListener listener)
  {
    if (socialModule == null)
    {
      throw(new IllegalArgumentException("social sdk not initialize"));
    }
    socialModule.requestUserProfile(activity, listener);
  }

  public final boolean isSessionValid(Context context)
  {
    // Without a social module the session counts as invalid.
    if (socialModule != null)
    {
      return socialModule.isSessionValid(context);
    }
    else
    {
      return false;
    }
  }
}

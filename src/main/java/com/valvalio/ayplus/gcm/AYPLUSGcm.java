/*
 * Holds the push-messaging setup for the app as a lazily created singleton. getInstance reads the
 * app id and server address through native calls. It stores them, with the sender id and the app's
 * launch intent, in static fields that AYPLUSGcmIntentService, NotificationTask and
 * ServerRegistrar read directly, so those fields are filled only once getInstance first succeeds.
 * register then either asks GCM for a registration id or makes sure the app's server knows the
 * existing one.
 */
package com.valvalio.ayplus.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;

public class AYPLUSGcm
{
  static final String logTag = AYPLUSGcm.class.getName();
  
  private static AYPLUSGcm instance = null;
  Context context = null;
  protected static String appId = null;
  protected static String senderId = "";
  protected static String serverAddress = null;
  protected static Intent mainIntent = null;
  
  private AYPLUSGcm(Context context, String senderId, String appId, String serverAddress)
  {
    this.context = context;
    AYPLUSGcm.senderId = senderId;
    AYPLUSGcm.serverAddress = serverAddress;
    AYPLUSGcm.appId = appId;
    // Intent that notifications open; null when the package has no launch activity, in which case
    // NotificationTask falls back to AYPLUSActivity.
    mainIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
  }
  
  private static native String getAppIdNative(AYPLUS ayplus);
  
  static native String getServerAddress0();
  
  /**
   * Returns null while AYPLUS.getInstance() is null, and later calls reuse the first instance,
   * ignoring their context and senderId.
   */
  public static AYPLUSGcm getInstance(Context context, String senderId)
  {
    AYPLUSLog.logDebug(logTag, "gcm module get instance " + instance);
    if (instance == null) {
      synchronized (AYPLUSGcm.class)
      {
        AYPLUS ayplus = AYPLUS.getInstance();
        // Checked again inside the lock so two threads cannot both create an instance.
        if ((instance == null) && (ayplus != null))
        {
          String appIdValue = getAppIdNative(ayplus);
          String serverAddressValue = getServerAddress0();
          instance = new AYPLUSGcm(context, senderId, appIdValue, serverAddressValue);
        }
      }
    }
    return instance;
  }
  
  public final void register()
  {
    // GCMRegistrar.checkDevice and checkManifest throw when the device or manifest cannot use GCM.
    GCMRegistrar.checkDevice(this.context);
    GCMRegistrar.checkManifest(this.context);
    String regId = GCMRegistrar.getRegistrationId(this.context);
    AYPLUSLog.logInfo(logTag, "regId =" + regId);
    if (regId.equals(""))
    {
      // GCM registers asynchronously and delivers the new id to
      // AYPLUSGcmIntentService.onRegistered.
      GCMRegistrar.register(this.context, senderId);
      AYPLUSLog.logInfo(logTag, "register...");
    }
    else if (GCMRegistrar.isRegisteredOnServer(this.context))
    {
      AYPLUSLog.logInfo(logTag, "register On Server...");
    }
    else
    {
      // The id exists but the server has not confirmed it, so it is posted again on a background
      // thread, since registerWithServer does network work and may sleep between retries.
      Thread thread = new Thread(new ReRegisterTask(this));
      thread.start();
    }
  }
  
  public final void destroy()
  {
    AYPLUSLog.logInfo(logTag, "gcm destroy...");
    GCMRegistrar.onDestroy(this.context);
  }
  
  static
  {
    // Runs when the class loads, before either native method can be called.
    System.loadLibrary("ayplusjni");
  }
}

/*
 * Routes intents received by GCMBroadcastReceiver to the service class named here.
 */
package com.valvalio.ayplus.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class AYPLUSGcmBroadcastReceiver
  extends GCMBroadcastReceiver
{
  protected String getGCMIntentServiceClassName(Context context)
  {
    // Must match AYPLUSGcmIntentService's fully qualified name; renaming or moving that class
    // breaks delivery.
    return "com.valvalio.ayplus.gcm.AYPLUSGcmIntentService";
  }
}

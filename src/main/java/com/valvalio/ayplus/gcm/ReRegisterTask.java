/*
 * Posts the stored registration id to the app server again, off the calling thread, on behalf of
 * AYPLUSGcm.register.
 */
package com.valvalio.ayplus.gcm;

import com.valvalio.ayplus.AYPLUSLog;

final class ReRegisterTask
  implements Runnable
{
  final AYPLUSGcm gcm;
  
  ReRegisterTask(AYPLUSGcm gcm)
  {
    this.gcm = gcm;
  }
  
  public final void run()
  {
    AYPLUSLog.logInfo(AYPLUSGcm.logTag, "reregister...life span expiratin or unregister");
    ServerRegistrar.registerWithServer(this.gcm.context);
  }
}

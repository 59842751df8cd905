/*
 * Handles GCM callbacks for the app. Registration results are recorded through PrefsHelper and
 * sent to the app server through ServerRegistrar. Incoming messages flagged with an "ayhook" extra
 * of "true" become notifications shown by NotificationTask on its own thread. Errors and deleted
 * messages are only logged.
 */
package com.valvalio.ayplus.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.valvalio.ayplus.AYPLUSLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * onMessage stores the payload in fields that NotificationTask copies when it is created, before
 * a second message can overwrite them.
 */
public class AYPLUSGcmIntentService
  extends GCMBaseIntentService
{
  static final String logTag = AYPLUSGcmIntentService.class.getName();
  Context context;
  String title;
  String message;
  String iconUrl;
  int notificationId;
  
  public AYPLUSGcmIntentService()
  {
    // Reads the sender id that AYPLUSGcm.getInstance stores in a static field.
    super(AYPLUSGcm.senderId);
  }
  
  protected String[] getSenderIds(Context context)
  {
    AYPLUSLog.logInfo(logTag, "[get Sender Ids]");
    return super.getSenderIds(context);
  }
  
  protected void onDeletedMessages(Context context, int total)
  {
    AYPLUSLog.logInfo(logTag, "[Deleted Messages]");
    super.onDeletedMessages(context, total);
  }
  
  public void onError(Context context, String errorId)
  {
    AYPLUSLog.logError(logTag, "[Error] errorId =" + errorId);
  }
  
  protected void onMessage(Context messageContext, Intent intent)
  {
    AYPLUSLog.logInfo(logTag, "[Reciever Message]" + intent.getExtras());
    // Other actions delivered here are ignored.
    if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
    {
      this.context = messageContext;
      AYPLUSLog.logInfo(logTag, "data c=" + intent.getExtras());
      // Payload keys: "ayhook" gates the notification, "tle" is the title, "msg" the text and
      // "ico" an icon URL, each null when absent.
      String ayhook = intent.getExtras().getString("ayhook");
      this.title = intent.getExtras().getString("tle");
      this.message = intent.getExtras().getString("msg");
      this.iconUrl = intent.getExtras().getString("ico");
      AYPLUSLog.logInfo(logTag, "ayhook =" + ayhook);
      AYPLUSLog.logInfo(logTag, "tle =" + this.title);
      AYPLUSLog.logInfo(logTag, "msg =" + this.message);
      AYPLUSLog.logInfo(logTag, "ico =" + this.iconUrl);
      // Without ayhook set to "true", in any letter case, the message is logged but shows nothing.
      if ((ayhook != null) && (ayhook.equalsIgnoreCase("true")))
      {
        // the current time of day serves as the notification id
        this.notificationId = -1;
        Date now = new Date();
        // Example: at 14:05:09.123 the pattern gives "140509123", parsed to 140509123; the largest
        // possible value, 235959999, fits in an int. Two messages in the same millisecond of a day
        // share an id, so the second notification replaces the first.
        SimpleDateFormat format = new SimpleDateFormat("HHmmssSSS");
        String timestamp = format.format(now);
        try
        {
          // On a parse failure the id stays -1.
          this.notificationId = Integer.parseInt(timestamp);
        }
        catch (NumberFormatException ignored) {}
        AYPLUSLog.logInfo(logTag, "NOTIFICATION_ID =" + this.notificationId);
        // Built on a separate thread because NotificationTask may download the icon over the
        // network.
        Thread thread = new Thread(new NotificationTask(this));
        thread.start();
      }
    }
  }
  
  protected boolean onRecoverableError(Context context, String errorId)
  {
    AYPLUSLog.logInfo(logTag, "[Recoverable Error] errorId =" + errorId);
    return super.onRecoverableError(context, errorId);
  }
  
  protected void onRegistered(Context context, String registrationId)
  {
    AYPLUSLog.logInfo(logTag, "[registered]id =" + registrationId);
    // Id stored by the previous registration, or null on the first one.
    String oldId = PrefsHelper.getPref(context, "REGISTER_ID");
    if (oldId == null)
    {
      PrefsHelper.putPref(context, "REGISTER_ID", registrationId);
    }
    else
    {
      PrefsHelper.putPref(context, "REGISTER_ID", registrationId);
      // Keeps the replaced id so buildRegisterJson can send it as oldRegId next to the new one.
      PrefsHelper.putPref(context, "OLD_REGISTER_ID", oldId);
    }
    // Runs synchronously here, including any sleeps between retries.
    ServerRegistrar.registerWithServer(context);
  }
  
  protected void onUnregistered(Context context, String registrationId)
  {
    AYPLUSLog.logInfo(logTag, "[unregister] id =" + registrationId);
    // One attempt; a failure is only logged.
    ServerRegistrar.unregisterFromServer(context, registrationId);
  }
}

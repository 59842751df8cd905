/*
 * Builds and posts one notification for a GCM message. run picks the intent to open and tries to
 * replace the default logo with an icon downloaded from the message's URL. It then posts the
 * notification under the message's id, with the message as both short and expanded text. The
 * context is read from the service when run, not copied.
 */
package com.valvalio.ayplus.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.AYPLUSLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows a notification built from the service's fields. The message's title, text, icon and id are
 * taken when the task is created, so a later message cannot overwrite them.
 */
final class NotificationTask
  implements Runnable
{
  final AYPLUSGcmIntentService service;
  final String title;
  final String message;
  final String iconUrl;
  final int notificationId;
  
  NotificationTask(AYPLUSGcmIntentService service)
  {
    this.service = service;
    this.title = service.title;
    this.message = service.message;
    this.iconUrl = service.iconUrl;
    this.notificationId = service.notificationId;
  }
  
  public final void run()
  {
    NotificationManager notificationManager = (NotificationManager)this.service.context.getSystemService(Context.NOTIFICATION_SERVICE);
    PendingIntent pendingIntent = null;
    AYPLUSLog.logInfo(AYPLUSGcmIntentService.logTag, "mainIntent =" + AYPLUSGcm.mainIntent);
    // Tapping the notification opens the app's launch activity, or AYPLUSActivity when none was
    // found.
    if (AYPLUSGcm.mainIntent != null) {
      pendingIntent = PendingIntent.getActivity(this.service.context, 0, AYPLUSGcm.mainIntent, 0);
    } else {
      pendingIntent = PendingIntent.getActivity(this.service.context, 0, new Intent(this.service.context, AYPLUSActivity.class), 0);
    }
    Bitmap icon = BitmapFactory.decodeResource(this.service.context.getResources(), R.drawable.ayplus_logo);
    // The download gets 300 ms to connect and 200 ms per read; any failure or undecodable image
    // leaves the default logo as the large icon.
    if (this.iconUrl != null) {
      try
      {
        URL url = new URL(this.iconUrl);
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(300);
        connection.setReadTimeout(200);
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        Bitmap downloaded = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        if (downloaded != null) {
          icon = downloaded;
        }
      }
      catch (Exception e)
      {
        AYPLUSLog.logInfo(AYPLUSGcmIntentService.logTag, "can not find icon." + e.toString());
      }
    }
    AYPLUSLog.logInfo(AYPLUSGcmIntentService.logTag, "icon =" + icon);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service.context).setLargeIcon(icon).setSmallIcon(R.drawable.ayplus_logo).setContentTitle(this.title).setStyle(new NotificationCompat.BigTextStyle().bigText(this.message)).setContentText(this.message);
    builder.setContentIntent(pendingIntent);
    // The notification is removed once tapped.
    builder.setAutoCancel(true);
    // A notification already posted under the same id is replaced.
    notificationManager.notify(this.notificationId, builder.build());
  }
}

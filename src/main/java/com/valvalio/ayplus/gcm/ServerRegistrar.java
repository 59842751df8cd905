/*
 * Sends the device's GCM registration ids to the app's server as JSON POST requests.
 * registerWithServer posts the current id and, when one was replaced, the old id, with up to three
 * attempts, then marks the device as registered on the server in GCMRegistrar.
 * unregisterFromServer posts the given id once and clears that mark. Both read the server address
 * and app id from AYPLUSGcm's static fields and skip the request while these are null. postJson
 * does the HTTP work and reports failure as an IOException.
 */
package com.valvalio.ayplus.gcm;

import android.content.Context;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.valvalio.ayplus.AYPLUSLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerRegistrar
{
  private static final String logTag = ServerRegistrar.class.getName();
  private static final Random random = new Random();
  
  private static JSONObject buildUnregisterJson(String regId)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("regId", regId);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      AYPLUSLog.logError(logTag, "[writeUnRegisterId] Fail!");
    }
    AYPLUSLog.logDebug(logTag, "[writeUnRegisterId]json:" + json.toString());
    return json;
  }
  
  static void registerWithServer(Context context)
  {
    // Built before the null checks, so it may contain the text "null"; in that case it is only
    // logged.
    String serverUrl = AYPLUSGcm.serverAddress + "/social/rest/notification/gcm/register/" + AYPLUSGcm.appId;
    AYPLUSLog.logInfo(logTag, "[register]serverUrl =" + serverUrl);
    int maxAttempts = 3;
    // retry with a randomized, doubling back-off
    long backoff = 2000L + random.nextInt(1000);
    int attempt = 1;
    while (attempt <= maxAttempts)
    {
      AYPLUSLog.logDebug(logTag, "Attempt #" + attempt + " to register");
      try
      {
        // Without an address or app id the loop returns at once, posting nothing and leaving the
        // registered flag unchanged.
        if ((AYPLUSGcm.serverAddress != null) && (AYPLUSGcm.appId != null))
        {
          JSONObject json = buildRegisterJson(context);
          postJson(serverUrl, json);
          // Reached only when postJson did not throw, which includes a 400 reply.
          GCMRegistrar.setRegisteredOnServer(context, true);
        }
        return;
      }
      catch (IOException e)
      {
        // Only IOException is retried; an IllegalArgumentException from a malformed URL propagates
        // to the caller.
        AYPLUSLog.logError(logTag, "Failed to register on attempt " + attempt + ":" + e);
        if (attempt == maxAttempts) {
          return;
        }
        try
        {
          AYPLUSLog.logDebug(logTag, "Sleeping for " + backoff + " ms before retry");
          Thread.sleep(backoff);
          backoff *= 2L;
        }
        catch (InterruptedException interrupted)
        {
          AYPLUSLog.logDebug(logTag, "Thread interrupted: abort remaining retries!");
          // Restores the interrupt flag for the caller and gives up the remaining attempts.
          Thread.currentThread().interrupt();
          return;
        }
      }
      attempt++;
    }
  }
  
  /**
   * Single attempt; on an IOException the failure is logged and the server flag is left as it was.
   */
  static void unregisterFromServer(Context context, String regId)
  {
    AYPLUSLog.logInfo(logTag, "unregistering device (regId = " + regId + ")");
    String serverUrl = AYPLUSGcm.serverAddress + "/social/rest/notification/gcm/unregister";
    AYPLUSLog.logInfo(logTag, "[unregister]serverUrl =" + serverUrl);
    try
    {
      if (AYPLUSGcm.serverAddress != null)
      {
        JSONObject json = buildUnregisterJson(regId);
        postJson(serverUrl, json);
        GCMRegistrar.setRegisteredOnServer(context, false);
      }
      return;
    }
    catch (IOException e)
    {
      AYPLUSLog.logError(logTag, "Failed to unregister:" + e);
    }
  }
  
  /**
   * Throws IllegalArgumentException for a malformed URL, and IOException for network errors or any
   * reply other than 200 or 400.
   */
  private static void postJson(String serverUrl, JSONObject json)
    throws IOException
  {
    URL url;
    try
    {
      url = new URL(serverUrl);
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException("invalid url: " + serverUrl);
    }
    String body = json.toString();
    // Encoded once so the fixed streaming length below matches the bytes written.
    byte[] bytes = body.getBytes("UTF-8");
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection)url.openConnection();
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      // Sends the body with a known Content-Length instead of buffering or chunking it.
      connection.setFixedLengthStreamingMode(bytes.length);
      // Applies on API levels above HONEYCOMB_MR2 (13), asking the server to close the connection
      // after the reply.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
        connection.setRequestProperty("Connection", "close");
      }
      connection.setRequestMethod("POST");
      // Only the connect timeout is set; reads use the connection's default.
      connection.setConnectTimeout(3000);
      connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
      connection.setRequestProperty("Accept", "application/json");
      
      connection.connect();
      OutputStream outputStream = connection.getOutputStream();
      outputStream.write(bytes);
      outputStream.flush();
      outputStream.close();
      int responseCode = connection.getResponseCode();
      String responseMessage = connection.getResponseMessage();
      AYPLUSLog.logInfo(logTag, "[status] rsp =" + responseCode);
      AYPLUSLog.logInfo(logTag, "[message] rsp =" + responseMessage);
      if (responseCode == HttpURLConnection.HTTP_OK) {
        AYPLUSLog.logInfo(logTag, "[Http] Success!");
      } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
        AYPLUSLog.logInfo(logTag, "[Http] bad request, maybe registerId exist!");
      } else {
        throw new IOException("Post failed with error code " + responseCode);
      }
    }
    finally
    {
      // Runs on both success and failure, releasing the connection.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
  
  /**
   * Puts the current id under "regId" and, after an id change recorded by onRegistered, the
   * previous one under "oldRegId".
   */
  private static JSONObject buildRegisterJson(Context context)
  {
    JSONObject json = new JSONObject();
    try
    {
      String oldRegId = PrefsHelper.getPref(context, "OLD_REGISTER_ID");
      String regId = PrefsHelper.getPref(context, "REGISTER_ID");
      if (oldRegId == null)
      {
        json.put("regId", regId);
      }
      else
      {
        json.put("regId", regId);
        json.put("oldRegId", oldRegId);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      AYPLUSLog.logError(logTag, "[writeRegisterId] Fail!");
    }
    AYPLUSLog.logDebug(logTag, "[writeRegisterId]json:" + json.toString());
    return json;
  }
}

/*
 * Sends fcoin balance (FcoinBalance) and history (FcoinHistory) records to a REST server whose
 * base address comes from the native AYPLUSVcs.getServerAddress0. insert, update and delete set
 * the operation, build the JSON body and URL in buildPayload, then call sendRequest with POST, PUT
 * or DELETE. select builds its own GET URL, reads the body under a watchdog timer and copies
 * balance fields back into the given FcoinBalance. The URL passes through the static requestUrl,
 * which is written just before each request opens. A request counts as successful when the
 * response text is not "ERROR".
 */
package com.valvalio.ayplus.vcs;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.valvalio.ayplus.AYPLUSLog;

class RemoteFcoinClient { 
	
	/**
	 * Watchdog for select: when the timer fires, it logs and disconnects the connection it was
	 * given, cutting short a connect or read that has stalled.
	 */
	private final class TimeoutTask extends TimerTask {
		private HttpURLConnection connection;

		public TimeoutTask(HttpURLConnection connection) {
			this.connection = connection;
		}

		@Override
		public final void run() {
			AYPLUSLog.logWarning(TAG, "Timed out while connecting");
			connection.disconnect();
		}
	}

	private static String TAG = RemoteFcoinClient.class.getName();

	private final String OP_SELECT = "select";
	
	private final String OP_INSERT = "insert";
	private final String OP_UPDATE = "update";
	private final String OP_DELETE = "delete";
	
	private final String SEPARATOR = "\\|";
	
	private final int HTTP_OK = 200;
	private final int HTTP_NOT_FOUND = 404;
	private final int HTTP_BAD_REQUEST = 400;
	
	/**
	 * Read once when the class loads, through the native method declared in AYPLUSVcs.
	 */
	private static final String SERVER_BASE_URL = AYPLUSVcs.getServerAddress0();
	
	/**
	 * Written by buildPayload or select just before the request is opened; being static, every
	 * instance sees the latest value.
	 */
	private static String requestUrl = null;
	
	private static String FCOIN_PATH = "/social/rest/fcoin/";
	private static String FCOIN_HISTORY_PATH = "/social/rest/fcoin/history/";
	
	private String dbName = null;
	private String operation = null;
	private String tableName = null;
	
	/**
	 * 20 000 ms to connect and 10 000 ms to read; select also uses the 20 s value for its
	 * watchdog.
	 */
	static private int CONNECT_TIMEOUT = 1000 * 20;
	static private int READ_TIMEOUT = 1000 * 10;
	
	RemoteFcoinClient(String dbName) {
		this.dbName=dbName;
	}
	
	/**
	 * Maps FcoinHistory to "fcoinhistory" and FcoinBalance to "fcoininfo"; any other class gives
	 * null, and each operation then logs and returns without sending a request.
	 */
	private static String tableNameFor(Class inClass) {
		String tableName= null;
		if (inClass == FcoinHistory.class) {
			tableName = "fcoinhistory";
		} else if (inClass == FcoinBalance.class) {
			tableName = "fcoininfo";
		}
		return tableName;
	}
	
	/**
	 * Sets requestUrl and builds the JSON body for the current operation, so operation must be
	 * assigned first. Balance URLs are FCOIN_PATH followed by the encoded user id; history URLs
	 * add "?shared=true" only when the app id is "AyShare", and "?shared=false" otherwise. Any
	 * operation other than insert, delete or update leaves the body empty. On a JSONException, the
	 * fields added so far are returned.
	 */
	private JSONObject buildPayload(Class inClass, Object instance) {
		JSONObject jsonPayload = new JSONObject();
		try {
			if (inClass == FcoinBalance.class) {
				// fcoin balance
				FcoinBalance fcoinInfo=(FcoinBalance)instance;
				String encodedUserId = null;
				try {
					// URLEncoder turns "a b@c" into "a+b%40c", so the user id can sit in one path
					// segment.
					encodedUserId = java.net.URLEncoder.encode(fcoinInfo.getUserId(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				requestUrl = SERVER_BASE_URL + FCOIN_PATH + encodedUserId;
				if (operation.equalsIgnoreCase(OP_INSERT)) {
					jsonPayload.put("dev_id", fcoinInfo.getDevId());
					jsonPayload.put("app_id", fcoinInfo.getAppId());
					jsonPayload.put("fcoin", fcoinInfo.getFcoin());
				}else if (operation.equalsIgnoreCase(OP_DELETE)) {
					jsonPayload.put("dev_id", fcoinInfo.getDevId());
					jsonPayload.put("app_id", fcoinInfo.getAppId());
					
				}else if (operation.equalsIgnoreCase(OP_UPDATE)) {
					jsonPayload.put("dev_id", fcoinInfo.getDevId());
					jsonPayload.put("app_id", fcoinInfo.getAppId());
					jsonPayload.put("fcoin", fcoinInfo.getFcoin());
					
				}
			} else if (inClass == FcoinHistory.class) {
				// fcoin history
				FcoinHistory fcoinHistory=(FcoinHistory)instance;
				String encodedUserId = null;
				try {
					encodedUserId = java.net.URLEncoder.encode(fcoinHistory.getUserId(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(fcoinHistory.getAppId().equals("AyShare")){
					requestUrl = SERVER_BASE_URL + FCOIN_PATH + encodedUserId + "?shared=true";
				}else{
					requestUrl = SERVER_BASE_URL + FCOIN_PATH + encodedUserId + "?shared=false";
				}
				
				if (operation.equalsIgnoreCase(OP_INSERT)) {
					jsonPayload.put("dev_id", fcoinHistory.getDevId());
					jsonPayload.put("app_id", fcoinHistory.getAppId());
					jsonPayload.put("moduleid", fcoinHistory.getModuleId());
					jsonPayload.put("nofcoins", fcoinHistory.getNoFcoins());
					jsonPayload.put("timestamp", fcoinHistory.getTimestamp());
				}else if (operation.equalsIgnoreCase(OP_DELETE)) {
					jsonPayload.put("dev_id", fcoinHistory.getDevId());
					jsonPayload.put("app_id", fcoinHistory.getAppId());
				}else if (operation.equalsIgnoreCase(OP_UPDATE)) {
					jsonPayload.put("dev_id", fcoinHistory.getDevId());
					jsonPayload.put("app_id", fcoinHistory.getAppId());
					jsonPayload.put("moduleid", fcoinHistory.getModuleId());
					jsonPayload.put("nofcoins", fcoinHistory.getNoFcoins());
					jsonPayload.put("timestamp", fcoinHistory.getTimestamp());
				}
			}
		} 
        catch (JSONException ex) {
        	AYPLUSLog.logError(TAG, "PrepareJsonobj JSONException");
        }
		return jsonPayload;
	}
	
	/**
	 * Opens the connection, writes the JSON body (or nothing when it is null) and returns the
	 * UTF-8 response text on HTTP 200. Any other status throws an IOException that the catch below
	 * logs, so the caller gets "ERROR". Only a failure in openConnection, which runs before the
	 * try, reaches the caller.
	 */
	private static String sendRequest(URL url, JSONObject jsonPayload, String requestType) throws IOException {
		String responseData = "ERROR";
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {		
			conn.setRequestMethod(requestType);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("content-type", "application/json; charset=utf-8");
			conn.setRequestProperty("Accept", "application/json");

			// The body is written and closed before getResponseCode, which sends the request and
			// waits for the status.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			if (jsonPayload != null) {
				wr.write(jsonPayload.toString());
			}
			wr.flush();
			wr.close();
			
			int HttpResult = conn.getResponseCode();
			if (HttpResult != HttpURLConnection.HTTP_OK) {
				if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
					throw new IOException("HTTP_BAD_REQUEST");
				} else if (HttpResult == HttpURLConnection.HTTP_NOT_FOUND) {	
					AYPLUSLog.logError(TAG, " Requesting Server is Down  ");
					throw new IOException("HTTP_NOT_FUOND");
				} else {
					throw new IOException("HTTP_ERROR");
				}
			} else {
				InputStream in = conn.getInputStream();
				DataInputStream is = new DataInputStream(in);
				ByteArrayOutputStream out1 = new ByteArrayOutputStream();
				int b = 0;
				// Reads one byte at a time until end of stream and buffers the whole body before
				// decoding, so multi-byte UTF-8 characters are not split.
				while ((b = is.read()) != -1) {
					out1.write(b);
				}
				byte[] data = out1.toByteArray();
				out1.close();
				is.close();
				responseData = new String(data, "UTF-8");
				conn.disconnect();
			}
		}  catch (SocketTimeoutException socketTimeoutException) {
			AYPLUSLog.logError(TAG,"createHttpURLConnection" + " "+"SocketTimeoutException");
		}
		catch (IOException ioException) {
			AYPLUSLog.logError(TAG,"IOException" + " ");
		
		} catch (Exception exception) {
			AYPLUSLog.logError(TAG,"HttpURLConnection Exception");
		}
		finally{
			conn.disconnect();
		}
		return responseData;
	}
	
	/**
	 * Returns true when sendRequest produced any text other than "ERROR". An unknown class, a
	 * malformed URL or a failed POST all give false.
	 */
	final boolean insert(Class inClass, Object instance) {
		boolean status = false;
		operation = OP_INSERT;
		tableName = tableNameFor(inClass);
		if (tableName == null) {
			Log.e(TAG, "CAN'T GET TABLE NAME!!");
			return status;
		}
		
		JSONObject jsonPayload = buildPayload(inClass, instance); //Sending json object for posting the messages
		String responseData = "ERROR";
		try {
			URL url = new URL(requestUrl);
			responseData=sendRequest(url, jsonPayload, "POST");
		} catch (MalformedURLException e) {
			AYPLUSLog.logError(TAG,"malformed url" + " "+"Exception:");
		} catch (IOException e) {
			AYPLUSLog.logError(TAG,"Open connection" + " "+"IOException:");	
		}
		if (!responseData.equalsIgnoreCase("ERROR")) 
			status = true;
		return status;
	}

	/**
	 * Sends a PUT with the same fields as insert and discards the response; failures are only
	 * printed.
	 */
	final void update(Class inClass, Object instance) {
		operation = OP_UPDATE;
		tableName = tableNameFor(inClass);
		if (tableName == null) {
			Log.e(TAG, "CAN'T GET TABLE NAME!!");
			return;
		}
		
		JSONObject jsonPayload = buildPayload(inClass, instance); //Sending json object for posting the messages
		try {
			URL url = new URL(requestUrl);
			sendRequest(url, jsonPayload, "PUT");
			
		} catch (MalformedURLException e) {
	       e.printStackTrace(); 
		} catch (IOException e) {
	       e.printStackTrace();
		}
	}

	/**
	 * Sends a DELETE with dev_id and app_id in the body; the outcome is not reported to the
	 * caller.
	 */
	final void delete(Class inClass, Object instance) {
		operation = OP_DELETE;
		tableName = tableNameFor(inClass);
		if (tableName == null) {
			Log.e(TAG, "CAN'T GET TABLE NAME!!");
			return;
		}
		
		JSONObject jsonPayload = buildPayload(inClass, instance); //Sending json object for posting the messages
		try {
			URL url = new URL(requestUrl);
			sendRequest(url, jsonPayload, "DELETE");
			
		} catch (MalformedURLException e) {
	       e.printStackTrace(); 
		} catch (IOException e) {
	       e.printStackTrace();
		}
	}
	
	/**
	 * GETs the record and returns true when a response body parses as JSON; for FcoinBalance it
	 * also fills in the fields from the response. A 404 gives false without an exception. A 400 or
	 * any other non-200 code throws into the IOException handler, which also ends in false.
	 */
	final boolean select(Class inClass, Object instance) {
		operation = OP_SELECT;
		boolean status = false; 
		tableName = tableNameFor(inClass);
		if (tableName == null) {
			Log.e(TAG, "CAN'T GET TABLE NAME!!");
			return status;
		}
		
		if (inClass == FcoinHistory.class) {
			FcoinHistory fcoinHistory=(FcoinHistory)instance;
			String encodedUserId = null;
			try {
				encodedUserId = java.net.URLEncoder.encode(fcoinHistory.getUserId(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// History path is FCOIN_HISTORY_PATH/<encoded user>/<dev id>/<app id>; the dev and app
			// ids are appended as they are.
			requestUrl = SERVER_BASE_URL + FCOIN_HISTORY_PATH + encodedUserId + "/" + fcoinHistory.getDevId()+"/"+fcoinHistory.getAppId();
		} else if (inClass == FcoinBalance.class) {
			FcoinBalance fcoinInfo=(FcoinBalance)instance;
			String encodedUserId = null;
			try {
				encodedUserId = java.net.URLEncoder.encode(fcoinInfo.getUserId(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Only app id "AyShare" adds shared=true. For example, user "u1", device "d" and app
			// "AyShare" give the base address + "/social/rest/fcoin/u1/d/AyShare?shared=true".
			if(fcoinInfo.getAppId().equals("AyShare")){
				requestUrl = SERVER_BASE_URL + FCOIN_PATH + encodedUserId+ "/" + fcoinInfo.getDevId()+"/"+fcoinInfo.getAppId()+"?shared=true";
			}else{
				requestUrl = SERVER_BASE_URL + FCOIN_PATH + encodedUserId+ "/" + fcoinInfo.getDevId()+"/"+fcoinInfo.getAppId()+"?shared=false";
			}
		}
		Timer timer = new Timer();
		String responseData = "ERROR";
		HttpURLConnection conn = null;
		try {
			AYPLUSLog.logDebug(TAG, "url:" + requestUrl);
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection)url.openConnection();
			// Armed before connecting: if getResponseCode has not returned within 20 s,
			// TimeoutTask disconnects. The timer is cancelled as soon as a status code arrives.
			timer.schedule(new TimeoutTask(conn), CONNECT_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int httpResponseCode = conn.getResponseCode();
			AYPLUSLog.logDebug(TAG,"http response code=" + httpResponseCode);
			timer.cancel();
			if (httpResponseCode!=HTTP_OK) {
				if (httpResponseCode==HTTP_BAD_REQUEST) {
					timer.cancel();
					timer.purge();
					throw new IOException("HTTP_BAD_REQUEST");

				} else if (httpResponseCode!=HTTP_NOT_FOUND) {	
					timer.cancel();
					timer.purge();
					throw new IOException("HTTP_ERROR");
				}else{
					timer.cancel();
					timer.purge();
					responseData = "ERROR";
				}
			} else {
				InputStream in = conn.getInputStream();
				DataInputStream is = new DataInputStream(in);
				ByteArrayOutputStream out1 = new ByteArrayOutputStream();
				int b = 0;
		
				// restart the watchdog after every byte read
				while ((b = is.read()) != -1) {
					out1.write(b);
					// A cancelled Timer cannot be scheduled again, so a new one is made after each
					// byte. The body may take any total time, provided no single byte takes over
					// 20 s.
					timer.cancel();
					timer.purge();
					timer = new Timer();
					timer.schedule( new TimeoutTask(conn), CONNECT_TIMEOUT);
				}
				timer.cancel();
				timer.purge();
				byte[] data = out1.toByteArray();
				out1.close();
				is.close();
				responseData = new String(data, "UTF-8");
				conn.disconnect();
			}
		} catch (MalformedURLException inMalformedURLException) {
			AYPLUSLog.logError(TAG,"MalformedURLException" + " ");
		}
		
		catch (IOException ioException) {
			AYPLUSLog.logError(TAG,"IOException" + " ");
			
		} catch (Exception exception) {
			AYPLUSLog.logError(TAG,"Exception::"+exception);
		}
		finally {
			timer.cancel();
			conn.disconnect();
		}
		// Only a body other than "ERROR" is parsed; a 404 or any caught failure leaves status
		// false.
		if (!responseData.equalsIgnoreCase("ERROR"))
			status = getResultFromJsonObject(inClass, responseData, instance);
		return status;
	}

	/**
	 * For FcoinBalance, copies dev_id, app_id and fcoin from the "entry" object into instance. Any
	 * valid JSON returns true, even without "entry", and FcoinHistory reads no fields. Malformed
	 * JSON, or a key missing inside "entry", returns false, and fields set before the missing key
	 * stay set.
	 */
	private boolean getResultFromJsonObject(Class inClass, String jsonObjectString, Object instance) {
		boolean status = false;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonObjectString);
			if (inClass == FcoinBalance.class) {
				JSONObject json = (JSONObject) jsonObject .opt("entry");
				if (json != null) {
					FcoinBalance fcoinInfo=(FcoinBalance)instance;
					fcoinInfo.setDevId(json.getString("dev_id"));
					fcoinInfo.setAppId(json.getString("app_id"));
					fcoinInfo.setFcoin(json.getInt("fcoin"));
				}
			}
			status = true;
		} catch (JSONException e) {
		}
		return status;
	}	
	
}

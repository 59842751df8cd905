/*
 * Parses JSON replies from a server and posts requests to it over HTTP, all through static methods
 * with no shared state. Each parser reads the reply's "entry" member. getJsonValue turns it into a
 * delimited or raw string chosen by a mode command, getEntryInt reads it as an int, and
 * parseEntryList flattens it into a list the caller supplies. postRequest posts a UTF-8 body and
 * returns the reply body as text. Parse failures are logged and become null or 0 rather than being
 * thrown.
 */
package com.valvalio.ayplus.billing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valvalio.ayplus.AYPLUSLog;

public class BillingJsonHttp {
	final static String logTag = BillingJsonHttp.class.getName(); 
	private final String delimiterPattern = "\\|";
    
    public BillingJsonHttp() {
    	
    }

    /**
     * The mode is compared without regard to case. IABQY01 joins the entry array with "|" and
     * IABQY03 joins it with ":", so entry ["a","b","c"] gives "a|b|c" or "a:b:c". The other listed
     * modes return the entry text as it is. An entry of "{}" gives null; for IABQY03 this happens
     * because "{}" fails to parse as an array. Unknown modes and caught exceptions also give null.
     * A null modeCmd throws NullPointerException, because the mode test sits outside the try
     * blocks.
     */
    static public String getJsonValue(String jsonResponseStr, String modeCmd) {
    	if (modeCmd.equalsIgnoreCase("IABQY01")) {
    		try {
    			JSONObject jsonObject = new JSONObject(jsonResponseStr);
    			if (! jsonObject.getString("entry").equalsIgnoreCase("{}")) {
	    			JSONArray jsonArray = new JSONArray(jsonObject.getString("entry"));
	    			AYPLUSLog.logDebug(logTag, "Inside getJsonValue, length = " + jsonArray.length());
	    			// An empty entry array yields an empty string, not null, because the loop
	    			// never runs.
	    			String retStr = "";
	    			for (int index = 0; index < jsonArray.length(); index++) {
	    				retStr += jsonArray.getString(index);
	    				if (index != (jsonArray.length() - 1) ) {
	    					retStr += "|";
	    				}
	    			}
	    			return retStr;
    			} else {
    				return null;
    			}
    		} catch (Exception e) {
    			// There is no return here, so control falls through to the final return null.
    			AYPLUSLog.logError(logTag, "Exception in getJasonValue. " + "IABQY01");
    		}
    	} else if (modeCmd.equalsIgnoreCase("IABQY03")) {
    		try {
    			JSONObject jsonObject = new JSONObject(jsonResponseStr);
    			JSONArray jsonArray = new JSONArray(jsonObject.getString("entry"));
    			AYPLUSLog.logDebug(logTag, "IABQY03, Inside getJsonValue, length = " + jsonArray.length());
    			String retStr = "";
    			for (int index = 0; index < jsonArray.length(); index++) {
    				retStr += jsonArray.getString(index);
    				if (index != (jsonArray.length() - 1) ) {
    					retStr += ":";
    				}
    			}
    			return retStr;
    		} catch (Exception e) {
    			AYPLUSLog.logError(logTag, "Exception in getJasonValue. " + "IABQY03");
    		}    		
    	} else if (modeCmd.equalsIgnoreCase("PAYQY03") || modeCmd.equalsIgnoreCase("IABQY02") 
    			   || modeCmd.equalsIgnoreCase("CPQY01") || modeCmd.equalsIgnoreCase("AYDOLLARS01")
    			   || modeCmd.equalsIgnoreCase("AYDOLLARS02") || modeCmd.equalsIgnoreCase("AYDOLLARS04")
    			   || modeCmd.equalsIgnoreCase("COUNTRY2CODE")) {
    		try {
    			JSONObject jsonObject = new JSONObject(jsonResponseStr);
    			String retStr = jsonObject.getString("entry");
    			if (retStr.equalsIgnoreCase("{}")) {
    				retStr = null;
    			}
    			return retStr;
    		} catch (Exception e) {
    			AYPLUSLog.logDebug(logTag, "Exception in getJasonValue. " + "PAYQY03");
    		}
    	}
    	return null;
    }

	
	/**
	 * Returns 0 both when entry really is 0 and when the reply is unparsable or has no integer
	 * entry, so a caller cannot tell these cases apart.
	 */
	static public int getEntryInt(String jsonResponseStr) {
		int ret = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponseStr);
			ret = jsonObject.getInt("entry");
		} catch (Exception e) {
			AYPLUSLog.logError(logTag, "Exception in getJasonValue.");
		}
		return ret;
	}
	
	/**
	 * Expects entry to be an array of arrays whose elements alternate key and value. Each key, at
	 * an even position, is cut down, and then keys and values are appended in order to the given
	 * list, which is also the list returned. For example, [["a-b-c","5"]] appends "c" and then
	 * "5". Returns null for null input or a JSON error, but anything added before the error stays
	 * in the list. A key with fewer than three parts throws ArrayIndexOutOfBoundsException, which
	 * is not caught here.
	 */
	static public ArrayList parseEntryList(ArrayList list, String jsonResponseStr) {
		if (jsonResponseStr == null) {
			return null;
		}

		try {
        	AYPLUSLog.logDebug(logTag, "jsonStr = " + jsonResponseStr);
            
            JSONObject jsonObject = new JSONObject(jsonResponseStr);
            
            AYPLUSLog.logDebug(logTag, "Get the number of keys(entry) = " + jsonObject.length());
            AYPLUSLog.logDebug(logTag, "Get entry String = " + jsonObject.getString("entry"));

            JSONArray jsonArray = new JSONArray(jsonObject.getString("entry"));
            AYPLUSLog.logDebug(logTag, "jsonArray.length() = " + jsonArray.length());    
            
            for (int k = 0; k < jsonArray.length(); k++) {
            	JSONArray jarray = jsonArray.getJSONArray(k);
            	AYPLUSLog.logDebug(logTag, "jarray.size = " + jarray.length());
            	
            	for (int m = 0; m < jarray.length(); m++) {
            		String content = jarray.getString(m);
            		
	                if (m%2 == 0) 	{
	                	// key: keep only the third '-' separated part
	                	String[] tempArray = content.split("-", -1);
	                	content = tempArray[2];
	                }
	                
	                list.add(content);
            	}
            }
            return list;
            
        } catch (JSONException ex) {
        	AYPLUSLog.logError(logTag, "JSON Parse Error");
        }		
		
        return null;
	}

	/**
	 * Returns the body of a 200 reply, decoded as UTF-8. A malformed URL, null post data or any
	 * other response code gives null. Connection and read failures, including either 15-second
	 * timeout, surface as IOException.
	 */
	static public String postRequest(String urlString, String requestMethod, String postDataStr) throws IOException {

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException ex) {
        	ex.printStackTrace();
            return null;
        }

        if (requestMethod == "POST") {
            if (postDataStr == null) {
            	AYPLUSLog.logDebug(logTag, "create http post connection failed. null data. " + url + ", " + postDataStr);
            	return null;
            }

            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
            byte[] xmlrequest = null;
            
            AYPLUSLog.logDebug(logTag, "post_data = " + postDataStr);
            
            xmlrequest = postDataStr.getBytes("UTF-8");
            
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
            conn.setRequestProperty("Accept", "application/xml");

            // The declared length is the UTF-8 byte count, not the character count, so non-ASCII
            // data matches what is actually written.
            conn.setFixedLengthStreamingMode(xmlrequest.length);

            conn.connect();

            OutputStream os = conn.getOutputStream();
            os.write(xmlrequest);
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();
            AYPLUSLog.logDebug(logTag, "http response code=" + responseCode);            

            String responseBody = null;

            String responseMessage = conn.getResponseMessage();
            AYPLUSLog.logDebug(logTag, "http response message=" + responseMessage);

            // Any code other than 200 returns null without reading an error body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();

                int ch;
                
                DataInputStream di = new DataInputStream(in);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The body is collected one byte at a time until end of stream and only then
                // decoded, so multi-byte UTF-8 characters are never split.
                while ((ch = di.read()) != -1) {
                    baos.write(ch);
                }
                byte[] temp = baos.toByteArray();

                baos.close();
                di.close();

                responseBody = new String(temp, "UTF-8");
                AYPLUSLog.logDebug(logTag, "http response body=" + responseBody);            
                
                conn.disconnect();

                return responseBody;
            }
        }
        return null;
		
	}
}

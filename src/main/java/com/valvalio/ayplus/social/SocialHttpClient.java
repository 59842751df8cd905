/*
 * Sends HTTP requests to a social server and returns the response body as a string. The Bundle
 * entry point request() always builds a multipart body through sendBundleRequest. The JSON entry
 * point requestJson() picks the Apache HttpClient path on SDK 8 or lower and the HttpURLConnection
 * path otherwise. postProfile() PUTs a profile through requestJson to a URL derived from the
 * shared static server address. Action 0 means GET, 1 POST and 2 PUT; other non-negative values
 * send nothing and yield null. On the HttpURLConnection paths, a Timer with a TimeoutTask aborts a
 * stalled connect or body read after 45 seconds, and status 200 is read through readStream while
 * 400, 404 and any other status become IOExceptions.
 */
package com.valvalio.ayplus.social;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

/**
 * @hide
 *
 */
class SocialHttpClient{
    private static final String logTag = SocialHttpClient.class.getName();
    /**
     * Shared by every instance and looked up only while it is still null, so the first successful
     * lookup is reused by all later clients.
     */
    private static String serverUrl = null;
    /**
     * Static, yet rewritten by each constructor from serverUrl; postProfile sends to it.
     */
    private static String profileUrl = null;
    /**
     * Only this status yields a body; every other code, including other 2xx such as 201 or 204, is
     * turned into an IOException by the send methods.
     */
    private final int httpOk = 200;
    private final int httpNotFound = 404;
    private final int httpBadRequest = 400;

    private Context context = null;
    /**
     * Copied from a system property at construction and may be null; the GET branches then log a
     * warning and skip the Platform header.
     */
    private String platform = null;
    /**
     * Taken from the "http.agent" system property; when it is null, the GET branches send no
     * User-Agent header of their own.
     */
    private String userAgent = null;

    /**
     * The callback interface for http request.
     */
    interface ResultCallback {
        /**
         * Leave me a JSON response of a http request.
         * @param response The JSON response of a http request.
         */
        public void onResult(String response);
    }

    /**
     * Watchdog run on a java.util.Timer thread; if it is not cancelled first, it disconnects the
     * connection or closes the stream, which makes the request thread's blocked I/O fail with an
     * exception. Each instance holds only what its constructor was given: either a connection or a
     * stream.
     */
    private final class TimeoutTask extends TimerTask {
        private HttpURLConnection connection = null;
        private InputStream stream = null;

        /**
         * Constructor.
         * @param inStream The input stream that is in transfer.
         */
        public TimeoutTask(InputStream inStream) {
            stream = inStream;
        }

        /**
         * Constructor.
         * @hide
         * @param conn The http connection that is in use.
         */
        public TimeoutTask(HttpURLConnection conn) {
            connection = conn;
        }

        /**
         * @hide
         * The function is the main action of the worker thread.
         * Please not call the function by other sources.
         */
        @Override
        public final void run() {
            // Runs only when the 45-second schedule elapses before the owning Timer is cancelled,
            // so reaching this line means the guarded step stalled.
            AYPLUSLog.logWarning(logTag, "Timed out while connecting");
            if (connection != null) {
                connection.disconnect();
            }
            if (stream != null) {
                try {
                    // Closing the stream from the timer thread makes a readLine blocked in
                    // readStream throw IOException, which readStream catches and turns into a null
                    // result.
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Constructor.
     */
    SocialHttpClient() {
        // Resolves the address only while serverUrl is null: if getServerAddress0 returns null,
        // the next construction asks again, but an empty non-null value is kept and never looked
        // up again.
        if (serverUrl == null) {
            serverUrl = AYPLUSSocial.getServerAddress0();
            if (StringUtils.isEmpty(serverUrl)) {
                AYPLUSLog.logWarning(logTag, "url not found");
                // Only the warning is observable here; the constructor carries on and still builds
                // profileUrl from whatever serverUrl now holds.
                new IllegalArgumentException("url not found");
            }
        }
        // Rebuilt on every construction, so it always follows the current serverUrl.
        profileUrl = serverUrl + "/social/rest/people/@me/@self";
        // Read separately for each instance; either property may be absent and leave the field
        // null.
        platform = System.getProperty("microedition.platform");
        userAgent = System.getProperty("http.agent");
    }

    /**
     * Constructor.
     */
    SocialHttpClient(Context context) {
        // this() runs first, so the server address and system properties are resolved even when
        // the context then turns out to be null.
        this();

        // Rejects a null context by throwing, so any instance built through this constructor holds
        // a non-null context.
        if(context == null)
            throw new IllegalArgumentException("illegal argument " + context);
        else
            this.context = context;
    }

    /**
     * The function is to read data from a stream.
     * @param in The stream to read.
     * @return final String result
     */
    private String readStream(InputStream in) {
        // Stays null unless the whole body is read; any encoding or I/O failure, including a close
        // forced by the timeout task, leaves it null.
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        // The Timer enforces an idle limit between lines, not a limit on the total transfer. A
        // body that sends one line every 30 seconds never times out, while a 46-second gap before
        // the next line makes the task close the stream.
        Timer timer = new Timer();

        try {
            // The first schedule covers the wait for the first line.
            timer.schedule(new TimeoutTask(in), 45000L);
            reader = new InputStreamReader(in, "UTF-8");

            BufferedReader bufferReader = new BufferedReader(reader);
            String line;
            while ((line = bufferReader.readLine())!=null) {
                // readLine strips the line terminators and each line gets "\n" back, so "a\r\nb"
                // comes back as "a\nb\n". A body with no final newline gains one.
                sb.append(line + "\n");
                // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is needed
                // for each restart of the 45-second window after a line arrives.
                timer.cancel();timer.purge();
                timer = new Timer();
                timer.schedule(new TimeoutTask(in), 45000L);
            }

            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cancels in all outcomes, so no pending task can close the stream later and the
            // timer's background thread ends.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            // Closing the reader also closes the wrapped stream; the separate close of in below
            // covers the case where the reader was never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Callers must treat null as a failed read, not as an empty body; a successful read of an
        // empty body gives "".
        return result;
    }

    /**
     * Send http request to server.
     * @param urlString The request url.
     * @param action The request operation.
     * @param data The request data.
     * @return String the http response.
     * @throws IOException The type of IOException.
     */
    private synchronized String sendBundleRequest(String urlString, int action, Bundle data)
            throws IOException
    {
        // Action codes: 0 sends a GET and ignores data, 1 and 2 send a POST or PUT multipart body,
        // and any other non-negative value skips both branches and returns null.
        String result = null;
        // Invalid input is reported by returning null, not by throwing, so callers cannot tell it
        // apart from some other null results.
        if ((urlString == null) || (urlString.trim().equals("")) || (action < 0)) {
            AYPLUSLog.logWarning(logTag, "create http url connection failed. " +
                    "Illegal arguments " + urlString + ", " + action + ", " + data);
            return result;
        }

        URL url = null;
        try {
            // A malformed URL also gives null instead of an exception.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            AYPLUSLog.logWarning(logTag, "create http url connection failed. " +
                  "Malformed URL " + urlString + ", " + action + ", " + data);
            e.printStackTrace();
            return result;
        }

        // Created before the branch, so each path below must cancel it to release its thread.
        Timer timer = new Timer();
        if (action == 0) {
            HttpURLConnection conn = null;

            try {
                AYPLUSLog.logWarning(logTag, "Should Not Go To Here!");
                AYPLUSLog.logDebug(logTag, "openConnection...");
                conn = (HttpURLConnection)url.openConnection();
                AYPLUSLog.logDebug(logTag, "openConnection " + conn);
                // This watchdog covers connecting and waiting for the status line; it is cancelled
                // once getResponseCode returns, and the body read is then guarded by readStream's
                // own timer.
                timer.schedule(new TimeoutTask(conn), 45000L);

                conn.setRequestMethod("GET");
                // These are the connection's own connect and read limits, which are separate from
                // the Timer watchdog and also 45000 ms each.
                conn.setConnectTimeout(45000);
                conn.setReadTimeout(45000);
                if(platform != null) {
                    conn.setRequestProperty("Platform", platform);
                } else {
                    AYPLUSLog.logWarning(logTag, "no platform");
                }
                if(userAgent != null) {
                    conn.setRequestProperty("User-Agent", userAgent);
                } else {
                    AYPLUSLog.logWarning(logTag, "no ua");
                }
                conn.setRequestProperty("Cache-Control", "no-store");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // getResponseCode sends the request and blocks until the status line arrives,
                // which is the step the watchdog above is guarding.
                int statusCode = conn.getResponseCode();
                AYPLUSLog.logDebug(logTag, "http response code=" + statusCode);
                timer.cancel();

                String message = conn.getResponseMessage();
                AYPLUSLog.logDebug(logTag, "http response message=" + message);

                // Status mapping: 200 returns the body, 400 and 404 throw IOExceptions with their
                // own messages, and anything else, such as 201 or 500, throws "HTTP_ERROR".
                if(statusCode == httpOk) {
                    InputStream in = conn.getInputStream();
                    result = readStream(in);
                    conn.disconnect();
                    AYPLUSLog.logDebug(logTag, "http response body=" + result);
                } else if(statusCode == httpBadRequest) {
                    timer.cancel();timer.purge();
                    throw new IOException("HTTP_BAD_REQUEST");
                } else if(statusCode == httpNotFound) {
                    timer.cancel();timer.purge();
                    throw new IOException("HTTP_NOT_FUOND");
                } else {
                    timer.cancel();timer.purge();
                    throw new IOException("HTTP_ERROR");
                }
            }
            catch (IllegalArgumentException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalArgumentException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalStateException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                AYPLUSLog.logWarning(logTag, "open connection IOException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                AYPLUSLog.logWarning(logTag, "open connection Exception " + urlString);
                e.printStackTrace();
                throw e;
            }  finally {
                if (timer != null) {
                    timer.cancel();timer.purge();
                }
            }
        } else if (action == 1 || action == 2) {
            // POST and PUT need a data bundle; with null data the timer is released and null is
            // returned without opening a connection.
            if (data == null) {
                AYPLUSLog.logWarning(logTag, "create http post connection failed. " +
                        "null data. " + url + ", " + data);
                AYPLUSLog.logWarning(logTag, "open connection finally");
                timer.cancel();timer.purge();
                return result;
            }

            HttpURLConnection conn = null;
            OutputStream out = null;
            // Multipart building blocks: each part boundary line is "--" + StringUtils.BOUNDARY +
            // CRLF, and the last one gains a trailing "--".
            String NEWLINE = "\r\n";
            String PREFIX = "--";
            String CONTENT_TYPE = "Content-Type: ";
            String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"";
            // Used both as the chunk size for chunked streaming and as the largest slice copied
            // from an image per write.
            int chunkSize = 20480;

            String method = null;
            if(action == 1) {
                method = "POST";
            }else if(action == 2) {
                method = "PUT";
            }

            try {
                // byte[] entries are sent as image parts
                Bundle imageBundle = new Bundle();
                // Only byte[] values are copied; the full data bundle, including these arrays, is
                // still passed to StringUtils.buildFormFields below.
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    Object obj = data.get(key);
                    if (obj instanceof byte[]) {
                        imageBundle.putByteArray(key, (byte[]) obj);
                    }
                }

                conn = (HttpURLConnection)url.openConnection();
                // This watchdog guards only setup and connect(); it is cancelled and set to null
                // right after connect, so the upload and the response wait rely on the
                // connection's 45000 ms read timeout.
                timer.schedule(new TimeoutTask(conn), 45000L);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(45000);
                conn.setReadTimeout(45000);
                conn.setRequestMethod(method);

                conn.setRequestProperty("Content-Type", "multipart/form-data;" +
                        "boundary=" + StringUtils.BOUNDARY);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Accept", "application/json");
                conn.setUseCaches(false);
                // Chunked streaming sends the body without a Content-Length, so the size of the
                // form fields and images need not be known in advance.
                conn.setChunkedStreamingMode(chunkSize);

                // setRequestProperty replaces the earlier value, so on SDK levels above 13 the
                // request sends "Connection: close" instead of "Keep-Alive".
                if (Build.VERSION.SDK_INT > 13) {
                    conn.setRequestProperty("Connection", "close");
                }
                conn.connect();
                timer.cancel();timer.purge();
                // Setting it to null keeps the finally block from touching a Timer that has
                // already been cancelled.
                timer = null;

                out = conn.getOutputStream();
                // Body order: the opening boundary, then the form-field text built from the whole
                // bundle, then each image part followed by its delimiter.
                out.write((PREFIX + StringUtils.BOUNDARY + NEWLINE).getBytes());
                AYPLUSLog.logDebug(logTag, PREFIX + StringUtils.BOUNDARY + NEWLINE);
                out.write((StringUtils.buildFormFields(data, StringUtils.BOUNDARY)).getBytes());
                AYPLUSLog.logDebug(logTag, StringUtils.buildFormFields(data, StringUtils.BOUNDARY));

                if (!imageBundle.isEmpty()) {
                    Set<String> imageKeys = imageBundle.keySet();
                    // Only the last image part ends with the closing delimiter "--" + BOUNDARY + "--".
                    int imagesLeft = imageKeys.size();

                    for (String key : imageKeys) {
                        out.write((CONTENT_DISPOSITION + key + "\"; filename=\"" + key +
                                "\"" + NEWLINE).getBytes());
                        AYPLUSLog.logDebug(logTag, CONTENT_DISPOSITION + key + "\"; filename=\"" + key +
                                "\"" + NEWLINE);
                        out.write((CONTENT_TYPE + "image/*" + NEWLINE + NEWLINE).getBytes());
                        AYPLUSLog.logDebug(logTag, CONTENT_TYPE + "image/*" + NEWLINE + NEWLINE);
                        byte[] imageData = imageBundle.getByteArray(key);
                        ByteArrayInputStream imageIn = new ByteArrayInputStream(imageData);
                        // For a ByteArrayInputStream, available() is the number of bytes not yet
                        // read, so it drives the copy loop.
                        int imageLength = imageIn.available();
                        // Copies in slices of at most 20480 bytes. A 50000-byte image is read as
                        // 20480, 20480 and then 9040 bytes. After that, read reports no more data
                        // and the loop stops. An empty array writes nothing between the part
                        // header and its delimiter.
                        int readLength = Math.min(imageLength, chunkSize);
                        byte[] buffer = new byte[readLength];
                        int bufferLength = imageIn.read(buffer, 0, readLength);
                        try {
                            AYPLUSLog.logDebug(logTag, "image length " + imageLength);
                            while (bufferLength > 0) {
                                AYPLUSLog.logDebug(logTag, "image length " + imageLength + ", " + bufferLength);
                                out.write(buffer, 0, readLength);
                                imageLength = imageIn.available();
                                readLength = Math.min(imageLength, chunkSize);
                                bufferLength = imageIn.read(buffer, 0, readLength);
                            }
                        } catch (OutOfMemoryError e) {
                            AYPLUSLog.logWarning(logTag, "upload image oom " + imageLength +
                                    ", " + imageData.length);
                            e.printStackTrace();
                            return "{\"entry\":{\"error\":{\"message\":\"Request Entity Too Large\"," +
                                    "\"subcode\":-1,\"code\":413,\"type\":\"\"}}}";
                        } catch (Exception e) {
                            AYPLUSLog.logWarning(logTag, "upload image exception " + imageLength +
                                    ", " + imageData.length);
                            e.printStackTrace();
                            throw e;
                        }

                        // With two images, the first is followed by CRLF--BOUNDARY CRLF and the
                        // second by CRLF--BOUNDARY--CRLF. When there are no images, this code
                        // writes no closing delimiter after the form fields.
                        String delimiter = NEWLINE + PREFIX + StringUtils.BOUNDARY + (--imagesLeft == 0 ? PREFIX : "") + NEWLINE;
                        out.write(delimiter.getBytes());
                        AYPLUSLog.logDebug(logTag, delimiter);
                    }
                }

                // Flushing and closing the output ends the chunked body; this has to happen before
                // getResponseCode can read the reply.
                out.flush();
                out.close();

                // Uses the same status mapping as the GET branch: only 200 produces a body.
                int statusCode = conn.getResponseCode();
                AYPLUSLog.logDebug(logTag, "http response code=" + statusCode);

                String message = conn.getResponseMessage();
                AYPLUSLog.logDebug(logTag, "http response message=" + message);

                if(statusCode == httpOk) {
                    InputStream in = conn.getInputStream();
                    result = readStream(in);
                    AYPLUSLog.logDebug(logTag, "http response body=" + result);
                    conn.disconnect();
                } else if(statusCode == httpBadRequest) {
                    throw new IOException("HTTP_BAD_REQUEST");
                } else if(statusCode == httpNotFound) {
                    throw new IOException("HTTP_NOT_FUOND");
                } else {
                    throw new IOException("HTTP_ERROR");
                }
            } catch (IllegalArgumentException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalArgumentException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalStateException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (EOFException e) {
                AYPLUSLog.logWarning(logTag, "open connection EOFException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                AYPLUSLog.logWarning(logTag, "open connection IOException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                AYPLUSLog.logWarning(logTag, "open connection Exception " + urlString);
                e.printStackTrace();
                throw e;
            } finally {
                // Runs on every exit, including success and the 413 return, so the output is
                // closed and the connection disconnected each time. The timer is still non-null
                // here only if the failure came before connect finished.
                AYPLUSLog.logWarning(logTag, "open connection finally");
                if (timer != null) {
                    timer.cancel();timer.purge();
                }
                if (out != null) {
                    out.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Reached with null for action codes above 2 or after a successful 200 read that produced
        // the body.
        return result;
    }

    /**
     * Send http request to server.
     * @param urlString The request url.
     * @param action The request operation.
     * @param json The request json object.
     * @return String the http response.
     * @throws IOException The type of IOException.
     */
    private synchronized String sendJsonRequest(String urlString, int action, JSONObject json)
            throws IOException
    {
        // Same action codes as sendBundleRequest, but the POST and PUT body is the JSON text
        // instead of multipart form data.
        String result = null;
        // Invalid URL or negative action returns null before any timer task is scheduled.
        if((urlString == null)||(urlString.trim().equals("")) || (action < 0)){
            AYPLUSLog.logWarning(logTag, "create http url connection failed. " +
                    "Illegal arguments " + urlString + ", " + action + ", " + json);
            return result;
        }

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            AYPLUSLog.logWarning(logTag, "create http url connection failed. " +
                    "Malformed URL " + urlString + ", " + action + ", " + json);
            e.printStackTrace();
            return result;
        }

        Timer timer = new Timer();
        // GET ignores the json argument and sends the same headers as the Bundle GET, including
        // the Platform header when available.
        if (action == 0) {
            try {
                AYPLUSLog.logDebug(logTag, "openConnection...");
                final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                AYPLUSLog.logDebug(logTag, "openConnection " + conn);
                // Guards connect and the status-line wait; it is cancelled right after
                // getResponseCode, and readStream then guards the body read.
                timer.schedule(new TimeoutTask(conn), 45000L);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(45000);
                conn.setReadTimeout(45000);
                if(this.platform != null) {
                    conn.setRequestProperty("Platform", this.platform);
                } else {
                    AYPLUSLog.logWarning(logTag, "no platform");
                }
                if(userAgent != null) {
                    conn.setRequestProperty("User-Agent", userAgent);
                } else {
                    AYPLUSLog.logWarning(logTag, "no ua");
                }
                conn.setRequestProperty("Cache-Control", "no-store");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                int statusCode = conn.getResponseCode();
                AYPLUSLog.logDebug(logTag, "http response code=" + statusCode);
                timer.cancel();

                String message = conn.getResponseMessage();
                AYPLUSLog.logDebug(logTag, "http response message=" + message);

                // Same mapping: 200 yields the body, and 400, 404 or any other code throws an
                // IOException.
                if(statusCode == httpOk) {
                    InputStream in = conn.getInputStream();
                    result = readStream(in);
                    conn.disconnect();
                    AYPLUSLog.logDebug(logTag, "http response body=" + result);
                } else if(statusCode == httpBadRequest) {
                    timer.cancel();timer.purge();
                    throw new IOException("HTTP_BAD_REQUEST");
                } else if(statusCode == httpNotFound) {
                    timer.cancel();timer.purge();
                    throw new IOException("HTTP_NOT_FUOND");
                } else {
                    timer.cancel();timer.purge();
                    throw new IOException("HTTP_ERROR");
                }

            } catch (IllegalArgumentException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalArgumentException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalStateException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                AYPLUSLog.logWarning(logTag, "open connection IOException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                AYPLUSLog.logWarning(logTag, "open connection Exception " + urlString);
                e.printStackTrace();
                throw e;
            }  finally {
                if (timer != null) {
                    timer.cancel();timer.purge();
                }
            }
        } else if (action == 1 || action == 2) {
            // A null JSON object for POST or PUT releases the timer and returns null without
            // connecting.
            if(json == null) {
                AYPLUSLog.logWarning(logTag, "create http post connection failed. " +
                        "null data. " + url + ", " + json);
                timer.cancel();timer.purge();
                return result;
            }

            String method = null;
            if(action == 1) {
                method = "POST";
            } else if(action == 2) {
                method = "PUT";
            }

            try {
                final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                timer.schedule(new TimeoutTask(conn), 45000L);

                // The JSON is encoded first so the exact byte count is known. For {"a":"é"}, which
                // has 9 characters, the UTF-8 body is 10 bytes, and 10 is the length declared
                // below.
                byte[] dataByte = json.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(45000);
                conn.setReadTimeout(45000);
                conn.setRequestMethod(method);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Accept", "application/json");
                // Fixed-length mode sends Content-Length up front, so the bytes written later must
                // match dataByte.length exactly; the whole array is written in one call.
                conn.setFixedLengthStreamingMode(dataByte.length);

                if (Build.VERSION.SDK_INT > 13) {
                    conn.setRequestProperty("Connection", "close");
                }
                conn.connect();
                // Cancelling after connect leaves the write and the response wait to the 45000 ms
                // read timeout; the repeat cancel in finally has no further effect.
                timer.cancel();timer.purge();

                OutputStream out = conn.getOutputStream();
                out.write(dataByte);
                out.flush();
                out.close();

                int statusCode = conn.getResponseCode();
                AYPLUSLog.logDebug(logTag, "http response code=" + statusCode);

                String message = conn.getResponseMessage();
                AYPLUSLog.logDebug(logTag, "http response message=" + message);

                // A 200 reply returns the body read by readStream, which may itself be null if the
                // read fails or times out.
                if(statusCode == httpOk) {
                    InputStream in = conn.getInputStream();
                    result = readStream(in);
                    AYPLUSLog.logDebug(logTag, "http response body=" + result);
                    conn.disconnect();
                } else if(statusCode == httpBadRequest) {
                    throw new IOException("HTTP_BAD_REQUEST");
                } else if (statusCode == httpNotFound) {
                    throw new IOException("HTTP_NOT_FUOND");
                } else {
                    throw new IOException("HTTP_ERROR");
                }

            } catch (IllegalArgumentException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalArgumentException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                AYPLUSLog.logWarning(logTag, "open connection IllegalStateException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (EOFException e) {
                AYPLUSLog.logWarning(logTag, "open connection EOFException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                AYPLUSLog.logWarning(logTag, "open connection IOException " + urlString);
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                AYPLUSLog.logWarning(logTag, "open connection Exception " + urlString);
                e.printStackTrace();
                throw e;
            }  finally {
                // Releases the timer on every exit of both branches.
                if (timer != null) {
                    timer.cancel();timer.purge();
                }
            }
        }

        return result;
    }

    /**
     * Send http request to server using default Android framework on API level 8 or below.
     * @param urlString The request url.
     * @param action The request operation.
     * @param json The request json object.
     * @return String the http response.
     * @throws IOException The type of IOException.
     */
    private synchronized String sendJsonRequestLegacy(String urlString,
                                                      int action, JSONObject json) throws IOException {
        // Apache HttpClient path, used only when requestJson runs on SDK level 8 or lower; it has
        // no Timer watchdog around connecting.
        String result = null;
        if((urlString == null)||(urlString.trim().equals("")) || (action < 0)){
            AYPLUSLog.logWarning(logTag, "create default http client failed. Illegal arguments " +
                    urlString + ", " + action + ", " + json);
            return result;
        }

        BasicHttpParams httpParams = new BasicHttpParams();
        // The connection timeout and socket read timeout are both 45000 ms; readStream still adds
        // its per-line idle timer when a 200 body is read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 45000);
        HttpConnectionParams.setSoTimeout(httpParams, 45000);

        // GET sends only a User-Agent header, with no Platform, Cache-Control or Content-Type
        // headers.
        if (action == 0) {
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet httpGet = new HttpGet(urlString);
            if (userAgent != null) {
                httpGet.addHeader("User-Agent", userAgent);
            } else {
                AYPLUSLog.logWarning(logTag, "no ua");
            }
            // The status IOExceptions thrown inside this try are caught just below, so a failed
            // GET here ends with null instead of propagating as it does on the other paths.
            try {
                HttpResponse response = client.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if(statusCode == httpOk) {
                    InputStream in = response.getEntity().getContent();
                    result = readStream(in);
                    AYPLUSLog.logDebug(logTag, "http response body=" + result);
                } else if(statusCode == httpBadRequest) {
                    throw new IOException("HTTP_BAD_REQUEST");
                } else if(statusCode == httpNotFound) {
                    throw new IOException("HTTP_NOT_FUOND");
                } else {
                    throw  new IOException("HTTP_ERROR");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (action == 1 || action == 2) {
            // POST and PUT need a JSON object; null returns null before any client is created.
            if(json == null) {
                AYPLUSLog.logWarning(logTag, "create default http client post failed. " +
                        "null data. " + urlString + ", " + json);
                return result;
            }
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            // POST and PUT requests on this path are sent as HTTP/1.0.
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_0);
            BasicHttpContext httpContext = new BasicHttpContext();

            HttpResponse httpResponse = null;
            // Only actions 1 and 2 reach this branch, so httpResponse is always set by one of the
            // two cases before its status is read.
            if(action == 1) {
                HttpPost httppost = null;
                try {
                    // The request constructors reject an unparseable URI with
                    // IllegalArgumentException, which is turned into a null result.
                    httppost = new HttpPost(urlString);
                }catch (IllegalArgumentException e){
                    AYPLUSLog.logWarning(logTag, "create http post failed. e=" + e);
                    e.printStackTrace();
                    return null;
                }
                // The body is the JSON text encoded as UTF-8, labelled application/json.
                httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                // I/O failures from execute are not caught here and propagate to the caller as
                // IOException.
                httpResponse = httpClient.execute(httppost, httpContext);
            } else if(action == 2) {
                HttpPut httpput = null;
                try {
                    httpput = new HttpPut(urlString);
                } catch (IllegalArgumentException e){
                    AYPLUSLog.logWarning(logTag, "create http put failed. e=" + e);
                    e.printStackTrace();
                    return null;
                }
                httpput.setEntity(new StringEntity(json.toString(), "UTF-8"));
                httpput.setHeader("Accept", "application/json");
                httpput.setHeader("Content-type", "application/json");
                httpResponse = httpClient.execute(httpput, httpContext);
            }

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Unlike GET, a non-200 status here throws to the caller.
            if(statusCode == httpOk) {
                HttpEntity entity = httpResponse.getEntity();
                InputStream in = entity.getContent();
                result = readStream(in);
                AYPLUSLog.logDebug(logTag, "http response body=" + result);
            } else if(statusCode == httpBadRequest) {
                throw new IOException("HTTP_BAD_REQUEST");
            } else if(statusCode == httpNotFound) {
                throw new IOException("HTTP_NOT_FUOND");
            } else {
                throw new IOException("HTTP_ERROR");
            }
        }

        // Null here means invalid input, a caught GET failure, or a body read that failed.
        return result;
    }

    /**
     * Send http request to server.
     * @param urlString The request url.
     * @param action The request operation.
     * @param data The request data.
     * @return String the http response.
     * @throws IOException The type of IOException.
     */
    protected final synchronized String request(String urlString, int action, Bundle data)
            throws IOException
    {
        // The same guard as in sendBundleRequest, so invalid input is logged and rejected before
        // any lower method runs. Every request method is synchronized on the instance, so one
        // client sends one request at a time, and the nested calls re-enter the same lock.
        String result = null;
        if((urlString == null)||(urlString.trim().equals(""))||(action < 0)){
            AYPLUSLog.logWarning(logTag, "http connection failed. " +
                    "Illegal arguments " + urlString + ", " + action + ", " + data);
            return result;
        }

        AYPLUSLog.logInfo(logTag, "http connection " + Build.VERSION.SDK_INT +
                ", " + urlString + ", " + action + ", " + data);

        AYPLUSLog.logDebug(logTag, "sns conn start" + " --");
        long start = System.currentTimeMillis();
        // Always uses the HttpURLConnection path, whatever the SDK level; the elapsed time around
        // it is logged in milliseconds.
        result = sendBundleRequest(urlString, action, data);
        long end = System.currentTimeMillis();
        AYPLUSLog.logDebug(logTag, "sns conn end" + " -- " + (end - start) + " ms");

        return result;
    }

    /**
     * Send http request to server.
     * @param urlString The request url.
     * @param action The request operation.
     * @param json The request JSONObject.
     * @return String the http response.
     * @throws IOException The type of IOException.
     */
    protected final synchronized String requestJson(String urlString, int action, JSONObject json)
            throws IOException
    {
        // Returns null for invalid input, or otherwise whatever the chosen send method returns or
        // throws.
        String result = null;
        if((urlString == null)||(urlString.trim().equals(""))||(action < 0)){
            AYPLUSLog.logWarning(logTag, "http connection failed. Illegal arguments " +
                    urlString + ", " + action + ", " + json);
            return result;
        }

        AYPLUSLog.logInfo(logTag, "http connection " + Build.VERSION.SDK_INT +
                ", " + urlString + ", " + action + ", " + json);

        // SDK 8 or lower uses the Apache client, and SDK 9 or higher uses HttpURLConnection; both
        // paths log their elapsed time the same way.
        if(Build.VERSION.SDK_INT <= 8) {
            AYPLUSLog.logDebug(logTag, "sns conn start" + " --");
            long start = System.currentTimeMillis();
            result = sendJsonRequestLegacy(urlString, action, json);
            long end = System.currentTimeMillis();
            AYPLUSLog.logDebug(logTag, "sns conn end" + " -- " + (end - start) + " ms");
        } else {
            AYPLUSLog.logDebug(logTag, "sns conn start" + " --");
            long start = System.currentTimeMillis();
            result = sendJsonRequest(urlString, action, json);
            long end = System.currentTimeMillis();
            AYPLUSLog.logDebug(logTag, "sns conn end" + " -- " + (end - start) + " ms");
        }

        return result;
    }

    /**
     * Update User Profile to server.
     * @return String the http response.
     */
    final String postProfile(JSONObject profile) throws IOException {
        // A null profile is logged and gives null without a request; otherwise the profile is sent
        // as a PUT (action 2) to profileUrl, and any IOException reaches the caller.
        String result = null;
        if(profile == null) {
            AYPLUSLog.logWarning(logTag, "write person profile to db failed.");
        } else {
            result = requestJson(profileUrl, 2, profile);
        }

        return result;
    }
}

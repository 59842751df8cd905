/*
 * Performs one blocking HTTP call per req, parses the response with the parser chosen by the API
 * code and keeps the parsed object in a field for the matching getter. sendHttpRequest turns the
 * HTTP status into a body, a status-code string or null. sendWithRetry repeats it on IO failures
 * up to three times, and req maps the outcome to an AYPLUSGame status code. serverAddress and
 * appId are static, so each constructor call replaces them for every instance, including ones in
 * use on other threads.
 */
package com.valvalio.ayplus.game;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.achievement.AchievementCollection;
import com.valvalio.ayplus.game.achievement.AchievementJSONHandler;
import com.valvalio.ayplus.game.achievement.UserAchievementResult;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.LeaderboardJSONHandler;
import com.valvalio.ayplus.game.leaderboard.ScoreCollection;
import com.valvalio.ayplus.game.leaderboard.UserResultScore;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 网络连接处理类 
 */
public class HttpClientHandler {
	
	private static final String TAG = HttpClientHandler.class.getName();
		
	/**
	 * Static: every constructor overwrites it, and req and getLeaderboardLocale read the latest
	 * value.
	 */
	public static String serverAddress = null;
	
	/**
	 * Passed to req as apiCode to choose the parser and the field that receives the result.
	 */
	public static final int API_SCORE_SUBMIT = 1001; 
	public static final int API_LOAD_SCORES  = 1002; 
	public static final int API_LOAD_LEADERBOARD = 1003;
	public static final int API_NOTIFY_LEADERBOARD_CHANGE = 1004;
	public static final int API_LOAD_ACHIEVEMENT  = 1101; 
	public static final int API_UPDATE_ACHIEVEMENT = 1102;
	public static final int API_NOTIFY_ACHIEVEMENT_CHANGE = 1103;
	
	public static final int GAME_TYPE_LEADERBOARD = 10;	
	public static final int GAME_TYPE_ACHIEVEMENT = 11;
	
    /**
     * Static and set only by the three-argument constructor; getLeaderboardLocale puts it in the
     * URL.
     */
    private static String appId = null;
	
	/**
	 * req fills at most one of these fields per call, chosen by apiCode; the getter for any other
	 * field returns whatever an earlier call on the same instance left, or null.
	 */
	private ScoreCollection scoreCollection = null; 
	private LeaderboardCollection leaderboardCollection=null;  	
	private UserResultScore userResultScore = null;
	private HashMap notifyLeaderboard = null;   
		
	private AchievementCollection achievementCollection = null;
	private UserAchievementResult achievementResult = null; 	
	private HashMap notifyAchievement = null;   
	

	//通过资源参数来获取JSON数据，及解析
	/**@params path: 资源路径，接在服务器地址后
				method: GET 或 POST
				payload: 上传参数，可空
				apiCode: 方法号
				leaderboard: 排行榜，可空
	*/
	public int req(String path, String method, JSONObject payload, int apiCode, Leaderboard leaderboard)
	{		
		String url = serverAddress + path;
	  	AYPLUSLog.logDebug(TAG,"[Http]url =" + url );
	  	int resultCode;
		
		try {
			AYPLUSLog.logDebug(TAG, "-----server start-----");
			
			long start = System.currentTimeMillis();
			
			String json= sendWithRetry(url, method, payload);			
			
			long end = System.currentTimeMillis();
			
			AYPLUSLog.logDebug(TAG, "-----server end-----");
					
			AYPLUSLog.logDebug(TAG, "server run: " + (end-start) + " ms.");
			
			AYPLUSLog.logDebug(TAG,"[Http]rsp =" + json );
		  	// json here is the response body, "404" or "406" for those statuses, "networkError"
		  	// after three failed IO attempts, or null for other statuses and non-IO exceptions.
		  	if(json!= null){		
		  		
		  		// The sentinel strings are checked before parsing, so they map to status codes and
		  		// no parser runs.
		  		if(json.equals(String.valueOf(HttpStatus.SC_NOT_FOUND))){
		  			AYPLUSLog.logDebug(TAG, "[Http]error: no found.");
		  			resultCode = AYPLUSGame.RSP_STATUS_NO_FOUND_ERROR;	  			
		  		}else if(json.equals(String.valueOf(HttpStatus.SC_NOT_ACCEPTABLE))){
		  			AYPLUSLog.logDebug(TAG, "[Http]error: not acceptable.");
		  			resultCode = AYPLUSGame.RSP_STATUS_NOT_ACCEPTABLE_ERROR;				  			
		  		}else if(json.equals("networkError")){
		  			AYPLUSLog.logDebug(TAG, "[Http]retry 3 times: network error.");
		  			resultCode = AYPLUSGame.RSP_STATUS_NETWORK_ERROR;				  			
		  		}else{
		  			AYPLUSLog.logDebug(TAG, "[Http]parse json");
		  			
				  	String[] pathSegments = path.split("/");
				  		
					switch(apiCode)
					{
						case API_LOAD_LEADERBOARD:
							this.leaderboardCollection = LeaderboardJSONHandler.parseJsonforLeaderboard(json, serverAddress);
							break;
						case API_SCORE_SUBMIT:
							this.userResultScore = LeaderboardJSONHandler.parseJSONforSubmitScore(json);
						
							break;
						case API_LOAD_SCORES:							
							int leaderboardIdIndex = 7; // 1-based position of the leaderboard id in the path
							
							String leaderboardId = "";
							
							int index = 0;
							// Counts segments from 1, and a leading "/" makes the first one empty.
							// Example: "/a/b/c/d/e/f/g" splits into "", a, b, c, d, e, f, g, so
							// the seventh is "f"; a path with fewer than seven segments leaves the
							// id empty.
							for (String segment : pathSegments) {
								index ++;
								if ( index == leaderboardIdIndex ) {
									leaderboardId = segment;
								}
							}
							AYPLUSLog.logInfo(TAG, " [req_loadscores]LBid =" + leaderboardId);
							this.scoreCollection = LeaderboardJSONHandler.parseJsonforScore(leaderboardId, json, serverAddress, leaderboard);
							
							break;
						case API_NOTIFY_LEADERBOARD_CHANGE:
							this.notifyLeaderboard = LeaderboardJSONHandler.parseJsonforNotifyLeaderboard(json);
							break;
						case API_LOAD_ACHIEVEMENT:						
							this.achievementCollection = AchievementJSONHandler.parseJsonforAchievement(json, serverAddress);
							break;
						case API_UPDATE_ACHIEVEMENT:							
							this.achievementResult = AchievementJSONHandler.parseJsonforAchievemeResult(json);
							break;
						case API_NOTIFY_ACHIEVEMENT_CHANGE:							
							this.notifyAchievement = AchievementJSONHandler.parseJsonforNotifyAchieveme(json);
							break;
							
						default:
							break;
					}
					// OK is reported after any parse that does not throw, including an apiCode
					// with no case.
					resultCode = AYPLUSGame.RSP_STATUS_OK;	
		  		}											    		  	
		  	}else{
		  		AYPLUSLog.logError(TAG, "RSP is  NULL!");
		  		resultCode = AYPLUSGame.RSP_STATUS_INTERNAL_ERROR;
		  	}					
			
		} catch (ClientProtocolException e) {
			AYPLUSLog.logError(TAG, "Client Protocal Error!");	
			AYPLUSLog.getStackTraceString(e);
			resultCode = AYPLUSGame.RSP_STATUS_NETWORK_ERROR;
		} catch (IOException e) {
			AYPLUSLog.logError(TAG, "IO Error!");
			AYPLUSLog.getStackTraceString(e);
			resultCode = AYPLUSGame.RSP_STATUS_NETWORK_ERROR;
		} catch (JSONException e) {
			AYPLUSLog.logError(TAG, "JSON Parser Error: server rsp error!");
			AYPLUSLog.getStackTraceString(e);
			// sendWithRetry catches every Exception itself, so a JSONException here comes from a
			// parser and marks a malformed body as an internal error.
			resultCode = AYPLUSGame.RSP_STATUS_INTERNAL_ERROR;
		}
		
		return resultCode;		
	}
	
	public ArrayList getLeaderboardLocale(String lid ){
		
		ArrayList lbLocale = null;
		// Full URL is serverAddress + "/social/rest/leaderboard/properties/" + appId + "/" + lid +
		// "/@me". There is no retry. A null response or an HTTP error returns null, a JSON error an
		// empty list.
		String url = "/properties/" + appId + "/" + lid + "/@me";
		String realUrl = serverAddress + "/social/rest/leaderboard" + url;
		
		try {
			// Calls sendHttpRequest directly with no retry. A 404 or 406 comes back as the text
			// "404" or "406" rather than null and is handed to the parser; only other non-200
			// statuses give null.
			String json = sendHttpRequest(realUrl, "GET", null);
		  	AYPLUSLog.logDebug(TAG,"[Http]rsp =" + json );
		  	
		  	if(json != null){
		  		lbLocale = new ArrayList();
		  		lbLocale = LeaderboardJSONHandler.parseJsonforLeaderboardlocale(json);
		  	}else{
				AYPLUSLog.logError(TAG, "RSP is  NULL!");
			}
		} catch (ClientProtocolException e) {
			AYPLUSLog.logError(TAG, "Client Protocal Error!");	
			AYPLUSLog.getStackTraceString(e);
		} catch (IOException e) {
			AYPLUSLog.logError(TAG, "IO Error!");
			AYPLUSLog.getStackTraceString(e);			
		}catch (JSONException e) {
			AYPLUSLog.logError(TAG, "JSON Error!");
			AYPLUSLog.getStackTraceString(e);
		}
		
		return lbLocale;		
	}
	
	/**
	 * Worked case: two IOExceptions followed by a success return the body after two 200 ms pauses.
	 * Three IOExceptions return "networkError" after three pauses, including one after the last
	 * try. A response, even null, ends the loop at once, and any other exception ends it with
	 * result still null.
	 */
	private static String sendWithRetry(String url, String method, JSONObject payload) throws IOException
	{
		String result = null;		

		int times = 3;
		
		while(times > 0)
		{
			try
			{
				result = sendHttpRequest(url, method, payload);
				
				// Null means a status other than 200, 404 or 406; those statuses are not retried.
				if(result == null)
				{
				    // may be the server error, no retry
				    AYPLUSLog.logWarning(TAG, "server error" );
				    
				    break;
				}else{
					AYPLUSLog.logInfo(TAG, "don't need retry");
					
					break;	
				}   
			}catch(EOFException e){  
				times--;				
				AYPLUSLog.logWarning(TAG, "EOFException retry num:" + times);
				e.printStackTrace();
								
				// sleep 200ms to do next retry
			    try {
			    	Thread.sleep(200);
			    } catch (InterruptedException e1) {  
			    	e1.printStackTrace();  
			    }  

			    if(times == 0)
				{
			    	result = "networkError";
				}  	
			}catch(IOException e){  // 捕捉流异常
				times--;				
				AYPLUSLog.logWarning(TAG, "IOException retry num :" + times);
				e.printStackTrace();
								
				// sleep 200ms to do next retry
			    try {
			    	Thread.sleep(200);
			    } catch (InterruptedException e1) {  
			    	e1.printStackTrace();  
			    } 
			    
			    if(times == 0)
				{
			    	result = "networkError";
				}  	
			}catch(Exception e){  // other exception, no retry
				AYPLUSLog.logWarning(TAG, "open url Exception retry" + times);
				e.printStackTrace();
				break;
			}
		}

		return result;
	}
	 
	/**
	 * Builds a new client per call with 30-second connect and read timeouts. It returns the body
	 * on 200, the status as text on 404 or 406, and null otherwise. The response body is read on
	 * every status so it can be logged.
	 */
	private static String sendHttpRequest(String url, String method, JSONObject payload) throws ClientProtocolException, IOException, JSONException{		
		HttpUriRequest request = null;	
				
		//设置HttpParams
		HttpParams httpParams = new BasicHttpParams();

		//init
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		//HTTP request管理
		if (method.equals("GET")){
			request = new HttpGet(url);			
		} else if (method.equals("POST")){
			request = new HttpPost(url);			
			request.setHeader("Content-Type", "application/json");    
	   		request.setHeader("Accept","application/json");
	   		//payload
	   		if (payload != null){
	   			//payload成string传入
	   			StringEntity se = new StringEntity( payload.toString(), "UTF-8" );//传入参数	   			
				((HttpPost) request).setEntity(se);
	   		}
	   		
		}
		
		HttpResponse response = httpClient.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();		
		AYPLUSLog.logDebug(TAG,"statusCode =" + statusCode );
		
		// the url variable is reused to carry the result back
		switch(statusCode){
			case HttpStatus.SC_OK:
				url = EntityUtils.toString(response.getEntity());
				break;
			case HttpStatus.SC_NOT_FOUND:
				AYPLUSLog.logError(TAG, "AppId not found!");
				AYPLUSLog.logError(TAG, EntityUtils.toString(response.getEntity()));   
				url = String.valueOf(HttpStatus.SC_NOT_FOUND);    
				break;
			case HttpStatus.SC_NOT_ACCEPTABLE:
				AYPLUSLog.logError(TAG, "AppId is not acceptable!");
				AYPLUSLog.logError(TAG, EntityUtils.toString(response.getEntity()));    
				url = String.valueOf(HttpStatus.SC_NOT_ACCEPTABLE);    
				break;
			default:
				AYPLUSLog.logError(TAG, EntityUtils.toString(response.getEntity()));       
				url = null;
				break;
		}
		// Runs after the entity has been read into a string, since shutting down the manager
		// closes the connection.
		httpClient.getConnectionManager().shutdown();
		 	
		return url;        
	}
	
	public ScoreCollection getScoreCollection(){
		return this.scoreCollection;
	}
	
	public LeaderboardCollection getLeaderboardCollection(){
		return this.leaderboardCollection;
	}
	
	public UserResultScore getUserResultScore(){
		return this.userResultScore;
	}
	
	public HashMap getNotifyLeaderboard(){
		return this.notifyLeaderboard;
	}
	
	
	public AchievementCollection getAchievementCollection(){
		return this.achievementCollection;
	}
	public UserAchievementResult getAchievementResult(){
		return this.achievementResult;
	}
	
	public HashMap getNotifyAchievement(){
		return this.notifyAchievement;
	}
	
	/**
	 * Leaves the static appId unchanged, so a value set by an earlier three-argument constructor
	 * stays in use.
	 */
	public HttpClientHandler(String server, int gameType)
	{
		this.serverAddress = server;
	}
	
	public HttpClientHandler(String server, int gameType, String appId)
	{
		this.serverAddress = server;
		this.appId = appId;
		
	}
		
}

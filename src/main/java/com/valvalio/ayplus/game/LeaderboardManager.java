/*
 * Merges leaderboard HTTP calls (load leaderboards, notify update, submit score, load scores) into
 * keyed requests and runs them one at a time, each on its own worker thread. Each send method
 * builds a LeaderboardRequest, then adds its listener to a running or queued request with the same
 * key, queues it behind a running worker, or starts a LeaderboardThread at once. The worker makes
 * the call through HttpClientHandler, stores the result on the request and posts it to the handler
 * with a what code from 0 to 3. The handler frees the running slot, calls the listeners and starts
 * the next queued key. runningThreads, pendingRequests and requestQueue are the state shared by
 * the send methods and the handler.
 */
package com.valvalio.ayplus.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.OnLeaderboardLoadedListener;
import com.valvalio.ayplus.game.leaderboard.OnNotifyLeaderboardUpdateListener;
import com.valvalio.ayplus.game.leaderboard.OnScoreSubmittedListener;
import com.valvalio.ayplus.game.leaderboard.OnScoresLoadedListener;
import com.valvalio.ayplus.game.leaderboard.ScoreCollection;
import com.valvalio.ayplus.game.leaderboard.UserResultScore;
import com.valvalio.ayplus.social.AYPLUSSocial;
import com.valvalio.ayplus.social.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * AYPLUS Leaderboard functionalities: queues leaderboard requests and runs
 * them one at a time on worker threads.
 */

final class LeaderboardManager {

	/**
	 * Log tag, also used by LeaderboardHandler.
	 */
	static final String TAG = LeaderboardManager.class.getName();


	/**
	 * Shared by every request and overwritten by each send call. A worker reads it when its run()
	 * starts, so it uses the app id from the latest call made before then, not necessarily the one
	 * passed with its own request.
	 */
	private static String appId = null;
	/**
	 * Maps a request key to the worker running it. Both the send methods and the handler start a
	 * worker only when this map is empty, so it normally holds zero or one entry.
	 */
	HashMap runningThreads = new HashMap();
	/**
	 * Requests waiting for a worker, by key; a later call whose key is already here adds its
	 * listener to the waiting request instead of queuing again.
	 */
	HashMap pendingRequests = new HashMap();
	/**
	 * FIFO order of the keys in pendingRequests; the handler starts the head key and removes it
	 * from both collections together.
	 */
	ArrayList requestQueue = new ArrayList();

	static String encodeBundle(Bundle params) {
		return StringUtils.toEncodedQuery(params);
	}

	/**
	 * Three outcomes, checked in order: a worker already running the same key takes the listener;
	 * otherwise, if any worker is running, the request joins a queued one with the same key or
	 * goes to the tail of the queue; otherwise a worker starts now. Example: with key A running,
	 * two calls with key B queue B once, holding both listeners, and when A's result reaches the
	 * handler, B starts.
	 */
	public final void sendLoadLeaderboard(OnLeaderboardLoadedListener listener, String path, String method, String appId) {

		AYPLUSLog.logDebug(TAG, "[sendLoadLeaderboard]");
		// Overwrites the shared static app id before the request exists; see the comment on that
		// field.
		LeaderboardManager.appId = appId;
		LeaderboardRequest request = new LeaderboardRequest(listener, path, method);


		// A match means the same path, method and params text is already in flight, so only the
		// listener is added and no second HTTP call is made.
		LeaderboardThread thread = (LeaderboardThread)runningThreads.get(request.requestKey);
		if (thread != null) {
			AYPLUSLog.logDebug(TAG, "[sendLoadLeaderboard]thread exist.");
			thread.addLeaderboardListener(listener);
		} else {
			// A worker running another key makes this request wait; only the handler starts queued
			// requests, after the running slot empties.
			if (runningThreads.size() > 0) {
				LeaderboardRequest pendingRequest = (LeaderboardRequest)pendingRequests.get(request.requestKey);


				if (pendingRequest != null) {
					AYPLUSLog.logDebug(TAG, "[sendLoadLeaderboard] info exist");
					pendingRequest.addLeaderboardListener(listener);
				} else {
					AYPLUSLog.logDebug(TAG, "[sendLoadLeaderboard]info add");
					pendingRequests.put(request.requestKey, request);
					requestQueue.add(request.requestKey);
				}
			} else {
				AYPLUSLog.logDebug(TAG, "[sendLoadLeaderboard]thread <1");
				LeaderboardThread newThread = new LeaderboardThread(request);
				// Registered before start() so that a send for the same key made before this
				// worker's result is handled finds it and joins, instead of starting a second
				// call.
				runningThreads.put(request.requestKey, newThread);
				newThread.start();
			}
		}





	}

	/**
	 * Same three-way dispatch as sendLoadLeaderboard, for a notify request whose listeners receive
	 * only the notify data map.
	 */
	public final void sendNotifyLeaderboardUpdate(OnNotifyLeaderboardUpdateListener listener, String path, String method, String appId) {

		AYPLUSLog.logDebug(TAG, "[sendNotifyLeaderboardUpdate]");
		LeaderboardManager.appId = appId;
		LeaderboardRequest request = new LeaderboardRequest(listener, path, method);

		LeaderboardThread thread = (LeaderboardThread)runningThreads.get(request.requestKey);
		if (thread != null) {
			AYPLUSLog.logDebug(TAG, "[sendNotifyLeaderboardUpdate]thread exist.");
			thread.addNotifyListener(listener);
		} else {
			if (runningThreads.size() > 0) {
				LeaderboardRequest pendingRequest = (LeaderboardRequest) pendingRequests.get(request.requestKey);

				if (pendingRequest != null) {
					AYPLUSLog.logDebug(TAG, "[sendNotifyLeaderboardUpdate] info exist");
					pendingRequest.addNotifyListener(listener);
				} else {
					AYPLUSLog.logDebug(TAG, "[sendNotifyLeaderboardUpdate]info add");
					pendingRequests.put(request.requestKey, request);
					requestQueue.add(request.requestKey);
				}
			} else {
				AYPLUSLog.logDebug(TAG, "[sendNotifyLeaderboardUpdate]thread <1");
				LeaderboardThread newThread = new LeaderboardThread(request);
				runningThreads.put(request.requestKey, newThread);
				newThread.start();

			}
		}


	}

	/**
	 * Same dispatch; params enters the key through its string form, so submits with identical JSON
	 * text share one HTTP call and every joined listener gets the same result.
	 */
	public final void sendSubmitScore(OnScoreSubmittedListener listener, String path, String method, JSONObject params, String appId) {

		AYPLUSLog.logDebug(TAG, "[sendSubmitScore]");
		LeaderboardManager.appId = appId;
		LeaderboardRequest request = new LeaderboardRequest(listener, path, method, params);

		LeaderboardThread thread = (LeaderboardThread) runningThreads.get(request.requestKey);
		if (thread != null) {
			AYPLUSLog.logDebug(TAG, "[sendSubmitScore] thread exist.");
			thread.addSubmitListener(listener);
		} else {
			if (runningThreads.size() > 0) {
				LeaderboardRequest pendingRequest = (LeaderboardRequest)pendingRequests.get(request.requestKey);

				if (pendingRequest != null) {
					AYPLUSLog.logDebug(TAG, "[sendSubmitScore] info exist");
					pendingRequest.addSubmitListener(listener);
				} else {
					AYPLUSLog.logDebug(TAG, "[sendSubmitScore] info add");
					pendingRequests.put(request.requestKey, request);
					requestQueue.add(request.requestKey);
				} 
			} else {
				AYPLUSLog.logDebug(TAG, "[sendSubmitScore] thread <1");
				LeaderboardThread newThread = new LeaderboardThread(request);
				runningThreads.put(request.requestKey, newThread);
				newThread.start();
			}
		}

	}

	/**
	 * Same dispatch; offset, limit and leaderboard are passed to the request but do not enter its
	 * key.
	 */
	public final void sendLoadScores(OnScoresLoadedListener listener, String path, String method, int offset, int limit, String appId, Leaderboard leaderboard) {

		AYPLUSLog.logDebug(TAG, "[sendLoadScores]");
		LeaderboardManager.appId = appId;
		LeaderboardRequest request = new LeaderboardRequest(listener, path, method, offset, limit, leaderboard);

		LeaderboardThread thread = (LeaderboardThread) runningThreads.get(request.requestKey);
		if (thread != null) {
			AYPLUSLog.logDebug(TAG, "[sendLoadScores]thread exist.");
			thread.addScoresListener(listener);
		} else {
			if (runningThreads.size() > 0) {
				LeaderboardRequest pendingRequest = (LeaderboardRequest)pendingRequests.get(request.requestKey);

				if (pendingRequest != null) {
					AYPLUSLog.logDebug(TAG, "[sendLoadScores] info exist.");
					pendingRequest.addScoresListener(listener);
				} else {
					AYPLUSLog.logDebug(TAG, "[sendLoadScores] info add");
					pendingRequests.put(request.requestKey, request);
					requestQueue.add(request.requestKey);
				}
			} else {
				AYPLUSLog.logDebug(TAG, "[sendLoadScores]thread < 1");
				LeaderboardThread newThread = new LeaderboardThread(request);
				runningThreads.put(request.requestKey, newThread);
				newThread.start();
			}
		}



	}

	/**
	 * the worker thread
	 *
	 */
	final class LeaderboardThread extends Thread {
		/**
		 * The add methods forward to this request, so a caller joining a running thread reaches
		 * the same listener lists that the handler will call.
		 */
		private LeaderboardRequest request;
		JSONObject response = null;
		public LeaderboardThread(LeaderboardRequest r) {
			this.request = r;
		}

		public final void addLeaderboardListener(OnLeaderboardLoadedListener l) {
			if (this.request != null) {
				request.addLeaderboardListener(l);
			}
		}

		public final void addNotifyListener (OnNotifyLeaderboardUpdateListener l) {
			if (this.request != null) {
				request.addNotifyListener(l);
			}

		}

		public final void addSubmitListener(OnScoreSubmittedListener l) {
			if (this.request != null) {
				request.addSubmitListener(l);
			}
		}

		public final void addScoresListener(OnScoresLoadedListener l) {
			if (this.request != null) {
				request.addScoresListener(l);
			}
		}

		@Override
		public final void run() {
			AYPLUSLog.logDebug(TAG, "thread run.");
			Message msg = new Message();
			// A new client is made for each run, and the result getters below read from this same
			// instance after req returns.
			HttpClientHandler httpClient = new HttpClientHandler(AYPLUSGame.getServerAddress0(), HttpClientHandler.GAME_TYPE_LEADERBOARD, appId);
			// Blocks this worker thread; the returned code is stored on the request and passed to
			// every listener.
			int resultCode = httpClient.req(request.path, request.method, request.params, request.requestType, request.leaderboard);
			
			// The what code chosen here selects the matching notify method in LeaderboardHandler,
			// and the result fields are set before the message is posted so the handler finds them
			// filled.
			switch (request.requestType) {
			case HttpClientHandler.API_SCORE_SUBMIT:
				UserResultScore userResult = httpClient.getUserResultScore();
				request.setResultCode(resultCode);
				request.setUserResult(userResult);

				msg.what = 0;
				msg.obj = request;

				LeaderboardManager.this.handler.sendMessage(msg);
				
				break;
			case HttpClientHandler.API_LOAD_SCORES:
				ScoreCollection scoreCollection = httpClient.getScoreCollection();
				request.setResultCode(resultCode);
				request.setScores(scoreCollection);

				msg.what = 1;
				msg.obj = request;
				LeaderboardManager.this.handler.sendMessage(msg);
				
				break;
			case HttpClientHandler.API_LOAD_LEADERBOARD:
				LeaderboardCollection leaderboardCollection = httpClient.getLeaderboardCollection();
				request.setResultCode(resultCode);
				request.setLeaderboards(leaderboardCollection);

				msg.what = 2;
				msg.obj = request;
				LeaderboardManager.this.handler.sendMessage(msg);
				
				break;
			case HttpClientHandler.API_NOTIFY_LEADERBOARD_CHANGE:
				HashMap notifyData = httpClient.getNotifyLeaderboard();
				request.setResultCode(resultCode);
				request.setNotifyData(notifyData);

				msg.what=3;
				msg.obj=request;
				
				LeaderboardManager.this.handler.sendMessage(msg);
				break;

			// Each constructor sets one of the four types above, so requests built in this class
			// do not reach this branch.
			default:
				break;
			}

		}
	}

	/**
	 * One merged call: its inputs, the key built from them, one listener list per result kind, and
	 * the result fields the worker fills before the handler calls the listeners. Each constructor
	 * fills only the listener list of its own kind and sets requestType to match.
	 */
	final class LeaderboardRequest {
		String requestKey;
		private String path;
		private String method;
		private ArrayList leaderboardListeners = new ArrayList();
		private ArrayList<OnScoresLoadedListener> scoresListeners = new ArrayList<OnScoresLoadedListener>();
		private ArrayList submitListeners = new ArrayList();
		private ArrayList notifyListeners = new ArrayList();

		private Activity activity;
		private AYPLUS sdk;
		private AYPLUSSocial social;
		private JSONObject params;

		private int offset = 0;
		private int limit = 0;
		/**
		 * Stays -1 until the worker stores the HTTP result code.
		 */
		private int resultCode = -1;
		/**
		 * An HttpClientHandler API constant set by each constructor; it chooses both the branch in
		 * run() and the what code sent to the handler.
		 */
		private int requestType = 0;
		
		private UserResultScore userResult;
		private ScoreCollection scores;
		private LeaderboardCollection leaderboards;
		private Leaderboard leaderboard = null;
		private HashMap notifyData = null;

		
		public LeaderboardRequest(OnLeaderboardLoadedListener leaderboardListener, String path, String method) {
			this.path = path;
			this.method = method;
			this.params = null;
			this.leaderboardListeners.clear();
			this.leaderboardListeners.add(leaderboardListener);
			
			// Called after path, method and params are assigned, because the key is built from
			// them.
			this.requestKey = buildKey();
			requestType = HttpClientHandler.API_LOAD_LEADERBOARD;
		}
		
		public LeaderboardRequest(OnNotifyLeaderboardUpdateListener notifyListener, String path, String method) {
			this.path = path;
			this.method = method;
			this.params = null;
			this.notifyListeners.clear();
			this.notifyListeners.add(notifyListener);
			
			this.requestKey = buildKey();
			requestType = HttpClientHandler.API_NOTIFY_LEADERBOARD_CHANGE;
		}
		
		public LeaderboardRequest(OnScoreSubmittedListener submitListener, String path, String method, JSONObject params) {
			this.path = path;
			this.method = method;
			this.params = params;
			this.submitListeners.clear();
			this.submitListeners.add(submitListener);
			
			this.requestKey = buildKey();
			requestType = HttpClientHandler.API_SCORE_SUBMIT;
		}
		
		public LeaderboardRequest(OnScoresLoadedListener scoreListener, String path, String method, int offset, int limit, Leaderboard leaderboard) {
			this.path = path;
			this.method = method;
			this.scoresListeners.clear();
			this.scoresListeners.add(scoreListener);
			
			this.requestKey = buildKey();
			this.offset = offset;
			this.limit = limit;
			requestType = HttpClientHandler.API_LOAD_SCORES;
			
			this.activity = null;
			this.sdk = null;
			this.leaderboard = leaderboard;
			
			if (this.sdk != null) {
				this.social = sdk.getSocialInstance();
			}
		}

		/**
		 * Only path, method and the text of params form the key; for example, "/a", "GET" and null
		 * give "/aGETnull". The score-list constructor never sets params, so its key has
		 * the same form as leaderboard and notify keys.
		 */
		private String buildKey() {
			return path + method + params;
		}

		/**
		 * Every scores listener gets the same result code and collection; this runs on the
		 * handler's thread.
		 */
		public final void notifyScoresLoaded() {
			for (Iterator it = scoresListeners.iterator(); it.hasNext();) {
				OnScoresLoadedListener l = (OnScoresLoadedListener) it.next();
				l.onScoresLoaded(this.resultCode, this.scores);
			}
		}

		public final void setResultCode(int resultCode) {
			this.resultCode = resultCode; 
		}

		public final void setLeaderboards(LeaderboardCollection leaderboards) {
			this.leaderboards = leaderboards;
		}

		/**
		 * Duplicates are found by identity (==): the same listener object added twice is called
		 * once, while two distinct but equal objects are both called.
		 */
		public final void addLeaderboardListener(OnLeaderboardLoadedListener l) {
			boolean dup = false;
			for (Iterator it = this.leaderboardListeners.iterator(); it.hasNext();)
				if ((OnLeaderboardLoadedListener) it.next() == l) dup = true;
			if (!dup) {
				this.leaderboardListeners.add(l);
			}
		}

		/**
		 * Same identity check as addLeaderboardListener.
		 */
		public final void addNotifyListener(OnNotifyLeaderboardUpdateListener l) {
			boolean dup = false;
			for (Iterator it = this.notifyListeners.iterator(); it.hasNext();)
				if ((OnNotifyLeaderboardUpdateListener) it.next() == l) dup = true;
			if (!dup) {
				this.notifyListeners.add(l);
			}
		}

		/**
		 * Same identity check as addLeaderboardListener.
		 */
		public final void addSubmitListener(OnScoreSubmittedListener l) {
			boolean dup = false;
			for (Iterator it = this.submitListeners.iterator(); it.hasNext();)
				if ((OnScoreSubmittedListener) it.next() == l) dup = true;
			if (!dup) {
				this.submitListeners.add(l);
			}
		}

		/**
		 * Same identity check as addLeaderboardListener.
		 */
		public final void addScoresListener(OnScoresLoadedListener l) {
			boolean dup = false;
			for (Iterator it = this.scoresListeners.iterator(); it.hasNext();)
				if ((OnScoresLoadedListener) it.next() == l) dup = true;
			if (!dup) {
				this.scoresListeners.add(l);
			}
		}

		public final void setScores(ScoreCollection scores) {
			this.scores = scores;
		}

		public final void setUserResult(UserResultScore userResult) {
			this.userResult = userResult;
		}

		public final void setNotifyData(HashMap notifyData) {
			this.notifyData = notifyData;
		}

		/**
		 * Every submit listener gets the same result code and user result, in the order the
		 * listeners were added.
		 */
		public final void notifySubmitted() {
			for (Iterator it = this.submitListeners.iterator(); it.hasNext();) {
				OnScoreSubmittedListener l = (OnScoreSubmittedListener)it.next();
				l.onScoreSubmitted(this.resultCode, this.userResult);
			}
		}

		/**
		 * Every leaderboard listener gets the same result code and collection.
		 */
		public final void notifyLeaderboardLoaded() {
			for (Iterator it = this.leaderboardListeners.iterator(); it.hasNext();) {
				OnLeaderboardLoadedListener l = (OnLeaderboardLoadedListener)it.next();
				l.onLeaderboardLoaded(this.resultCode, this.leaderboards);
			}
		}

		/**
		 * Notify listeners get only the data map, not the result code.
		 */
		public final void notifyNotifyUpdate() {
			for (Iterator it = this.notifyListeners.iterator(); it.hasNext();) {
				OnNotifyLeaderboardUpdateListener l = (OnNotifyLeaderboardUpdateListener)it.next();
				l.onNotifyLeaderboardUpdate(this.notifyData);
			}
		}
	}

	/**
	 * Created when the manager is built; the no-argument Handler constructor binds it to the
	 * creating thread's Looper, so listener callbacks and queue advancing run on that thread.
	 */
	private Handler handler = new LeaderboardHandler(this);
}

/*
 * Runs achievement HTTP calls on background threads, one at a time, and merges calls that repeat a
 * running or waiting one. Each send method builds an AchievementRequest keyed by path, method and
 * body. If a thread with the same key is running, the listener joins it; if any other thread runs,
 * the request waits in pendingRequests with its key appended to pendingOrder; otherwise a new
 * AchievementThread starts at once. The thread performs the call through HttpClientHandler, stores
 * the result on its request and posts it to the AchievementHandler, which calls the listeners and
 * starts the next waiting request.
 */
package com.valvalio.ayplus.game;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.achievement.AchievementCollection;
import com.valvalio.ayplus.game.achievement.OnAchievementLoadedListener;
import com.valvalio.ayplus.game.achievement.OnAchievementUpdatedListener;
import com.valvalio.ayplus.game.achievement.OnNotifyAchievementUpdateListener;
import com.valvalio.ayplus.game.achievement.UserAchievementResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

final class AchievementRequestManager
{
	/**
	 * The handler is built with Handler's no-argument constructor, so it binds to the Looper of
	 * the constructing thread; that thread must have a Looper, or construction throws.
	 */
	public AchievementRequestManager()
	{
		runningThreads = new HashMap();
		pendingRequests = new HashMap();
		pendingOrder = new ArrayList();
		appId = null;
		handler = new AchievementHandler(this);
	}

	/**
	 * Chooses among three outcomes by key. Example: with path "/a", method "GET" and a null
	 * payload the key is "/aGETnull". If a thread for that key runs, the listener joins it; if a
	 * thread for another key runs, the request waits or joins the waiting one; if nothing runs, a
	 * thread starts now.
	 */
	public final void sendLoadAchievement(OnAchievementLoadedListener listener,
			String path, String method, JSONObject payload, String appId)
	{
		AYPLUSLog.logDebug(AchievementRequestManager.TAG,
				"[sendLoadAchievement]");
		// Stored on every call; a thread reads appId when it runs, so a waiting request uses the
		// value from the latest send call, not its own.
		this.appId = appId;
		AchievementRequest request = new AchievementRequest(listener, path,
				method, payload);
		AchievementThread thread = (AchievementThread) runningThreads
				.get(request.key);
		if (thread != null)
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG,
					"[sendLoadLeaderboard]thread exist.");
			thread.addLoadListener(listener);
		} else if (runningThreads.size() > 0)
		{
			AchievementRequest pendingRequest = (AchievementRequest) pendingRequests
					.get(request.key);
			if (pendingRequest != null)
			{
				AYPLUSLog.logDebug(AchievementRequestManager.TAG,
						"[sendLoadAchievement] info exist");
				pendingRequest.addLoadedListener(listener);
			} else
			{
				AYPLUSLog.logDebug(AchievementRequestManager.TAG,
						"[sendLoadAchievement]info add");
				// The map finds a waiting request by key, the list keeps arrival order, and the
				// handler starts waiting requests in that order.
				pendingRequests.put(request.key, request);
				pendingOrder.add(request.key);
			}
		} else
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG,
					"[sendLoadAchievement]thread <1");
			AchievementThread newThread = new AchievementThread(request);
			runningThreads.put(request.key, newThread);
			newThread.start();
		}
	}

	/**
	 * Same choice as sendLoadAchievement, with the listener placed in the update listener lists.
	 */
	public final void sendUpdateAchievement(
			OnAchievementUpdatedListener listener, String path, String method,
			JSONObject payload, String appId)
	{
		AYPLUSLog.logDebug(AchievementRequestManager.TAG,
				"[sendUpdateAchievement]");

		this.appId = appId;
		AchievementRequest request = new AchievementRequest(listener, path,
				method, payload);
		AchievementThread thread = (AchievementThread) runningThreads
				.get(request.key);
		if (thread != null)
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG,
					"[sendUpdateAchievement] thread exist.");
			thread.addUpdateListener(listener);
		} else if (runningThreads.size() > 0)
		{
			AchievementRequest pendingRequest = (AchievementRequest) pendingRequests
					.get(request.key);
			if (pendingRequest != null)
			{
				AYPLUSLog.logDebug(AchievementRequestManager.TAG,
						"[sendUpdateAchievement] info exist");
				pendingRequest.addUpdatedListener(listener);
			} else
			{
				AYPLUSLog.logDebug(AchievementRequestManager.TAG,
						"[sendUpdateAchievement] info add");
				pendingRequests.put(request.key, request);
				pendingOrder.add(request.key);
			}
		} else
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG,
					"[sendUpdateAchievement] thread <1");
			AchievementThread newThread = new AchievementThread(request);
			runningThreads.put(request.key, newThread);
			newThread.start();
		}
	}

	/**
	 * Same choice again for notify listeners; there is no payload, so the key is path and method
	 * followed by "null".
	 */
	public final void sendNotifyAchievementUpdate(
			OnNotifyAchievementUpdateListener listener, String path,
			String method, String appId)
	{
		AYPLUSLog.logDebug(AchievementRequestManager.TAG,
				"[sendNotifyAchievementUpdate]");

		this.appId = appId;
		AchievementRequest request = new AchievementRequest(listener, path,
				method);
		AchievementThread thread = (AchievementThread) runningThreads
				.get(request.key);
		if (thread != null)
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG,
					"[sendNotifyAchievementUpdate] thread exist.");
			thread.addNotifyListener(listener);
		} else if (runningThreads.size() > 0)
		{
			AchievementRequest pendingRequest = (AchievementRequest) pendingRequests
					.get(request.key);
			if (pendingRequest != null)
			{
				AYPLUSLog.logDebug(AchievementRequestManager.TAG,
						"[sendNotifyAchievementUpdate] info exist");
				pendingRequest.addNotifyListener(listener);
			} else
			{
				AYPLUSLog.logDebug(AchievementRequestManager.TAG,
						"[sendNotifyAchievementUpdate] info add");
				pendingRequests.put(request.key, request);
				pendingOrder.add(request.key);
			}
		} else
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG,
					"[sendNotifyAchievementUpdate] thread <1");
			AchievementThread newThread = new AchievementThread(request);
			runningThreads.put(request.key, newThread);
			newThread.start();
		}
	}

	static final String TAG = AchievementRequestManager.class.getName();
	/**
	 * Maps a key to the thread working on it; the entry is put before the thread starts and
	 * removed by AchievementHandler when the result message arrives. It is package-private so the
	 * handler can reach it, like the two fields below.
	 */
	HashMap runningThreads;
	HashMap pendingRequests;
	/**
	 * Waiting keys in arrival order; the handler skips any key that no longer has an entry in
	 * pendingRequests.
	 */
	ArrayList pendingOrder;
	private String appId;
	private Handler handler;

	final class AchievementThread
		extends Thread
	{

		public AchievementThread(AchievementRequest _req)
		{
			payload = null;
			request = _req;
		}

		/**
		 * Adds to the running request, so the joining listener gets the same result when the
		 * handler delivers it.
		 */
		public final void addLoadListener(OnAchievementLoadedListener listener)
		{
			if (request != null)
				request.addLoadedListener(listener);
		}

		public final void addUpdateListener(
				OnAchievementUpdatedListener listener)
		{
			if (request != null)
				request.addUpdatedListener(listener);
		}

		public final void addNotifyListener(
				OnNotifyAchievementUpdateListener listener)
		{
			if (request != null)
				request.addNotifyListener(listener);
		}

		/**
		 * Blocks on the HTTP call on this worker thread; only the posted Message brings the result
		 * to the handler's thread, where the listeners run.
		 */
		@Override
		public final void run()
		{
			AYPLUSLog.logDebug(AchievementRequestManager.TAG, "thread run.");
			Message msg = new Message();
			// A new client per run takes the server address from AYPLUSGame and the appId field as
			// it is at run time.
			final HttpClientHandler httpClient = new HttpClientHandler(
					AYPLUSGame.getServerAddress0(), HttpClientHandler.GAME_TYPE_ACHIEVEMENT, appId);
			final int result = httpClient.req(request.path, request.method,
					request.body, request.type, null);
			AchievementCollection collection = null;
			UserAchievementResult updateResult = null;
			// The constructors always set one of these three codes, and each case uses the what
			// value the handler switches on: 0, 1 or 2.
			switch (request.type)
			{
				case HttpClientHandler.API_LOAD_ACHIEVEMENT:
					collection = httpClient.getAchievementCollection();
					request.setResultCode(result);
					request.setCollection(collection);
					msg.what = 0;
					msg.obj = request;
					handler.sendMessage(msg);
					break;
				case HttpClientHandler.API_UPDATE_ACHIEVEMENT:
					updateResult = httpClient.getAchievementResult();
					request.setResultCode(result);
					request.setResult(updateResult);
					msg.what = 1;
					msg.obj = request;
					handler.sendMessage(msg);
					break;
				case HttpClientHandler.API_NOTIFY_ACHIEVEMENT_CHANGE:
					HashMap notifyData = httpClient.getNotifyAchievement();
					// No result code is set here, so resultCode stays -1; notifyNotify does not
					// pass it to listeners.
					request.setNotifyData(notifyData);
					msg.what = 2;
					msg.obj = request;
					handler.sendMessage(msg);
					break;
			}
		}

		JSONObject payload;
		private AchievementRequest request;
	}

	/**
	 * Holds one call's inputs, its key, the listeners waiting on it and the results the thread
	 * stores before the handler reads them.
	 */
	final class AchievementRequest
	{

		public final void notifyLoaded()
		{
			for (Iterator it = loadedListeners.iterator(); it.hasNext();)
			{
				OnAchievementLoadedListener l = (OnAchievementLoadedListener) it
						.next();
				l.onAchievementLoaded(resultCode, collection);
			}
		}

		public final void setResultCode(int _code)
		{
			resultCode = _code;
		}

		public final void setCollection(AchievementCollection _collection)
		{
			collection = _collection;
		}

		/**
		 * Listeners are compared by identity, so adding the same listener object twice leaves one
		 * entry and one callback; two distinct objects both stay.
		 */
		public final void addLoadedListener(OnAchievementLoadedListener listener)
		{
			boolean have_this_listener = false;
			OnAchievementLoadedListener l;
			for (Iterator it = loadedListeners.iterator(); it.hasNext();)
			{
				l = (OnAchievementLoadedListener) it.next();
				if (l == listener)
					have_this_listener = true;
			}

			if (!have_this_listener)
				loadedListeners.add(listener);
		}

		public final void addUpdatedListener(
				OnAchievementUpdatedListener listener)
		{
			boolean have_this_listener = false;
			OnAchievementUpdatedListener l;
			for (Iterator it = updatedListeners.iterator(); it.hasNext();)
			{
				l = (OnAchievementUpdatedListener) it.next();
				if (l == listener)
					have_this_listener = true;
			}

			if (!have_this_listener)
				updatedListeners.add(listener);
		}

		public final void addNotifyListener(
				OnNotifyAchievementUpdateListener listener)
		{
			boolean have_this_listener = false;
			OnNotifyAchievementUpdateListener l;
			for (Iterator it = notifyListeners.iterator(); it.hasNext();)
			{
				l = (OnNotifyAchievementUpdateListener) it.next();
				if (l == listener)
					have_this_listener = true;
			}

			if (!have_this_listener)
				notifyListeners.add(listener);
		}

		public final void setResult(UserAchievementResult _result)
		{
			result = _result;
		}

		public final void setNotifyData(HashMap _map)
		{
			notifyData = _map;
		}

		public final void notifyUpdated()
		{
			for (Iterator it = updatedListeners.iterator(); it.hasNext();)
			{
				OnAchievementUpdatedListener l = (OnAchievementUpdatedListener) it
						.next();
				l.onAchievementUpdated(resultCode, result);
			}
		}

		public final void notifyNotify()
		{
			for (Iterator it = notifyListeners.iterator(); it.hasNext();)
			{
				OnNotifyAchievementUpdateListener l = (OnNotifyAchievementUpdateListener) it
						.next();
				l.onNotifyAchievementUpdate(notifyData);
			}
		}

		private ArrayList loadedListeners;
		private ArrayList updatedListeners;
		private ArrayList notifyListeners;
		private String path;
		private String method;
		private JSONObject body;
		private AchievementCollection collection;
		private UserAchievementResult result;
		/**
		 * Stays -1 until the worker thread stores the code from HttpClientHandler.req.
		 */
		private int resultCode;
		private int type;
		String key;
		private HashMap notifyData;

		/**
		 * Builds a load request; the other two constructors differ only in which list gets the
		 * listener, the body and the type.
		 */
		public AchievementRequest(OnAchievementLoadedListener listener,
				String _path, String _method, JSONObject payload)
		{
			loadedListeners = new ArrayList();
			updatedListeners = new ArrayList();
			notifyListeners = new ArrayList();
			resultCode = -1;
			type = 0;
			notifyData = null;
			path = _path;
			method = _method;
			body = payload;
			loadedListeners.clear();
			loadedListeners.add(listener);
			key = buildKey();
			// The key is built before type is set and does not include it.
			type = HttpClientHandler.API_LOAD_ACHIEVEMENT;
		}

		public AchievementRequest(OnAchievementUpdatedListener listener,
				String _path, String _method, JSONObject payload)
		{
			loadedListeners = new ArrayList();
			updatedListeners = new ArrayList();
			notifyListeners = new ArrayList();
			resultCode = -1;
			type = 0;
			notifyData = null;
			path = _path;
			method = _method;
			body = payload;
			updatedListeners.clear();
			updatedListeners.add(listener);
			key = buildKey();
			type = HttpClientHandler.API_UPDATE_ACHIEVEMENT;
		}

		public AchievementRequest(OnNotifyAchievementUpdateListener listener,
				String _path, String _method)
		{
			loadedListeners = new ArrayList();
			updatedListeners = new ArrayList();
			notifyListeners = new ArrayList();
			resultCode = -1;
			type = 0;
			notifyData = null;
			path = _path;
			method = _method;
			body = null;
			notifyListeners.clear();
			notifyListeners.add(listener);
			key = buildKey();
			type = HttpClientHandler.API_NOTIFY_ACHIEVEMENT_CHANGE;
		}

		/**
		 * Plain concatenation with no separator, where a null body becomes the text "null". For
		 * example, path "/x", method "POST" and body {"a":1} give /xPOST{"a":1}.
		 */
		private String buildKey()
		{
			return path + method + body;
		}
	}

}

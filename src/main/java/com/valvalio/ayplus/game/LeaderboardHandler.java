package com.valvalio.ayplus.game;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Receives finished requests from the worker threads, frees the worker slot, calls their listeners,
 * then starts the next queued request. Cases 0 to 3 match the msg.what values set in
 * LeaderboardThread.run() and differ only in the notify method they call.
 */
final class LeaderboardHandler extends Handler {
	
	final LeaderboardManager manager;

	LeaderboardHandler(LeaderboardManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		AYPLUSLog.logDebug(LeaderboardManager.TAG, "Handler, msg.what =" + msg.what);
		switch (msg.what) {
		case 0:
			if (msg.obj instanceof LeaderboardManager.LeaderboardRequest) {
				LeaderboardManager.LeaderboardRequest request = (LeaderboardManager.LeaderboardRequest)msg.obj;
				// The running entry is removed before the listeners run. A send call made from
				// inside a listener therefore starts a new request rather than joining this finished
				// one.
				manager.runningThreads.remove(request.requestKey);
				request.notifySubmitted();
				// start the next queued request once no worker thread is running
				if (manager.pendingRequests.size() > 0 && manager.requestQueue.size() > 0 && manager.runningThreads.size() <= 0)
				{
					// The head of requestQueue is the oldest waiting key, so requests start in the
					// order they were queued.
					LeaderboardManager.LeaderboardRequest nextRequest =    (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0));

					// Skips queue keys that have no pending request.
					while (nextRequest == null && manager.requestQueue.size() > 0) {
						manager.requestQueue.remove(0);
						nextRequest = manager.requestQueue.size() > 0 ? (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0)) : null;
					}

					if (nextRequest != null) {
						LeaderboardManager.LeaderboardThread nextThread = manager.new LeaderboardThread(nextRequest);
						manager.runningThreads.put(nextRequest.requestKey, nextThread);
						nextThread.start();
						// nextRequest came from the queue head, so this removes the same key from both
						// collections and keeps them in step.
						manager.pendingRequests.remove(manager.requestQueue.get(0));
						manager.requestQueue.remove(0);
					}
				}
			}
			break;
		// Same steps as case 0, for score lists.
		case 1:
			if (msg.obj instanceof LeaderboardManager.LeaderboardRequest) {
				LeaderboardManager.LeaderboardRequest request = (LeaderboardManager.LeaderboardRequest)msg.obj;
				manager.runningThreads.remove(request.requestKey);
				request.notifyScoresLoaded();
				// start the next queued request once no worker thread is running
				if (manager.pendingRequests.size() > 0 && manager.requestQueue.size() > 0 && manager.runningThreads.size() <= 0) {
					LeaderboardManager.LeaderboardRequest nextRequest = (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0));
					while (nextRequest == null && manager.requestQueue.size() > 0) {
						manager.requestQueue.remove(0);
						nextRequest = manager.requestQueue.size() > 0 ? (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0)) : null;
					}

					if (nextRequest != null) {
						LeaderboardManager.LeaderboardThread nextThread = manager.new LeaderboardThread(nextRequest);
						manager.runningThreads.put(nextRequest.requestKey, nextThread);
						nextThread.start();
						manager.pendingRequests.remove(manager.requestQueue.get(0));
						manager.requestQueue.remove(0);
					}

				}
			}
			break;
		// Same steps as case 0, for the leaderboard list.
		case 2:
			if (msg.obj instanceof LeaderboardManager.LeaderboardRequest) {
				LeaderboardManager.LeaderboardRequest request = (LeaderboardManager.LeaderboardRequest)msg.obj;
				manager.runningThreads.remove(request.requestKey);
				request.notifyLeaderboardLoaded();
				// start the next queued request once no worker thread is running
				if (manager.pendingRequests.size() > 0 && manager.requestQueue.size() > 0 && manager.runningThreads.size() <= 0)
				{
					LeaderboardManager.LeaderboardRequest nextRequest =    (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0));

					while (nextRequest == null && manager.requestQueue.size() > 0) {
						manager.requestQueue.remove(0);
						nextRequest = manager.requestQueue.size() > 0 ? (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0)) : null;
					}

					if (nextRequest != null) {
						LeaderboardManager.LeaderboardThread nextThread = manager.new LeaderboardThread(nextRequest);
						manager.runningThreads.put(nextRequest.requestKey, nextThread);
						nextThread.start();
						manager.pendingRequests.remove(manager.requestQueue.get(0));
						manager.requestQueue.remove(0);
					}

				}
			}
			break;
		// Same steps as case 0, for update notifications.
		case 3:
			if (msg.obj instanceof LeaderboardManager.LeaderboardRequest) {
				LeaderboardManager.LeaderboardRequest request = (LeaderboardManager.LeaderboardRequest)msg.obj;
				manager.runningThreads.remove(request.requestKey);
				request.notifyNotifyUpdate();
				// start the next queued request once no worker thread is running
				if (manager.pendingRequests.size() > 0 && manager.requestQueue.size() > 0 && manager.runningThreads.size() <= 0) {
					LeaderboardManager.LeaderboardRequest nextRequest = (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0));
					while (nextRequest == null && manager.requestQueue.size() > 0) {
						manager.requestQueue.remove(0);
						nextRequest = manager.requestQueue.size() > 0 ? (LeaderboardManager.LeaderboardRequest)manager.pendingRequests.get(manager.requestQueue.get(0)) : null;
					}
					if (nextRequest != null) {
						LeaderboardManager.LeaderboardThread nextThread = manager.new LeaderboardThread(nextRequest);
						manager.runningThreads.put(nextRequest.requestKey, nextThread);
						nextThread.start();
						manager.pendingRequests.remove(manager.requestQueue.get(0));
						manager.requestQueue.remove(0);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}

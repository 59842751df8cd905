/*
 * Delivers achievement results posted by AchievementRequestManager's worker threads and keeps that
 * manager's queue moving. Message code 0 carries a load result, 1 an update result and 2 a notify
 * result. Each case removes the request's key from runningThreads and calls the matching notify
 * method on the request. When nothing else is running, it then starts the oldest pending request
 * that still has a map entry. The three cases differ only in which notify method they call, so a
 * change to the queue logic must be made in all three.
 */
package com.valvalio.ayplus.game;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Runs on the thread that built the manager. Each message frees the single running slot, delivers
 * a result to its listeners and starts the oldest pending request.
 */
final class AchievementHandler extends Handler
{
	 /**
	  * Keeps the manager whose runningThreads, pendingRequests and pendingOrder this handler reads
	  * and changes directly.
	  */
	 AchievementHandler(AchievementRequestManager manager)
	{
		this.manager = manager;
	}

	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		AYPLUSLog.logDebug(AchievementRequestManager.TAG, "Handler, msg.what =" + msg.what);
		// The what values are the ones AchievementThread.run sets; any other value is ignored.
		switch (msg.what)
		{
			case 0:
				// The instanceof check also rejects a null obj, in which case nothing is removed
				// or started.
				if (msg.obj instanceof AchievementRequestManager.AchievementRequest)
				{
					AchievementRequestManager.AchievementRequest request = (AchievementRequestManager.AchievementRequest) msg.obj;
					// Removing the key frees the slot before the listeners run, so a send call made
					// from one of them starts anew; the next request starts only when no other is
					// running.
					manager.runningThreads.remove(request.key);
					request.notifyLoaded();
					if (manager.pendingRequests.size() > 0
							&& manager.pendingOrder.size() > 0
							&& manager.runningThreads.size() <= 0)
					{
						AchievementRequestManager.AchievementRequest nextRequest;
						// Skips keys with no waiting request: while the head of pendingOrder maps
						// to nothing, the head is removed and the next one is looked up, ending
						// with null once the list is empty. For example, order [a, b] with no
						// entry for a removes a and returns b's request.
						for (nextRequest = (AchievementRequestManager.AchievementRequest) manager.pendingRequests
								.get(manager.pendingOrder.get(0)); nextRequest == null
								&& manager.pendingOrder.size() > 0; nextRequest = manager.pendingOrder.size() > 0 ? (AchievementRequestManager.AchievementRequest) manager.pendingRequests
								.get(manager.pendingOrder.get(0)) : null)
							manager.pendingOrder.remove(0);

						if (nextRequest != null)
						{
							// The thread is registered under its key before it starts, so a send
							// call for the same key joins it instead of starting a second thread.
							AchievementRequestManager.AchievementThread thread = manager.new AchievementThread(
									nextRequest);
							manager.runningThreads.put(nextRequest.key, thread);
							thread.start();
							// The head of pendingOrder is still nextRequest's key here, so both
							// the map entry and the list entry for that request are dropped.
							manager.pendingRequests.remove(manager.pendingOrder
									.get(0));
							manager.pendingOrder.remove(0);
						}
					}
				}
				break;
			case 1:
				if (msg.obj instanceof AchievementRequestManager.AchievementRequest)
				{
					AchievementRequestManager.AchievementRequest request = (AchievementRequestManager.AchievementRequest) msg.obj;
					manager.runningThreads.remove(request.key);
					// Same steps as the load case, but update listeners receive the code and the
					// result.
					request.notifyUpdated();
					if (manager.pendingRequests.size() > 0
							&& manager.pendingOrder.size() > 0
							&& manager.runningThreads.size() <= 0)
					{
						AchievementRequestManager.AchievementRequest nextRequest;
						for (nextRequest = (AchievementRequestManager.AchievementRequest) manager.pendingRequests
								.get(manager.pendingOrder.get(0)); nextRequest == null
								&& manager.pendingOrder.size() > 0; nextRequest = manager.pendingOrder.size() > 0 ? (AchievementRequestManager.AchievementRequest) manager.pendingRequests
								.get(manager.pendingOrder.get(0)) : null)
							manager.pendingOrder.remove(0);

						if (nextRequest != null)
						{
							AchievementRequestManager.AchievementThread thread = manager.new AchievementThread(
									nextRequest);
							manager.runningThreads.put(nextRequest.key, thread);
							thread.start();
							manager.pendingRequests.remove(manager.pendingOrder
									.get(0));
							manager.pendingOrder.remove(0);
						}
					}
				}
				break;
			case 2:
				if (msg.obj instanceof AchievementRequestManager.AchievementRequest)
				{
					AchievementRequestManager.AchievementRequest request = (AchievementRequestManager.AchievementRequest) msg.obj;
					manager.runningThreads.remove(request.key);
					// Notify listeners receive only the notify data; the result code is not
					// passed.
					request.notifyNotify();
					if (manager.pendingRequests.size() > 0
							&& manager.pendingOrder.size() > 0
							&& manager.runningThreads.size() <= 0)
					{
						AchievementRequestManager.AchievementRequest nextRequest;
						for (nextRequest = (AchievementRequestManager.AchievementRequest) manager.pendingRequests
								.get(manager.pendingOrder.get(0)); nextRequest == null
								&& manager.pendingOrder.size() > 0; nextRequest = manager.pendingOrder.size() > 0 ? (AchievementRequestManager.AchievementRequest) manager.pendingRequests
								.get(manager.pendingOrder.get(0)) : null)
							manager.pendingOrder.remove(0);

						if (nextRequest != null)
						{
							AchievementRequestManager.AchievementThread thread = manager.new AchievementThread(
									nextRequest);
							manager.runningThreads.put(nextRequest.key, thread);
							thread.start();
							manager.pendingRequests.remove(manager.pendingOrder
									.get(0));
							manager.pendingOrder.remove(0);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	final  AchievementRequestManager manager;
}

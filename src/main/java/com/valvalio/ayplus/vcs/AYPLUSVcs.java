/*
 * Keeps a virtual-currency ("fcoin") balance for the current user, with all state in static fields
 * that every instance shares. AyplusVcs_getFcoinInfo must run first: it records the activity and
 * user, prepares FcoinSync and starts FetchFcoinTask. That task's onPostExecute sets initialized,
 * refreshes the balance view and reports to the listener; until then getFcoin returns
 * AYPLUS_VCS_INIT_INCOMPLETE. In share mode (shareId 1) balances are read from the "AyShare"
 * device preference, otherwise from the "FCOIN" preference. Usage is recorded through
 * fcoin_usage_updateDB, which writes in the background with UpdateFcoinTask.
 */
package com.valvalio.ayplus.vcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;

public final class AYPLUSVcs {
	
	/**
	 * Only getInstance assigns this; isVcsInitialized tests it rather than the initialized flag.
	 */
	private static AYPLUSVcs instance = null;
	/**
	 * The activity from the last AyplusVcs_getFcoinInfo call; the dialog, preference reads and
	 * view refresh all use it, so it must be set before any of them run.
	 */
	private static Activity currentActivity;
	
	/**
	 * Set by activityDestroyed and cleared by each AyplusVcs_getFcoinInfo call; while it is true,
	 * update_fcoinView does nothing.
	 */
	private static boolean destroyed = false;
	private static boolean initialized = false;
	/**
	 * The user id seen at the last fetch or resume; getFcoin compares against it to detect a user
	 * switch.
	 */
	private static String currentUid = null;
	private static VcsListener vcsListener = null;
	
	/**
	 * Package-visible so that FcoinDbAccess.selectRemote can read it. It is true only while
	 * getFcoin queries the server after a user change on resume, and it makes the remote select
	 * run on a separate thread.
	 */
	static boolean vcsRequested = false;
	static int fcoinUpdateCount = 0;
	/**
	 * True when the last AyplusVcs_getFcoinInfo call received shareId 1; every balance read then
	 * uses the "AyShare" device preference instead of "FCOIN".
	 */
	private static boolean shareMode = false; 
	
	private static final String TAG = AYPLUSVcs.class.getName();

    static native String getServerAddress0();
    static native String getIdN(Object obj);
    static native String getGroupIdN(Object obj);
	
    private AYPLUSVcs(String devId) {
    	destroyed = false;
    	FcoinSync.setDeviceId(devId);
    }

	// Callers may run on a worker thread (the history sync), so the dialog is built on the UI thread.
	static void showInsufficientFcoinDialog() 
	{
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setTitle("Sorry !!!! you need to EARN more Virtual Currency");
				builder.setPositiveButton("Ok", new DismissClickListener()); 
				AlertDialog dialog=builder.create();          
				dialog.show();
			}
		});
	}
	
	/**
	 * Creates the shared instance on first call; later calls return it unchanged, so a different
	 * devId passed later never reaches FcoinSync.
	 */
	private static synchronized AYPLUSVcs getInstance(Context context, String devId) {
		if (instance == null)
		{
			instance = new AYPLUSVcs(devId);
		}
    	
		return instance;
	}
	
	
	/**
	 * Stores the activity and user id, prepares FcoinSync for this device and app, sets share
	 * mode, then runs FetchFcoinTask with startFcoin and shareId. Returns 0 at once; the balance
	 * is ready only once the task's onPostExecute has run.
	 */
	public final int AyplusVcs_getFcoinInfo(Activity act, String devId, String app_id, int startFcoin, int shareId)
	{
		destroyed = false;
		currentActivity = act;
		
		String uid = AYPLUS.getInstance().getCurrentUser().getUid();
		currentUid = uid;
		AYPLUSLog.logDebug(TAG, "app_id:" + app_id);
		FcoinSync.init(act, devId, app_id);
		FcoinSync.loadUser();
		// Only shareId 1 selects share mode; 0, 2 or any other value keeps the per-app "FCOIN"
		// balance.
		shareMode = (shareId == 1) ? true : false;
		AYPLUSLog.logDebug(TAG, "getFcoinInfo: isShare:" + shareMode);
		// The listener is captured here, so setVcsListener must be called before this method for
		// the listener to hear of completion.
		FetchFcoinTask fetchFcoinTask = new FetchFcoinTask (vcsListener);
		fetchFcoinTask.execute(startFcoin, shareId);
		
		return 0;
	}
	
	/**
	 * Returns the cached preference balance, or a fresh server query when isResume is true and the
	 * user id has changed. For example, resuming after a switch from user A to user B reloads B
	 * with FcoinSync.loadUser and queries the server. Before initialization it returns
	 * AYPLUS_VCS_INIT_INCOMPLETE.
	 */
	public final int getFcoin(int defaultValue, boolean isResume)
	{
		int fcoinval = 0;
		
		// Cleared on every call, so only the two query branches below mark a request as
		// vcsRequested.
		vcsRequested = false;
		
		if (initialized)
		{
			boolean userChanged = false;
			if (isResume) {
				String uid = AYPLUS.getInstance().getCurrentUser().getUid();
				// currentUid is non-null here because AyplusVcs_getFcoinInfo sets it before
				// initialized can become true.
				if (!currentUid.equals(uid)) {
					currentUid = uid;
					userChanged = true;
					FcoinSync.loadUser();
				}
			}
			
			if (shareMode) {
				if (isResume && userChanged) {
					vcsRequested = true;
					fcoinval = FcoinSync.queryShareFcoin();
				} else {
					fcoinval = FcoinSync.getDevicePrefInt(currentActivity.getApplicationContext(), "AyShare", defaultValue);
				}
			} else {
				if (isResume && userChanged) 
				{	
					vcsRequested = true;
					fcoinval = FcoinSync.queryFcoin(defaultValue);
				}
				else
				{
					fcoinval = FcoinSync.getPrefInt(currentActivity.getApplicationContext(), "FCOIN", defaultValue);
				}
			}
		}
		else
		{
			fcoinval=AYPLUSVcsConstant.AYPLUS_VCS_INIT_INCOMPLETE;
		}
		
		return fcoinval;
	}
	
	public final void AyplusVcs_upDate_Fcoin_Db(int no_fcoins, int moduleID, boolean onActivityCalled)
	{
		FcoinSync.writeFcoinRecord(moduleID, no_fcoins, onActivityCalled, shareMode);
	}
	
				
	/**
	 * Writes a usage record in the background. doInBackground expects Integers {moduleId,
	 * nofcoins} in that order; afterwards, in share mode only, it refreshes the balance view.
	 */
	private final class UpdateFcoinTask extends AsyncTask
    {
		@Override
		protected final void onPreExecute() {}
		@Override
		protected final Object doInBackground(Object[] values) {
			int moduleId = ((Integer) values[0]).intValue();
			int nofcoins = ((Integer) values[1]).intValue();
			
			FcoinSync.updateFcoinDb(moduleId, nofcoins, shareMode);
			return Boolean.valueOf("true");
		}
		@Override
		protected final void onPostExecute(Object result) {
			if (shareMode == true) {
				update_fcoinView(currentActivity, null, 0);
			}
		}
	}
	// UpdateFcoinTask ................ends

	private final class FetchFcoinTask extends AsyncTask 
	{
		VcsListener listener;
		FetchFcoinTask(VcsListener listener) {
			this.listener = listener;
		}
		@Override
		protected final void onPreExecute() {}

		/**
		 * Expects Integers {startFcoin, shareId}. It always returns true, so onPostExecute runs
		 * the same way whatever FcoinSync.getFcoin did.
		 */
		@Override
		protected final Object doInBackground(Object[] values) {
			int startFcoin= ((Integer)values[0]).intValue();
			int shareId = ((Integer)values[1]).intValue();
			Boolean isInitWithoutError = Boolean.valueOf("true");
			FcoinSync.getFcoin(startFcoin, shareId);
			return isInitWithoutError;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Set before getFcoin is called below, so the view and listener get a real balance
			// instead of AYPLUS_VCS_INIT_INCOMPLETE.
			initialized = true;
			update_fcoinView(currentActivity, null, 0);
			if (listener != null) {
				// Passes status 100, then 0, then the cached balance; with isResume false,
				// getFcoin never queries the server.
				listener.onVcsStatus(100, 0, getFcoin(0, false));
			}
		}
	}
	// FetchFcoinTask................ends

	public final boolean isVcsInitialized()
	{
		// Reports only whether getInstance has created the instance, not whether FetchFcoinTask
		// has finished.
		return (instance != null);
	}
	
	public final void setVcsListener(VcsListener listener) {
		vcsListener = listener;
	}
	
	public final void activityDestroyed(Activity activity) {
		destroyed = true;
		FcoinSync.resetState();
	}
	
	/**
	 * Does nothing after activityDestroyed. Both branches pass getFcoin's cached balance to
	 * FcoinSync.notifyFcoin, because getFcoin itself picks the share or the normal preference.
	 */
	public final void update_fcoinView(Activity activity, String s, int i1) {
		if (!destroyed) {
			if (shareMode) {
				int shareBalance = getFcoin(0, false);
				FcoinSync.notifyFcoin(activity, shareBalance);
			} else {
				int localBalance = getFcoin(0, false);
				FcoinSync.notifyFcoin(activity, localBalance);
			}
		}
	}
	
	/**
	 * Share mode always writes in the background. Normal mode writes only when FcoinSync.addFcoin
	 * returns true; a false result starts no task.
	 */
	public final void fcoin_usage_updateDB(int moduleID, int nofcoinUsed) {
		if (shareMode) {
			UpdateFcoinTask shareUpdtTask = new UpdateFcoinTask();
			Object[] shareObjArray = {moduleID, nofcoinUsed};
			shareUpdtTask.execute(shareObjArray);
		} else {
			boolean fcoinAdded = FcoinSync.addFcoin(nofcoinUsed);
			if (fcoinAdded) {
				UpdateFcoinTask updtTask = new UpdateFcoinTask();
				Object[] objArray = {moduleID, nofcoinUsed};
				updtTask.execute(objArray);
	        }
		}
	}
	
	/**
	 * Stores the view ids for FcoinViewUpdater, then shows the cached balance at once. A missing
	 * preference falls back to -1 in share mode and 0 otherwise.
	 */
	public final void set_fcoinview_LayoutValues(int layoutId, int textViewId)
	{
		int fcoinBalance = -1;
		if (shareMode) {
			fcoinBalance = FcoinSync.getDevicePrefInt(currentActivity.getApplicationContext(), "AyShare", -1);
		} else {
			fcoinBalance = FcoinSync.getPrefInt(currentActivity.getApplicationContext(), "FCOIN", 0);
		}
		FcoinViewUpdater.setViewIds(layoutId, textViewId);
		FcoinSync.notifyFcoin(currentActivity, fcoinBalance);
	}
	
}

/*
 * Keeps a device's fcoin balance in step across a remote store, a local database reached through
 * FcoinDbAccess, and SharedPreferences, for either a per-app balance or a shared "AyShare"
 * balance. init and loadUser fill the static identity fields. getFcoin must run before the other
 * database methods, because it creates the dbHelper they all use and picks share or non-share
 * mode. Spending is recorded as history rows, sent remotely when reachable and otherwise kept
 * locally until uploadHistory sends them on a later online non-share sync. The per-app balance is
 * mirrored under the FCOIN key of the AYPLUSVCS preferences, and the share balance under the
 * AyShare key of a preferences file named after deviceId.
 */
package com.valvalio.ayplus.vcs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class FcoinSync
{
	/**
	 * Replaced by each getFcoin call; every query, write and upload method reads it, including its
	 * remoteResult flag and cursor, so getFcoin must run before them.
	 */
	private static FcoinDbAccess dbHelper;
	/**
	 * Set by init; isNetworkConnected and every preference and local database call go through it,
	 * so they throw a NullPointerException if init has not run.
	 */
	private static Activity activity;
	/**
	 * userId, uid and groupId are filled by loadUser: local rows are keyed by userId and uid,
	 * remote rows by groupId.
	 */
	static String userId = null; 
	static String uid = ""; 
	static String groupId = null; 
	/**
	 * Set by resetState and cleared at the start of each share or non-share sync; while set,
	 * updateFcoinDb writes nothing.
	 */
	private static boolean resetPending = false;
	static String appId = null;
	static String deviceId = null;
	private static int defaultLimit = 10; 
	private static final String	TAG	= FcoinSync.class.getName();
	/**
	 * Set by getFcoin; when true, saveFcoin skips both the preference and the local balance.
	 */
	private static boolean shareMode = false;
	
	static int getFcoin(int defaultValue, int mode)
	{
		// A fresh accessor each time, so the remoteResult and cursor of the previous accessor are
		// not reused.
		dbHelper = new FcoinDbAccess();
		// Mode 1 selects the shared AyShare balance; any other value, including 0, selects the
		// per-app balance.
		if (1 == mode)
		{
			shareMode = true;
			return syncShareFcoin(defaultValue);
		}
		else
		{
			shareMode = false;
			return syncNonShareFcoin(defaultValue);
		}
	}
	
	/**
	 * A null context or key gives 0 rather than defaultValue; a key missing from the AYPLUSVCS
	 * preferences gives defaultValue.
	 */
	static int getPrefInt(Context ctxt, String key, int defaultValue)
	{
		int i = 0;
		if (null != ctxt && null != key)
		{
			SharedPreferences p = ctxt.getSharedPreferences("AYPLUSVCS", Context.MODE_PRIVATE);
			if (null != p)
			{
				i = p.getInt(key, defaultValue);
			}
		}
		return i;
	}
	
	/**
	 * Only raises the flag and clears the ids; the flag stays set until the next syncShareFcoin or
	 * syncNonShareFcoin call.
	 */
	static void resetState()
	{
		resetPending = true;
		deviceId = null;
		appId = null;
	}
	
	/**
	 * The shareMode parameter, not the field of the same name, picks the branch. Online, a remote
	 * write is tried first and an exception escaping writeFcoinRecord repeats it as a local write;
	 * offline goes straight to a local write.
	 */
	static void updateFcoinDb(int moduleId, int nofcoins, boolean shareMode)
	{
	    if (isNetworkConnected())
	    {
	        try
            {
		        if (!resetPending)
	            {
		        	writeFcoinRecord(moduleId, nofcoins, true, shareMode);
	            }            		
            }
            catch (Exception e)
            {
            	AYPLUSLog.logError(TAG, "fcoin_update_db ERROR::"+e);              
            	
            	if (!resetPending)
	            {
		        	writeFcoinRecord(moduleId, nofcoins, false, shareMode);
	            }            		
            }
	    }
	    else if (!resetPending)
	    {
	    	writeFcoinRecord(moduleId, nofcoins, false, shareMode);
	    }		
	}
	
	/**
	 * In share mode only the remote path writes anything; with remote false the call does nothing.
	 * In non-share mode a failed remote insert falls back to a local history row keyed by userId
	 * and uid, which uploadHistory later sends.
	 */
	static void writeFcoinRecord(int moduleId, int nofcoins, boolean remote, boolean share)
	{
        if (share)
        {
            if (remote)
            {
	        	// Example: a remote balance of 8 and nofcoins of -3 give 5, which is compared with
	        	// AYPLUSVcs.fcoinUpdateCount. queryShareFcoin yields -1 instead of a balance when
	        	// offline or when the query fails.
	        	int nfc = queryShareFcoin();
	        	nfc += nofcoins;
	        	if ( nfc < AYPLUSVcs.fcoinUpdateCount)
	        	{
	        		AYPLUSVcs.showInsufficientFcoinDialog();
	        	}
	            else
	            {
	        		// The new balance goes to the device preferences before the history insert, so
	        		// it is kept even if both inserts fail.
	        		putDevicePrefInt(activity.getApplicationContext(), "AyShare", nfc);
	            	//write to fchistory table
	                FcoinHistory fh = new FcoinHistory();
		            try
		    		{
		            	fh.setUserId(groupId);
		                fh.setDeviceId(deviceId);
		                fh.setAppId("AyShare");
			            fh.setModuleId(moduleId);
			            fh.setNofcoins(nofcoins);
			            fh.setTimestamp(currentTimestamp());
			            dbHelper.insertRemote("ayplusdb", FcoinHistory.class, fh);
			            // A single retry; if it also fails no local copy of the row is made.
			            if (!dbHelper.remoteResult)
			            {
			            	dbHelper.insertRemote("ayplusdb", FcoinHistory.class, fh);
			            }	
		            }
		            catch (Exception e)
		            {
		            	AYPLUSLog.logError(TAG, "Err: while write to remoteDB:"+e);            	
		            }	           	            	
	            }                
            }            		        	
        }
        else
        {
            //write to fchistory table
            FcoinHistory fh = new FcoinHistory();
            if (remote)
            {                
	            try
	    		{
		            fh.setUserId(groupId);
		            fh.setDeviceId(deviceId);
		            fh.setAppId(appId);
		            fh.setModuleId(moduleId);
		            fh.setNofcoins(nofcoins);
		            fh.setTimestamp(currentTimestamp());
		            dbHelper.insertRemote("ayplusdb", FcoinHistory.class, fh);
		            // Remote rows carry groupId, but the local fallback swaps in userId and uid so
		            // the row matches the keys uploadHistory reads back.
		            if (!dbHelper.remoteResult)
		            {
		                fh.setTimestamp(currentTimestamp());
		                fh.setUserId(userId);
		                fh.setUid(uid);
		                fh.setDeviceId(deviceId);
		                fh.setAppId(appId);
		                fh.setModuleId(moduleId);
		                fh.setNofcoins(nofcoins);
		                dbHelper.insertLocal(activity, "ayplusdb", FcoinHistory.class, fh);
		            }
	            }
	            catch (Exception e)
	            {
            		// An exception from insertRemote is only logged and leaves no local row,
            		// unlike the remoteResult false case above.
            		AYPLUSLog.logError(TAG, "Err: while write to remoteDB:"+e);            	
	            }            		
            }
            else
            {
            	// Offline rows are keyed by userId and uid, the same columns uploadHistory reads
            	// back.
            	fh.setTimestamp(currentTimestamp());
            	fh.setUserId(userId);
                fh.setUid(uid);
                fh.setDeviceId(deviceId);
                fh.setAppId(appId);
                fh.setModuleId(moduleId);
                fh.setNofcoins(nofcoins);
                dbHelper.insertLocal(activity, "ayplusdb", FcoinHistory.class, fh);
            } 
        }	
	}
	
	static void notifyFcoin(Activity act, int fcoin)
	{
		FcoinViewUpdater.updateFcoinText(act, fcoin);
	}
	
	static void init(Activity act, String devId, String applId)
	{
		activity = act;
		appId = applId;
		deviceId = devId;
	}
	
	static void setDeviceId(String devId)
	{
		deviceId = devId;
	}

	/**
	 * Adds a signed amount to the FCOIN preference and accepts it only if the total stays at or
	 * above AYPLUSVcs.fcoinUpdateCount. Example: 10 stored and fcoin -4 give 6; if 6 is below the
	 * limit the dialog shows, false is returned and nothing is stored. In share mode saveFcoin
	 * stores nothing, so only the displayed text changes.
	 */
	static boolean addFcoin(int fcoin)
	{
		int nfcoin = getPrefInt(activity.getApplicationContext(), "FCOIN", 0);
		boolean b = true;
		nfcoin += fcoin;
		if (nfcoin < AYPLUSVcs.fcoinUpdateCount) 
		{
			//Below the limit
			AYPLUSVcs.showInsufficientFcoinDialog();  
			b = false;
		}
		else
		{
			notifyFcoin(activity, nfcoin);
			saveFcoin(nfcoin);		        	
		}
		return b;
	}
	
	/**
	 * Reads the shared balance from ayplus_share_db and mirrors it into the device preferences; -1
	 * is returned when offline, when no record is found or when the query throws.
	 */
	static int queryShareFcoin()
	{
		int fcoin = -1;
	    if (isNetworkConnected())
	    {
		    FcoinBalance fb = new FcoinBalance();	
		    try
	        {		    
		        fb.setGroupId(groupId);
		        fb.setDeviceId(deviceId);
		        fb.setAppId("AyShare");
		        dbHelper.selectRemote("ayplus_share_db", FcoinBalance.class, fb);
		        if (dbHelper.remoteResult)
		        {
		        	fcoin = fb.getFcoin();	
		        	putDevicePrefInt(activity.getApplicationContext(), "AyShare", fcoin); 
		        }
	        }
	        catch (Exception e)
	        {
	            AYPLUSLog.logError(TAG, "Err: while read from remoteDB:"+e);
	        }	    	
	    }
	    return fcoin;
	}
	
	/**
	 * Online, the remote balance wins and is copied to the local database and the FCOIN
	 * preference; if no remote record is found, the preference or defaultValue is used, and an
	 * exception leaves -1. Offline, the local row is read and -1 returned when there is none,
	 * without consulting defaultValue.
	 */
	static int queryFcoin(int defaultValue)
	{
		int fcoin = -1;
		
		FcoinBalance fb = new FcoinBalance();
		if (isNetworkConnected())
	    {
	        try
	        {
		        fb.setGroupId(groupId);
		        fb.setDeviceId(deviceId);
		        fb.setAppId(appId);
		        dbHelper.selectRemote("ayplusdb", FcoinBalance.class, fb);
		        if (dbHelper.remoteResult)
		        {
		            fcoin = fb.getFcoin();
		            //store value on local db (this device)
		            fb.setUserId(userId);
		            fb.setUid(uid);
		            fb.setDeviceId(deviceId);
		            fb.setAppId(appId);
		            fb.setFcoin(fcoin);
		            dbHelper.updateLocal(activity, "ayplusdb", FcoinBalance.class, fb);
		            //write to preference
		            putPrefInt(activity.getApplicationContext(), "FCOIN", fcoin); 
		        }
			    else
			    {
			    	//failed to read fcoins from RemoteDB
			        fcoin = getPrefInt(activity.getApplicationContext(), "FCOIN", defaultValue);
		        }
	        }
	        catch (Exception e)
	        {
                AYPLUSLog.logError(TAG, "Err: while Query remoteDB:"+e);
	        }
	    } 
	    else
	    {
	        fb.setUserId(userId);
	        fb.setUid(uid);
	        fb.setDeviceId(deviceId);
	        fb.setAppId(appId);
	        // The cursor is only counted and closed at once; the balance is then read from fb
	        // after the select.
	        dbHelper.selectLocal(activity, "ayplusdb", FcoinBalance.class, fb);
	        int rowCount = dbHelper.cursor.getCount();
	        dbHelper.cursor.close();
	        
	        if (rowCount > 0)
	        {
	            fcoin = fb.getFcoin();
	            //store to preference
	            putPrefInt(activity.getApplicationContext(), "FCOIN", fcoin); 	        	
	        } 
	    }

	    return fcoin;
	}
	
	/**
	 * Like getPrefInt, but the preferences file is named by deviceId, so the share balance is kept
	 * per device id and deviceId must be set first.
	 */
	static int getDevicePrefInt(Context ctxt, String key, int defaultValue)
	{
		int i = 0;
		if (null != ctxt && null != key)
		{
			SharedPreferences p = ctxt.getSharedPreferences(deviceId, Context.MODE_PRIVATE);
			if (null != p)
			{
				i = p.getInt(key, defaultValue);
			}
		}
		return i;
	}
	
	/**
	 * Guests use their own uid as userId with an empty uid; signed-in users keep their uid and get
	 * userId from AYPLUSVcs.getIdN. Both get groupId from getGroupIdN.
	 */
	static void loadUser()
	{
		if (AYPLUS.getInstance().getCurrentUser().isGuest())
		{
			//Guest user
			userId = AYPLUS.getInstance().getCurrentUser().getUid();
			uid = "";
		}
		else
		{
			uid = AYPLUS.getInstance().getCurrentUser().getUid();
			userId = AYPLUSVcs.getIdN(AYPLUS.getInstance().getCurrentUser());
		}
		
		groupId = AYPLUSVcs.getGroupIdN(AYPLUS.getInstance().getCurrentUser());
	}
    
	/**
	 * Does nothing in share mode; otherwise writes the FCOIN preference and updates the local
	 * balance row for the current user keys.
	 */
	private static void saveFcoin(int fcoin)
	{
		if (!shareMode)
		{
			putPrefInt(activity.getApplicationContext(), "FCOIN", fcoin);
		    //store value on local db
		    FcoinBalance fb = new FcoinBalance();
		    fb.setUserId(userId);
		    fb.setUid(uid);
		    fb.setDeviceId(deviceId);
		    fb.setAppId(appId);
		    fb.setFcoin(fcoin);
		    dbHelper.updateLocal(activity, "ayplusdb", FcoinBalance.class, fb);	
		}
	}
	
	/**
	 * commit writes synchronously and its result is returned; a null context or key returns false
	 * without writing.
	 */
	private static boolean putPrefInt(Context ctxt, String key, int fcoin)
	{
		boolean b = false;
		if (null != ctxt && null != key)
		{
			SharedPreferences p = ctxt.getSharedPreferences("AYPLUSVCS", Context.MODE_PRIVATE);
			if (null != p)
			{
				SharedPreferences.Editor editor = p.edit();
			    editor.putInt(key, fcoin);
			    b = editor.commit(); 		
			}
		}
		return b;   
	}	
	
	/**
	 * Starts from the caller's default nfc. With no local row and a connection, it adopts an
	 * existing remote balance, or else stores nfc as a new user's balance and logs a NEWUSER
	 * history entry. With no local row offline, nfc is stored locally with a local NEWUSER history
	 * row for later upload. With local rows and a connection, pending history is uploaded and the
	 * remote balance saved.
	 */
	private static int syncNonShareFcoin(int nfc)
	{	
		AYPLUSLog.logDebug(TAG, "getNonShareFcoin!!!!!");           	

	    boolean online = isNetworkConnected();

	    // Check for new device or previous deleted db
	    FcoinBalance fb;
	    // Clearing the flag here re-enables updateFcoinDb after a resetState.
	    resetPending = false;
	    fb = new FcoinBalance();	
	    fb.setUserId(userId);
	    fb.setUid(uid);
	    fb.setDeviceId(deviceId);
	    fb.setAppId(appId);
		dbHelper.selectLocal(activity, "ayplusdb", FcoinBalance.class, fb);
		
		// Whether rows exist for the current user keys decides if this device already holds a
		// balance.
		int rowCount = dbHelper.cursor.getCount();
		dbHelper.cursor.close(); 
		
	    boolean newEntry = false;

	    if (rowCount == 0) 
	    {
	        //  Empty local fcoin table
	        if (online)
	        {
		        try {
		            //  Check balance table for existing row
		            fb.setGroupId(groupId);
		            fb.setDeviceId(deviceId);
		            fb.setAppId(appId);
		            dbHelper.selectRemote("ayplusdb", FcoinBalance.class, fb);
		            if (dbHelper.remoteResult)
		            {
		                //  User exists remotely (empty local db)
		                nfc = fb.getFcoin();
		                // Save Fcoin to preference
		                putPrefInt(activity.getApplicationContext(), "FCOIN", nfc);
		                //store value on local db
		                fb.setUserId(userId);
		                // An empty uid looks for a row stored while the user was a guest on this
		                // device.
		                fb.setUid("");
		                fb.setDeviceId(deviceId);
		                fb.setAppId(appId);
		                dbHelper.selectLocal(activity, "ayplusdb", FcoinBalance.class, fb);
		                rowCount = dbHelper.cursor.getCount();
		                dbHelper.cursor.close();
		                // A guest-era row exists: a row under the real uid is added with the
		                // remote balance, then the empty-uid row is deleted.
		                if (rowCount > 0) {
		                    fb.setUserId(userId);
		                    fb.setUid(uid);
		                    fb.setDeviceId(deviceId);
		                    fb.setAppId(appId);
		                    fb.setFcoin(nfc);
			                dbHelper.insertLocal(activity, "ayplusdb", FcoinBalance.class, fb);	            
			                //Remove row with empty snsid
		                    fb.setUserId(userId);
		                    fb.setUid("");
		                    dbHelper.deleteLocal(activity, "ayplusdb", FcoinBalance.class, fb);
		                } 
		                else 
		                {
		                    //store initial Fcoins
		                    fb.setUserId(userId);
		                    fb.setUid(uid);
		                    fb.setDeviceId(deviceId);
		                    fb.setAppId(appId);
		                    fb.setFcoin(nfc);
			                dbHelper.insertLocal(activity, "ayplusdb", FcoinBalance.class, fb);	            
		                }
		            }
	            	else
	            	{
	            		// New remote entry
	            		newEntry = true;
	            		
	            		// 1. Assign initial Fcoin. Save to preference
	            		putPrefInt(activity.getApplicationContext(), "FCOIN", nfc);
	            		//store value on local db
		                fb.setUserId(userId);
		                fb.setUid(uid);
		                fb.setDeviceId(deviceId);
		                fb.setAppId(appId);
		                fb.setFcoin(nfc);
		                dbHelper.insertLocal(activity, "ayplusdb", FcoinBalance.class, fb);            		
	            	}	            
		        } catch (Exception e) {
		            AYPLUSLog.logError(TAG, "FCRemoteDB insert err:"+e);
		        }
		        // Only true when the remote query succeeded without finding a row; an exception
		        // from the query leaves it false and writes no history.
		        if (newEntry)
		        {
	                // 2. Put device in history table
	                FcoinHistory fh = new FcoinHistory();
	                // Remote history carries groupId; the local fallback below uses userId and uid
	                // so uploadHistory can send it later.
	                fh.setUserId(groupId);
	                fh.setDeviceId(deviceId);
	                fh.setAppId(appId);
	                fh.setModuleId(AYPLUSVcsConstant.AYPLUS_VCS_MODULE_NEWUSER);
	                fh.setNofcoins(nfc);
	                fh.setTimestamp(currentTimestamp());
	                try {
	                    dbHelper.insertRemote("ayplusdb", FcoinHistory.class, fh);
	                    if (!dbHelper.remoteResult)
	                    {
		                    fh = new FcoinHistory();
		                    fh.setTimestamp(currentTimestamp());
		                    fh.setUserId(userId);
		                    fh.setUid(uid);
		                    fh.setDeviceId(deviceId);
		                    fh.setAppId(appId);
		                    fh.setModuleId(AYPLUSVcsConstant.AYPLUS_VCS_MODULE_NEWUSER);
		                    fh.setNofcoins(nfc);
		                    dbHelper.insertLocal(activity, "ayplusdb", FcoinHistory.class, fh);
	                    }            		        
	                } catch (Exception e) {
	                	AYPLUSLog.logError(TAG, "fcremotedb fcoinhistory insert err:" + e);        		            		
	                }
	            }
	        } 
	        else   
	        {
	            // Offline: store the given initial balance locally
	        	fb.setFcoin(nfc);
	        	if (rowCount == 0)
	        	{
	                dbHelper.insertLocal(activity, "ayplusdb", FcoinBalance.class, fb);	        		
	        	}
	        	else
	        	{
	                dbHelper.updateLocal(activity, "ayplusdb", FcoinBalance.class, fb);	        		
	        	}

	            //store to history
	            FcoinHistory fh = new FcoinHistory();
	            // This row is what the next online sync sends through uploadHistory. Unlike the
	            // online path, the FCOIN preference is not written on this branch.
	            fh.setTimestamp(currentTimestamp());
	            fh.setUserId(userId);
	            fh.setUid(uid);
                fh.setDeviceId(deviceId);
                fh.setAppId(appId);
                fh.setModuleId(AYPLUSVcsConstant.AYPLUS_VCS_MODULE_NEWUSER);
                fh.setNofcoins(nfc);
                dbHelper.insertLocal(activity, "ayplusdb", FcoinHistory.class, fh);  
	        }
	    } 
	    else if (online) 
	    {
	        //  Local rows exist: upload local history and refresh the balance
	        uploadHistory();	        
	    }    
	    // Returns the fcoin held in fb: the remote balance, nfc, or, when local rows existed, the
	    // value from the first local select. The balance refreshed by uploadHistory is saved but
	    // not returned here.
	    return fb.getFcoin();
	}
	
	/**
	 * Sends the local history rows selected with a blank FcoinHistory to the remote store,
	 * deleting each one whose upload reports success, then refreshes the balance from the remote
	 * store.
	 */
	private static void uploadHistory()
	{
        FcoinHistory fh = new FcoinHistory();
        dbHelper.selectLocal(activity, "ayplusdb", FcoinHistory.class, fh);        
	    if (dbHelper.cursor.getCount() > 0)
	    {
	    	int columnCount = dbHelper.cursor.getColumnCount();

	    	AYPLUSLog.logDebug(TAG, "COLUMN COUNTS: " + columnCount);

	    	// Columns are looked up by name, so the local history table must use these column
	    	// names.
	    	int uuidIndex = dbHelper.cursor.getColumnIndex("uuid");
	    	int snsIdIndex = dbHelper.cursor.getColumnIndex("snsid");
	    	int devIdIndex = dbHelper.cursor.getColumnIndex("dev_id");
	    	int appIdIndex = dbHelper.cursor.getColumnIndex("app_id");
	    	int moduleIdIndex = dbHelper.cursor.getColumnIndex("moduleid");
	    	int nofcoinsIndex = dbHelper.cursor.getColumnIndex("nofcoins");
	    	int timestampIndex = dbHelper.cursor.getColumnIndex("timestamp");

	    	dbHelper.cursor.moveToFirst();
	        while (!dbHelper.cursor.isAfterLast()) 
	        {
	        	// The remote user id is rebuilt from the stored uuid and snsid; for uuid u1 and
	        	// snsid s1 it becomes oid=;uuid=u1;snsid=s1;snstype=1.
	        	fh.setUserId("oid=;"+ "uuid=" + dbHelper.cursor.getString(uuidIndex) + ";" + "snsid=" + dbHelper.cursor.getString(snsIdIndex) + ";" + "snstype=1");
	        	fh.setDeviceId(dbHelper.cursor.getString(devIdIndex));
	        	fh.setAppId(dbHelper.cursor.getString(appIdIndex));
	        	fh.setModuleId(dbHelper.cursor.getInt(moduleIdIndex));
	        	fh.setNofcoins(dbHelper.cursor.getInt(nofcoinsIndex));
	        	fh.setTimestamp(dbHelper.cursor.getString(timestampIndex));
	            try
	            {
	                dbHelper.insertRemote("ayplusdb", FcoinHistory.class, fh);
	            }
	            catch (Exception e)
	            {
	                // insertRemote cleared remoteResult first, so the row is kept like a failed upload
	                AYPLUSLog.logError(TAG, "fcremotedb fcoinhistory upload err:" + e);
	            }
	            // Rows that failed stay in the local table and are tried again on the next online
	            // non-share sync.
	            if (dbHelper.remoteResult)
	        	{
	            	//Uploaded ... remove the local row
	        		fh.setUserId(dbHelper.cursor.getString(uuidIndex));
	        		fh.setUid(dbHelper.cursor.getString(snsIdIndex));
	                dbHelper.deleteLocal(activity, "ayplusdb", FcoinHistory.class, fh);
	        	}
	        	dbHelper.cursor.moveToNext();            	
	        }	            	
	    }
	    // Closed whether or not any rows were found.
	    dbHelper.cursor.close();

	    //  Query remote balance and store it
	    FcoinBalance fb;
	    fb = new FcoinBalance();	
	    fb.setGroupId(groupId);
	    fb.setDeviceId(deviceId);
	    fb.setAppId(appId);		
        try
        {
	        dbHelper.selectRemote("ayplusdb", FcoinBalance.class, fb);
			if (dbHelper.remoteResult) 
			{
				// saveFcoin only writes because this method is reached from non-share syncs, where
				// shareMode is false.
				saveFcoin(fb.getFcoin());
			}	        	
        } 
        catch (Exception e)
        {
            AYPLUSLog.logError(TAG, "FCRemoteDB querry err:"+e);
        }
	}
	
	/**
	 * Writes into the preferences file named by deviceId, the same file getDevicePrefInt reads.
	 */
	private static boolean putDevicePrefInt(Context ctxt, String key, int fcoin)
	{
		boolean b = false;
		if (null != ctxt && null != key)
		{
			SharedPreferences p = ctxt.getSharedPreferences(deviceId, Context.MODE_PRIVATE);
			if (null != p)
			{
				SharedPreferences.Editor editor = p.edit();
			    editor.putInt(key, fcoin);
			    b = editor.commit(); 		
			}
		}
		return b;   
	}	
	
	/**
	 * Returns the shared balance from ayplus_share_db, or nfc when none exists yet, after
	 * recording a NEWUSER history row with nfc there; offline it returns -1 and stores -1 in the
	 * device preferences. Example: a default of 20 with no remote record returns 20.
	 */
	private static int syncShareFcoin(int nfc)
	{
	   	AYPLUSLog.logDebug(TAG, "getShareFcoin!!!!!");           	

	    boolean online = isNetworkConnected();

	    FcoinBalance fb;
	    resetPending = false;
	    if (online)
	    {
	    	// A failure before the balance query finished yields -1
	    	boolean queried = false;
		    try 
		    {
			    fb = new FcoinBalance();
			    
	            fb.setGroupId(groupId);              
	            fb.setDeviceId(deviceId);            
	            fb.setAppId("AyShare");
	            dbHelper.selectRemote("ayplus_share_db", FcoinBalance.class, fb);
	            if (dbHelper.remoteResult)
	            {
	            	//Found the remote record
	            	nfc = fb.getFcoin();
	            	queried = true;
	                //write to preference            	
	                putDevicePrefInt(activity.getApplicationContext(), "AyShare", nfc); 
	            }
	            else
	            {
	            	// Set before the inserts, so an exception from the later select keeps nfc
	            	// instead of turning it into -1.
	            	queried = true;
	                //No remote record: record the new user in the share history
	                FcoinHistory fh = new FcoinHistory();
	                fh.setUserId(groupId);
	                fh.setDeviceId(deviceId);
	                fh.setAppId("AyShare");
	                fh.setModuleId(AYPLUSVcsConstant.AYPLUS_VCS_MODULE_NEWUSER);
	                fh.setNofcoins(nfc);
	                fh.setTimestamp(currentTimestamp());
	                try 
	                {
	                	AYPLUSLog.logDebug(TAG, "insert to share fcoin history!!!DB");
	                    dbHelper.insertRemote("ayplus_share_db", FcoinHistory.class, fh);
	                    if (!dbHelper.remoteResult)
	                    {
		                	AYPLUSLog.logDebug(TAG, "try again to insert to share fcoin history!!!DB");
		                    dbHelper.insertRemote("ayplus_share_db", FcoinHistory.class, fh);
	                    }            		        
	                } 
	                catch (Exception e) 
	                {
	                	AYPLUSLog.logError(TAG, "fc-remotedb fcoinhistory insert err:" + e);        		            		
	                }                	            		            	
	                
	                // The balance is read again after the insert and stored in the preferences,
	                // but nfc, not this value, is returned.
	                dbHelper.selectRemote("ayplus_share_db", FcoinBalance.class, fb);            	
	                putDevicePrefInt(activity.getApplicationContext(), "AyShare", fb.getFcoin()); 
	            }
	        } 
		    catch (Exception e) 
		    {
		    	if (!queried)
		    	{
		    		nfc = -1;
		    	}
		        AYPLUSLog.logError(TAG, "FCRemoteDB insert err:"+e);
		    }
	    }
	    else
	    {
	    	nfc = -1;
            //write to preference
            putDevicePrefInt(activity.getApplicationContext(), "AyShare", nfc); 
	    }
	    
	    return nfc;
	}	
	
	/**
	 * Local time formatted with the device locale and a numeric zone offset such as +0900.
	 */
	private static String currentTimestamp()
	{
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		String timestamp = dateFormat.format(date);
		return timestamp;
	}	

	/**
	 * True as soon as any network reports CONNECTED; a missing manager or list counts as offline.
	 * Needs the activity from init.
	 */
	private static boolean isNetworkConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connMgr)
		{
			NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
			if (null != networkInfo)
			{
				for (int ii = 0; ii < networkInfo.length; ii++)
				{
					if (networkInfo[ii].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		AYPLUSLog.logWarning(TAG, "NO NETWORK CONNECTION");
	    return false;
	}	
}

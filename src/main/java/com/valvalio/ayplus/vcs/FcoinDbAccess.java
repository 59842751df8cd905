package com.valvalio.ayplus.vcs;

import android.app.Activity;
import android.database.Cursor;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Results come back through fields: cursor for a local select, remoteResult for a remote select or
 * insert. Each call overwrites them, so read them right after the call returns.
 */
class FcoinDbAccess {

	private String TAG = FcoinDbAccess.class.getName();
	Cursor cursor = null;
	boolean remoteResult = false;
	
	/**
	 * Runs one operation set by setOperation; location is "remoteFC" or "local" and both strings
	 * match case-insensitively. activity is needed only for local operations.
	 */
	final class DbOperationThread extends Thread {

		Activity activity = null;
		Class myClass;
		Object object;
		String location = null;
		String operation = null;
		String urlTmp; 
		
		public final void setActivity(Activity in_activity) {
			activity = in_activity;
		}
		
		public final void setOperation(String str1, String str2, String str3, Class class1, Object obj) {
			location = str1;
			operation = str2;
			urlTmp = str3;
			myClass = class1;
			object = obj;
		}
		@Override
		public final void run() {
			AYPLUSLog.logDebug(TAG, "DO OPERATION ["+operation+"] TO [" + location+"] DB!!");
			
			if (location.equalsIgnoreCase("remoteFC"))
			{
				if (operation.equalsIgnoreCase("select")) {
					// Cleared first so an exception from the client leaves false rather than an
					// earlier result.
					remoteResult = false;
					remoteResult = new RemoteFcoinClient(urlTmp).select(myClass, object);
				}else if (operation.equalsIgnoreCase("update")) {
					new RemoteFcoinClient(urlTmp).update(myClass, object);
				} else if (operation.equalsIgnoreCase("delete")) {
					new RemoteFcoinClient(urlTmp).delete(myClass, object);
				} else if (operation.equalsIgnoreCase("insert")) {
					remoteResult = false;
					remoteResult = new RemoteFcoinClient(urlTmp).insert(myClass, object);
				} else {
					AYPLUSLog.logError(TAG, "INVALID FCREMOTE DB OPERATION!!");
					remoteResult = false;
				}
			}
			else 
			if (location.equalsIgnoreCase("local")) 
			{
				if (operation.equalsIgnoreCase("select")) {
					cursor = new FcoinDbHelper(activity).queryRecords(myClass, object);
				}else if (operation.equalsIgnoreCase("update")) {
					new FcoinDbHelper(activity).updateRecord(myClass, object);
				} else if (operation.equalsIgnoreCase("delete")) {
					new FcoinDbHelper(activity).deleteRecord(myClass, object);
				} else if (operation.equalsIgnoreCase("deleteShare")) {
					new FcoinDbHelper(activity).deleteShareRecord(myClass, object);
				} else if (operation.equalsIgnoreCase("insert")) {
					new FcoinDbHelper(activity).insertRecord(myClass, object);
				} else { 
					AYPLUSLog.logError(TAG, "INVALID LOCAL DB OPERATION!!");
				}
			} 		
			else 
			{
				AYPLUSLog.logError(TAG, "INVALID DB LOCATION!!");
			}
		}
	}
	
	//thread impl to update local db
	final void updateLocal(Activity act, String remoteUrl, Class myClass, Object object) {
		AYPLUSLog.logDebug(TAG,"updateLocalDB!!");
		DbOperationThread thread = new DbOperationThread();
		thread.setOperation("local", "update", remoteUrl, myClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	//thread impl to select local db
	final void selectLocal(Activity act, String remoteUrl, Class myClass, Object object) {
		AYPLUSLog.logDebug(TAG,"selectLocalDB!!");
		DbOperationThread thread = new DbOperationThread();
		thread.setOperation("local", "select", remoteUrl, myClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

	//thread impl to select remote db
	final void selectRemote(String remoteUrl, Class myClass, Object object) {
		AYPLUSLog.logDebug(TAG,"selectRemoteDB!!" + "::vcsReq:"+AYPLUSVcs.vcsRequested);
		// getFcoin sets the flag and can run on the UI thread (it is called from onPostExecute),
		// so that request goes to a joined thread; other callers run the request on their own
		// thread.
		if(AYPLUSVcs.vcsRequested==true){		
			DbOperationThread thread = new DbOperationThread();
			thread.setOperation("remoteFC", "select", remoteUrl, myClass, object);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {}
		}else{
			remoteResult = false;
			remoteResult = new RemoteFcoinClient(remoteUrl).select(myClass, object);
		}
	}

	//delete local db
	final void deleteLocal(Activity act, String remoteUrl, Class myClass, Object object) {
		AYPLUSLog.logDebug(TAG,"deleteLocalDB!!");
		DbOperationThread thread = new DbOperationThread();	
		thread.setOperation("local", "delete", remoteUrl, myClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

	//insert remote
	final void insertRemote(String remoteUrl, Class myClass, Object object) {
		AYPLUSLog.logDebug(TAG,"insert fcoin RemoteDB!!");
		remoteResult=false;
		remoteResult= new RemoteFcoinClient(remoteUrl).insert(myClass, object);
	}
	
	//insert local
	final void insertLocal(Activity act, String remoteUrl, Class myClass, Object object) {
		AYPLUSLog.logDebug(TAG,"insertLocalDB!!");
		DbOperationThread thread = new DbOperationThread();
		thread.setOperation("local", "insert", remoteUrl, myClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

}

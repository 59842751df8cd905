/*
 * Runs fcoin record operations against a local FcoinDbHelper or a RemoteFcoinClient; each
 * operation is described by a location, an operation name, a record class and a record object.
 * Most helpers start a DbOperationThread and join it, so the caller blocks until the work ends.
 * The caller then reads the shared cursor field (local select) or remoteResult (remote select and
 * insert). selectRemote uses a thread only when AYPLUSVcs.vcsRequested is set, and insertRemote
 * calls the client directly.
 */
package com.valvalio.ayplus.vcs;

import android.app.Activity;
import android.database.Cursor;

import com.valvalio.ayplus.AYPLUSLog;

class FcoinDbAccess {

	private String TAG = FcoinDbAccess.class.getName();
	/**
	 * Result of the last local select; each select overwrites it, and the caller reads it after
	 * the join.
	 */
	Cursor cursor = null;
	/**
	 * Success of the last remote select or insert. When a worker thread writes it, the join in
	 * each helper makes the value visible to the caller afterwards.
	 */
	boolean remoteResult = false;
	
	/**
	 * Carries out the one operation given to setOperation. Local operations also need setActivity,
	 * because FcoinDbHelper is built from the activity. Location and operation names are compared
	 * ignoring case.
	 */
	final class DbOperationThread extends Thread {

		Activity activity = null;
		Class recordClass;
		Object object;
		String location = null;
		String operation = null;
		String dbName; 
		
		public final void setActivity(Activity in_activity) {
			activity = in_activity;
		}
		
		/**
		 * Must be called before start, since run picks its branch from location and operation.
		 */
		public final void setOperation(String location, String operation, String dbName, Class recordClass, Object object) {
			this.location = location;
			this.operation = operation;
			this.dbName = dbName;
			this.recordClass = recordClass;
			this.object = object;
		}
		@Override
		public final void run() {
			AYPLUSLog.logDebug(TAG, "DO OPERATION ["+operation+"] TO [" + location+"] DB!!");
			
			// Remote update and delete leave remoteResult as it was; only select, insert or an
			// unknown operation change it.
			if (location.equalsIgnoreCase("remoteFC"))
			{
				if (operation.equalsIgnoreCase("select")) {
					remoteResult = false;
					remoteResult = new RemoteFcoinClient(dbName).select(recordClass, object);
				}else if (operation.equalsIgnoreCase("update")) {
					new RemoteFcoinClient(dbName).update(recordClass, object);
				} else if (operation.equalsIgnoreCase("delete")) {
					new RemoteFcoinClient(dbName).delete(recordClass, object);
				} else if (operation.equalsIgnoreCase("insert")) {
					remoteResult = false;
					remoteResult = new RemoteFcoinClient(dbName).insert(recordClass, object);
				} else {
					AYPLUSLog.logError(TAG, "INVALID FCREMOTE DB OPERATION!!");
					remoteResult = false;
				}
			}
			else 
			if (location.equalsIgnoreCase("local")) 
			{
				if (operation.equalsIgnoreCase("select")) {
					cursor = new FcoinDbHelper(activity).queryRecords(recordClass, object);
				}else if (operation.equalsIgnoreCase("update")) {
					new FcoinDbHelper(activity).updateRecord(recordClass, object);
				} else if (operation.equalsIgnoreCase("delete")) {
					new FcoinDbHelper(activity).deleteRecord(recordClass, object);
				} else if (operation.equalsIgnoreCase("deleteShare")) {
					// Only the local location accepts deleteShare.
					new FcoinDbHelper(activity).deleteShareRecord(recordClass, object);
				} else if (operation.equalsIgnoreCase("insert")) {
					new FcoinDbHelper(activity).insertRecord(recordClass, object);
				} else { 
					AYPLUSLog.logError(TAG, "INVALID LOCAL DB OPERATION!!");
				}
			} 		
			else 
			{
				// Any location other than "remoteFC" or "local" is only logged, and no result
				// field changes.
				AYPLUSLog.logError(TAG, "INVALID DB LOCATION!!");
			}
		}
	}
	
	//thread impl to update local db
	final void updateLocal(Activity act, String dbName, Class recordClass, Object object) {
		AYPLUSLog.logDebug(TAG,"updateLocalDB!!");
		DbOperationThread thread = new DbOperationThread();
		thread.setOperation("local", "update", dbName, recordClass, object);
		thread.setActivity(act);
		thread.start();
		// join makes the call synchronous. An interrupt ends the wait early and is swallowed, so
		// the worker may still be running when this returns.
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	//thread impl to select local db
	final void selectLocal(Activity act, String dbName, Class recordClass, Object object) {
		AYPLUSLog.logDebug(TAG,"selectLocalDB!!");
		DbOperationThread thread = new DbOperationThread();
		thread.setOperation("local", "select", dbName, recordClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

	//thread impl to select remote db
	final void selectRemote(String dbName, Class recordClass, Object object) {
		AYPLUSLog.logDebug(TAG,"selectRemoteDB!!" + "::vcsReq:"+AYPLUSVcs.vcsRequested);
		if(AYPLUSVcs.vcsRequested==true){		
			DbOperationThread thread = new DbOperationThread();
			thread.setOperation("remoteFC", "select", dbName, recordClass, object);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {}
		}else{
			remoteResult = false;
			remoteResult = new RemoteFcoinClient(dbName).select(recordClass, object);
		}
	}

	//delete local db
	final void deleteLocal(Activity act, String dbName, Class recordClass, Object object) {
		AYPLUSLog.logDebug(TAG,"deleteLocalDB!!");
		DbOperationThread thread = new DbOperationThread();	
		thread.setOperation("local", "delete", dbName, recordClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

	//insert remote
	final void insertRemote(String dbName, Class recordClass, Object object) {
		AYPLUSLog.logDebug(TAG,"insert fcoin RemoteDB!!");
		remoteResult=false;
		remoteResult= new RemoteFcoinClient(dbName).insert(recordClass, object);
	}
	
	//insert local
	final void insertLocal(Activity act, String dbName, Class recordClass, Object object) {
		AYPLUSLog.logDebug(TAG,"insertLocalDB!!");
		DbOperationThread thread = new DbOperationThread();
		thread.setOperation("local", "insert", dbName, recordClass, object);
		thread.setActivity(act);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

}

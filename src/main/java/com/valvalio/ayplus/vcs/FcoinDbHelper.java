/*
 * Keeps coin balances and a coin history log in a local SQLite database with two tables:
 * fcoin_info, keyed by snsid, and fcoin_history, keyed by timestamp. Each operation takes a record
 * class and an instance of that class. It opens the database, builds column values or a where
 * clause from the instance's getters, runs its statement and closes the handle. Balance rows are
 * matched on uuid plus snsid, and a null uuid matches a row stored without one. Queries copy row
 * values back into the passed object, so that object serves both as the filter and as the result.
 */
package com.valvalio.ayplus.vcs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.valvalio.ayplus.AYPLUSLog;

class FcoinDbHelper extends SQLiteOpenHelper {
	private static final String	DATABASE_NAME		= "ayplusdb";
	/**
	 * Raising this number makes onUpgrade run on next open, which drops both tables and recreates
	 * them empty.
	 */
	private static final int		DATABASE_VERSION	= 1;
	private String				logTag				= FcoinDbHelper.class.getName();

	FcoinDbHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// snsid is the primary key, so inserting a second balance with the same snsid fails
			// and insert reports -1.
			db.execSQL("CREATE TABLE fcoin_info("
					+ "uuid TEXT ," + "snsid TEXT PRIMARY KEY,"
					+ "dev_id TEXT," + "app_id TEXT,"
					+ "fcoin INTEGER" + ")");
			// Two history entries with the same timestamp string cannot coexist; the second insert
			// is rejected.
			db.execSQL("CREATE TABLE fcoin_history("
					+ "timestamp TEXT PRIMARY KEY," //unique
					+ "uuid TEXT,"
					+ "snsid TEXT,"
					+ "dev_id TEXT,"
					+ "app_id TEXT,"
					+ "moduleid INTEGER,"
					+ "nofcoins INTEGER" + ")");
		}
		catch (SQLException e){
			AYPLUSLog.logError(logTag, "SQLException:"+e.getMessage());
		}
		catch (Exception e){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		try{
			// Any version change discards all stored balances and history rather than migrating
			// them.
			db.execSQL("DROP TABLE IF EXISTS fcoin_info");
			db.execSQL("DROP TABLE IF EXISTS fcoin_history");
		}
		catch (SQLException e){
			AYPLUSLog.logError(logTag, "SQLException:"+e.getMessage());
		}
		catch (Exception e){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		// Recreation runs outside the try, so it is attempted even if a drop was logged as failed.
		onCreate(db);
	}

	/**
	 * The record class picks both the target table and the cast. Any other class inserts nothing,
	 * rowid stays -1 and the failure message is logged.
	 */
	final void insertRecord(Class recordClass, Object obj) {
		SQLiteDatabase dbHandle = null;
		try{
			dbHandle = this.getWritableDatabase();
		}
		catch (SQLiteException e1){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		catch (Exception e){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		// insert returns -1 on failure, so this initial value also stands for "nothing inserted".
		long rowid = -1;
		ContentValues cvs = new ContentValues();

		if (recordClass == FcoinHistory.class){

			cvs.put("timestamp", ((FcoinHistory) obj).getTimestamp());
			cvs.put("uuid", ((FcoinHistory) obj).getUuid());
			cvs.put("snsid", ((FcoinHistory) obj).getSnsId());
			cvs.put("dev_id", ((FcoinHistory) obj).getDevId());
			cvs.put("app_id", ((FcoinHistory) obj).getAppId());
			cvs.put("moduleid", ((FcoinHistory) obj).getModuleId());
			cvs.put("nofcoins", ((FcoinHistory) obj).getNofcoins());
			rowid = dbHandle.insert("fcoin_history", null, cvs);
		}
		else if (recordClass == FcoinBalance.class){
			cvs.put("uuid", ((FcoinBalance) obj).getUuid());
			cvs.put("snsid", ((FcoinBalance) obj).getSnsId());
			cvs.put("dev_id", ((FcoinBalance) obj).getDevId());
			cvs.put("app_id", ((FcoinBalance) obj).getAppId());
			cvs.put("fcoin", ((FcoinBalance) obj).getFcoin());
			rowid = dbHandle.insert("fcoin_info", null, cvs);
		}

		if (rowid == -1){
			AYPLUSLog.logError(logTag, "INSERT FAILED!!");
		}
		dbHandle.close();
	}

	/**
	 * Performs a partial update of one balance row. uuid and snsid only locate the row, and only
	 * fields holding a real value are written: a non-null dev_id, a non-null app_id, and an fcoin
	 * other than Integer.MIN_VALUE. For example, uuid null, snsid "s1", fcoin 50 and dev_id null
	 * yields SET fcoin=50 WHERE uuid IS NULL AND snsid='s1'. Other record classes change nothing.
	 */
	final void updateRecord(Class recordClass, Object obj) {
		SQLiteDatabase dbHandle = null;
		try{
			dbHandle = this.getWritableDatabase();
		}
		catch (SQLiteException e1){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		catch (Exception e){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		ContentValues cvs = new ContentValues();
		if (recordClass == FcoinBalance.class){
			// A null uuid matches the row stored without one, by its snsid.
			String whereClause = "uuid IS NULL AND snsid=?";
			String[] whereArg = { ((FcoinBalance) obj).getSnsId() };

			// A separate clause is needed because binding null into uuid=? would match no row,
			// since SQL comparisons with NULL are never true.
			if (((FcoinBalance) obj).getUuid() != null) {
				whereClause = "uuid=? AND snsid=?";
				whereArg = new String[] { ((FcoinBalance) obj).getUuid(), ((FcoinBalance) obj).getSnsId() };
			}

			//update values
			if (((FcoinBalance) obj).getDevId() != null) {
				cvs.put("dev_id", ((FcoinBalance) obj).getDevId());
			}

			if (((FcoinBalance) obj).getAppId() != null) {
				cvs.put("app_id", ((FcoinBalance) obj).getAppId());
			}

			// Integer.MIN_VALUE marks an unset coin count, the same value queryRecords stores when
			// no row matches.
			if (((FcoinBalance) obj).getFcoin() != Integer.MIN_VALUE) {
				cvs.put("fcoin", ((FcoinBalance) obj).getFcoin());
			}

			// SQLiteDatabase.update rejects an empty value set with an exception, so the call is
			// skipped when no field was set.
			if (cvs.size() != 0) {
				dbHandle.update("fcoin_info", cvs, whereClause, whereArg);
			}
			else{
				AYPLUSLog.logDebug(logTag, "NO DATA!! NO NEED TO UPDATE!!");
			}
		}

		dbHandle.close();

	}
	  /**
	   * For balances, removes the row matching uuid plus snsid. For history, an empty snsid
	   * removes every history row with that uuid. A non-empty snsid removes every history row with
	   * that snsid whatever its uuid, but only when the passed uuid is non-null; otherwise nothing
	   * is deleted.
	   */
	  final void deleteRecord(Class recordClass, Object obj) {
SQLiteDatabase dbHandle = null;
AYPLUSLog.logDebug(logTag, "delete!!");	
	try {
		  dbHandle = this.getWritableDatabase();
	  }
	  catch (SQLiteException e1) {
		  AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
	  }
	  catch (Exception e){
		  AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
	  }
  
  
	  if (recordClass == FcoinBalance.class){
		  //delete arguments
		  String whereClause = "uuid IS NULL AND snsid=?";
		  String[] whereArg = { ( (FcoinBalance)obj).getSnsId() }; 

		  if (( (FcoinBalance)obj).getUuid() != null) {
			  whereClause = "uuid=? AND snsid=?";
			  whereArg = new String[] { ( (FcoinBalance)obj).getUuid(),  ( (FcoinBalance)obj).getSnsId() };
		  }
	
			  // Because snsid is the table's primary key, rs is 0 or 1.
			  int rs = dbHandle.delete("fcoin_info", whereClause, whereArg);
			  AYPLUSLog.logDebug(logTag, "[Delete FCHistory]guest NUMBER OF ROW EFFECTED: " + rs);
		  
	  }
	  else if (recordClass == FcoinHistory.class){
		  if ( ( (FcoinHistory) obj).getSnsId().equals("")) {
			  dbHandle.delete("fcoin_history", "uuid=?", 
					  new String[] { ( (FcoinHistory) obj).getUuid()}); 
		  }
		  else {
			  if ( ( (FcoinHistory) obj).getUuid() != null) {
				  dbHandle.delete("fcoin_history","snsid=?",
						  new String[] { ( (FcoinHistory) obj).getSnsId()}); 
			  }
		  }
	  }

	  dbHandle.close();
  } 
	 
/**
 * Mirrors the history branch of deleteRecord but acts only when the passed record's app id is
 * "AyShare". That test looks at the passed object alone: the delete statements match on uuid or
 * snsid only, so stored rows with that key are removed whatever their app_id.
 */
final void deleteShareRecord(Class recordClass, Object obj) {
		SQLiteDatabase dbHandle = null;
AYPLUSLog.logDebug(logTag, "delete!!");		
	try {
			dbHandle = this.getWritableDatabase();
		  }
		catch (SQLiteException e1) {
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		catch (Exception e){
			AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		}
		
		if (recordClass == FcoinHistory.class){
			if ( ( (FcoinHistory) obj).getSnsId().equals("") && (( ( FcoinHistory) obj).getAppId().equals("AyShare"))) {
				dbHandle.delete("fcoin_history", "uuid=?", 
						new String[] { ( (FcoinHistory) obj).getUuid()}); 
			}
			else {
				if ( ( (FcoinHistory) obj).getUuid() != null && ( ( FcoinHistory) obj).getAppId().equals("AyShare") ) {
					dbHandle.delete("fcoin_history","snsid=?",
							new String[] { ( (FcoinHistory) obj).getSnsId()}); 
				}
			}
		}
		dbHandle.close();
} 


	
	  /**
	   * Reads balance or history rows into obj and returns the cursor. For a balance, only the
	   * uuid plus snsid row is read; for history, every row is read with no filter. Each row
	   * overwrites obj, so after several rows it holds the last one. With no match, obj is reset
	   * to null, -1 and Integer.MIN_VALUE, the values that updateRecord treats as unset. Other
	   * record classes return null.
	   */
	  final Cursor queryRecords(Class recordClass, Object obj) {
		  SQLiteDatabase dbHandle = null;
		  Cursor cs = null;
		  try{
			  dbHandle = this.getReadableDatabase();
		  }
		  catch (SQLiteException e1){
			  AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR READING!!");
		  }
		  catch (Exception e){
			  AYPLUSLog.logError(logTag, "THE DATABASE CAN'T OPENED FOR WRITNG!!");
		  }
		  // Collects each row's values joined by "|", for example "u1|s1|d1|a1|50" for one balance
		  // row.
		  String rowsText = "";
		  
		  if (recordClass == FcoinBalance.class) {
			  String whereClause = "uuid IS NULL AND snsid=?";
			  String[] whereArg = { ( (FcoinBalance)obj).getSnsId() };
			  if (( (FcoinBalance)obj).getUuid() != null) {
				  whereClause = "uuid=? AND snsid=?";
				  whereArg = new String[] { ( (FcoinBalance)obj).getUuid(),  ( (FcoinBalance)obj).getSnsId() };
			  }
		  
	  
			  cs = dbHandle.query(
			  "fcoin_info", null, whereClause, whereArg, null, null, null);
			  // moveToFirst returns false on an empty result, which sends control to the reset
			  // branch below.
			  if (cs != null && cs.moveToFirst()) {
	
				  // Indexes are looked up once, before the loop; getColumnIndex gives -1 for a
				  // column the result lacks.
				  int uuidIdx = cs.getColumnIndex("uuid");
				  int snsIdIdx = cs.getColumnIndex("snsid");
				  int devIdIdx = cs.getColumnIndex("dev_id");
				  int appIdIdx = cs.getColumnIndex("app_id");
				  int  fcoinIdx = cs.getColumnIndex("fcoin");
	
			  cs.moveToFirst();
			  while (cs.isAfterLast() == false) {
				  rowsText += cs.getString(uuidIdx) + "|";
				  rowsText += cs.getString(snsIdIdx) + "|";
				  rowsText += cs.getString(devIdIdx) + "|";
				  rowsText += cs.getString(appIdIdx) + "|";
				  rowsText += cs.getInt(fcoinIdx);
	
				  ( (FcoinBalance)obj).setUuid(cs.getString(uuidIdx));
				  ( (FcoinBalance)obj).setSnsId(cs.getString(snsIdIdx));
				  ( (FcoinBalance)obj).setDevId(cs.getString(devIdIdx));
				  ( (FcoinBalance)obj).setAppId(cs.getString(appIdIdx));
				  ( (FcoinBalance)obj).setFcoin(cs.getInt(fcoinIdx));
				  
				  //next row
				  cs.moveToNext();
			  }
			  }
			  else{
				  ( (FcoinBalance)obj).setUuid(null);
				  ( (FcoinBalance)obj).setSnsId(null);
				  ( (FcoinBalance)obj).setDevId(null);
				  ( (FcoinBalance)obj).setAppId(null);
				  ( (FcoinBalance)obj).setFcoin(Integer.MIN_VALUE);
			  }
	  }
	  else if (recordClass == FcoinHistory.class){
		  // The passed history object does not narrow this query, so its fields end up holding
		  // whichever row the cursor returns last.
		  cs = dbHandle.query(
				  "fcoin_history", null, null, null, null, null, null);
				  if (cs != null && cs.moveToFirst()) {
		 
					  int uuidIdx = cs.getColumnIndex("uuid");
					  int snsIdIdx = cs.getColumnIndex("snsid");
					  int devIdIdx = cs.getColumnIndex("dev_id");
					  int appIdIdx = cs.getColumnIndex("app_id");
					  int moduleIdIdx = cs.getColumnIndex("moduleid");
					  int nofcoinsIdx = cs.getColumnIndex("nofcoins");
					 
					  int timestampIdx = cs.getColumnIndex("timestamp");
					 
					  //move cursor to first
					  cs.moveToFirst();
					  while (cs.isAfterLast() == false) {
					  rowsText += cs.getString(uuidIdx) + "|";
					  rowsText += cs.getString(snsIdIdx) + "|";
					  rowsText += cs.getString(devIdIdx) + "|";
					  rowsText += cs.getString(appIdIdx) + "|";
					  rowsText += cs.getString(moduleIdIdx) + "|";
	
					  // nofcoins is read as text for the joined string, while the setter below
					  // reads the same column with getInt.
					  rowsText += cs.getString(nofcoinsIdx) + "|";
	
					  rowsText += cs.getString(timestampIdx);
					  ( (FcoinHistory)obj).setUuid(cs.getString(uuidIdx));
					 ( (FcoinHistory)obj).setSnsId(cs.getString(snsIdIdx));
					 ( (FcoinHistory)obj).setDevId(cs.getString(devIdIdx));
					 ( (FcoinHistory)obj).setAppId(cs.getString(appIdIdx));
					  ( (FcoinHistory)obj).setModuleId(cs.getInt(moduleIdIdx));
					  ( (FcoinHistory)obj).setNofcoins(cs.getInt(nofcoinsIdx));
	
					  ( (FcoinHistory)obj).setTimestamp(cs.getString(timestampIdx));
					 //next row
					  cs.moveToNext();

							  }
							}
							else {
								( (FcoinHistory)obj).setUuid(null);
								( (FcoinHistory)obj).setSnsId(null);
								( (FcoinHistory)obj).setDevId(null);
								( (FcoinHistory)obj).setAppId(null);
								( (FcoinHistory)obj).setModuleId(-1);
								( (FcoinHistory)obj).setNofcoins(Integer.MIN_VALUE);
								( (FcoinHistory)obj).setTimestamp(null);
							}
					  }
		   
		  dbHandle.close();
		  // When rows were found, the returned cursor is already positioned after the last row, so
		  // a caller must reposition it before reading.
		  return cs;
	  }
	}

/*
 * Runs select, insert and update requests against a named remote billing database, each on a new
 * RemoteDbThread. The calling thread joins that thread, so every public method blocks until the
 * BillingRemoteDb operation inside it returns. Each thread is configured first, then started; run
 * dispatches on the location and operation strings and creates a fresh BillingRemoteDb for each
 * call. Results go to the caller's listener through BillingRemoteDb, and an insert also leaves its
 * boolean outcome in insertSucceeded.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;

import com.valvalio.ayplus.AYPLUSLog;

public class RemoteBillingDb {

    /**
     * Outcome of the latest insert on this instance; read it only after insertIntoRemoteDb returns
     * normally, since the join makes the worker's write visible here.
     */
    public boolean insertSucceeded = false;

    public final void selectFromRemoteDb(String databaseName, Class modelObject, Object condition, int callbackMessageId, BillingResultListener listener)
    {
        AYPLUSLog.logDebug(tag, "selectBillingRemoteDB!!");
        RemoteDbThread billingThread = new RemoteDbThread();
        billingThread.configure("remoteBilling", "select", databaseName, modelObject, condition, callbackMessageId, listener);
        billingThread.start();
        // Because of the join, calling this from the main thread blocks it for the whole remote
        // call. If the waiting thread is interrupted, the method returns without waiting further
        // while the worker may still be running.
        try
        {
            billingThread.join();
        }
        catch(InterruptedException interruptedexception) { }
    }

    public final void insertIntoRemoteDb(String databaseName, Class modelObject, Object condition, BillingResultListener listener)
    {
        AYPLUSLog.logDebug(tag, "insertBillingRemoteDB!!");
        RemoteDbThread billingThread = new RemoteDbThread();
        // Insert always uses callback message 102 instead of taking an id from the caller.
        billingThread.configure("remoteBilling", "insert", databaseName, modelObject, condition, 102, listener);
        billingThread.start();
        try
        {
            billingThread.join();
        }
        catch(InterruptedException interruptedexception) { }
    }

    public final void updateRemoteDb(String databaseName, Class modelObject, Object condition, int callbackMessageId, BillingResultListener listener)
    {
        AYPLUSLog.logDebug(tag, "updateBillingRemoteDB!!");
        RemoteDbThread billingThread = new RemoteDbThread();
        billingThread.configure("remoteBilling", "update", databaseName, modelObject, condition, callbackMessageId, listener);
        billingThread.start();
        try
        {
            billingThread.join();
        }
        catch(InterruptedException interruptedexception) { }
    }

    public final class RemoteDbThread extends Thread
    {

        @Override
        public final void run()
        {
            AYPLUSLog.logDebug(tag, "DO OPERATION [" + operation + "] TO [" + dbLocation + "] DB!!");
            // Location and operation match ignoring case; any other location or operation only
            // logs an error, and no result reaches the listener.
            if(dbLocation.equalsIgnoreCase("remoteBilling"))
            {
                AYPLUSLog.logDebug(tag, "Start to Billing Remote DB Operation");
                if(operation.equalsIgnoreCase("select"))
                {
                    boolean ret = (new BillingRemoteDb(dbName)).select(modelObject, condition, messageId, listener);
                    AYPLUSLog.logDebug(tag, "[BillingRemoteDB]REMOTE SELECT RESULT = " + ret);
                } else
                if(operation.equalsIgnoreCase("update"))
                    (new BillingRemoteDb(dbName)).update(modelObject, condition, messageId, listener);
                else
                if(operation.equalsIgnoreCase("delete"))
                    (new BillingRemoteDb(dbName)).delete(modelObject, condition, messageId, listener);
                else
                if(operation.equalsIgnoreCase("insert"))
                {
                    // Cleared first so that, if the insert throws, a true left by an earlier
                    // insert does not remain.
                    insertSucceeded = false;
                    insertSucceeded = (new BillingRemoteDb(dbName)).insert(modelObject, condition, messageId, listener);
                    AYPLUSLog.logDebug(tag, "[BillingRemoteDB]Remote insertdb: ret:" + insertSucceeded);
                } else
                {
                    AYPLUSLog.logError(tag, "INVALID REMOTE DB OPERATION!!");
                }
            } else
            {
                AYPLUSLog.logError(tag, "INVALID DB LOCATION!!");
            }
        }

        /**
         * Must be called before start, because run reads these fields directly; a null location or
         * operation makes run throw. Delete is reachable only through this method, since the outer
         * class offers no delete call.
         */
        public final void configure(String databaseLocation, String databaseOperation, String databaseName, Class modelClass, Object modelCondition, int callbackMessageNumber, BillingResultListener resultHandler)
        {
            dbLocation = databaseLocation;
            operation = databaseOperation;
            dbName = databaseName;
            modelObject = modelClass;
            condition = modelCondition;
            messageId = callbackMessageNumber;
            listener = resultHandler;
        }

        String dbLocation;
        String operation;
        String dbName;
        Class modelObject;
        Object condition;
        int messageId;
        BillingResultListener listener;
        Activity activity;

        public RemoteDbThread()
        {
            activity = null;
        }
    }

    public RemoteBillingDb()
    {
        tag = RemoteBillingDb.class.getName();
    }

    private String tag;

}

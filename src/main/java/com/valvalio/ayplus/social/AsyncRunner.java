/*
 * Base for classes that run SnsAuthorizer calls off the caller's thread. Each call starts a new
 * thread, either RequestThread for a request or ExpireSessionThread for a logout. That thread
 * calls the shared authorizer and reports through the ResultCallback on the same worker thread,
 * not on the caller's thread.
 */
package com.valvalio.ayplus.social;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

abstract class AsyncRunner
{
    private static final String logTag = AsyncRunner.class.getName();

    SnsAuthorizer authorizer = null;

    /**
     * A null authorizer is rejected, so the worker threads can call owner.authorizer without checking.
     */
    protected AsyncRunner(SnsAuthorizer authorizer)
    {
        if (authorizer == null)
        {
            throw new IllegalArgumentException("async runner illegal argument");
        }

        this.authorizer = authorizer;
    }

    /**
     * A GET request with no state object.
     */
    protected final void getAsync(String idGroup, String method, Bundle parameters, ResultCallback callback)
    {
        requestAsync(idGroup, method, parameters, "GET", callback, null);
    }

    /**
     * There is no pool or queue: each call starts its own thread, and state is handed back to the
     * callback unchanged.
     */
    protected final void requestAsync(String idGroup, String method, Bundle parameters, String httpMethod, ResultCallback callback, Object state)
    {
        RequestThread request = new RequestThread(this, idGroup, method, parameters, httpMethod, callback, state);
        request.start();
    }

    protected final void expireSessionAsync(Context context, String idGroup, ResultCallback callback)
    {
        ExpireSessionThread expireSession = new ExpireSessionThread(this, context, idGroup, callback);
        expireSession.start();
    }

    /**
     * Outcomes are split by exception type, and ServiceException carries failures that fit no
     * other method.
     */
    protected interface ResultCallback
    {
        void onFileNotFound(FileNotFoundException e, Object state);

        void onIoError(IOException e, Object state);

        void onMalformedUrl(MalformedURLException e, Object state);

        void onServerError(ServiceException e, Object state);

        void onSuccess(String response, Object state);
    }
}

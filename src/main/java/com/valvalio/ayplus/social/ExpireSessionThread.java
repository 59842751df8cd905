/*
 * Runs a session logout through the owner's authorizer on its own thread and reports the outcome
 * to the callback. The authorizer's text response counts as success unless it is empty or "false".
 * Exceptions are mapped to the matching callback method.
 */
package com.valvalio.ayplus.social;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class ExpireSessionThread extends Thread
{
    final AsyncRunner owner;
    final Context context;
    final String idGroup;
    final AsyncRunner.ResultCallback callback;
    /**
     * Always null, since this thread has no caller-supplied state.
     */
    final Object state;

    ExpireSessionThread(AsyncRunner owner, Context context, String idGroup, AsyncRunner.ResultCallback callback)
    {
        this.owner = owner;
        this.context = context;
        this.idGroup = idGroup;
        this.callback = callback;
        this.state = null;
    }

    @Override
    public final void run()
    {
        try
        {
            String response = owner.authorizer.logout(context, idGroup);

            // For example, a response of "false" reports "auth.expireSession failed". A null
            // response throws NullPointerException here, which the last catch reports as a server
            // error with "exception".
            if (response.length() == 0 || response.equals("false"))
            {
                callback.onServerError(new ServiceException("auth.expireSession failed"), state);
            }
            else
            {
                callback.onSuccess(response, state);
            }
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException and MalformedURLException are both IOException subclasses, so
            // they must be caught before IOException.
            callback.onFileNotFound(e, state);
        }
        catch (MalformedURLException e)
        {
            callback.onMalformedUrl(e, state);
        }
        catch (IOException e)
        {
            callback.onIoError(e, state);
        }
        catch (IllegalArgumentException e)
        {
            callback.onServerError(new ServiceException("illegal argument"), state);
        }
        catch (IllegalStateException e)
        {
            callback.onServerError(new ServiceException("illegal state"), state);
        }
        catch (Exception e)
        {
            callback.onServerError(new ServiceException("exception"), state);
        }
    }
}

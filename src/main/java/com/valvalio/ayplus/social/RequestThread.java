/*
 * Carries one request's arguments to a worker thread, runs the request through the owner's
 * authorizer and reports the outcome with the caller's state object. Any response, even an empty
 * one, counts as success. Exceptions are mapped by type, and other failures are reported as a
 * ServiceException.
 */
package com.valvalio.ayplus.social;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class RequestThread extends Thread
{
    final AsyncRunner owner;
    final String idGroup;
    final String method;
    final Bundle params;
    final String httpMethod;
    final AsyncRunner.ResultCallback callback;
    final Object state;

    RequestThread(AsyncRunner owner, String idGroup, String method, Bundle params, String httpMethod, AsyncRunner.ResultCallback callback, Object state)
    {
        this.owner = owner;
        this.idGroup = idGroup;
        this.method = method;
        this.params = params;
        this.httpMethod = httpMethod;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final void run()
    {
        try
        {
            // The response text goes to onSuccess unchanged; unlike ExpireSessionThread, there is
            // no check for empty or "false".
            String response = owner.authorizer.executeRequest(idGroup, method, params, httpMethod);
            callback.onSuccess(response, state);
        }
        catch (FileNotFoundException e)
        {
            // Caught before IOException because it is a subclass, as is MalformedURLException.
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
            // Also catches any exception that onSuccess itself throws, which is then reported as a
            // server error too.
            callback.onServerError(new ServiceException("exception"), state);
        }
    }
}

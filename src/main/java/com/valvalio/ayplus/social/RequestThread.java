package com.valvalio.ayplus.social;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class RequestThread extends Thread
{
    final AsyncRunner owner;
    final String url;
    final String method;
    final Bundle params;
    final String httpMethod;
    final AsyncRunner.ResultCallback callback;
    final Object extra;

    RequestThread(AsyncRunner owner, String url, String method, Bundle params, String httpMethod, AsyncRunner.ResultCallback callback, Object state)
    {
        this.owner = owner;
        this.url = url;
        this.method = method;
        this.params = params;
        this.httpMethod = httpMethod;
        this.callback = callback;
        this.extra = state;
    }

    @Override
    public final void run()
    {
        try
        {
            String response = owner.runner.executeRequest(url, method, params, httpMethod);
            // The response is passed on as is, with no empty or "false" check.
            callback.onSuccess(response, extra);
        }
        catch (FileNotFoundException e)
        {
            callback.onFileNotFound(e, extra);
        }
        catch (MalformedURLException e)
        {
            callback.onMalformedUrl(e, extra);
        }
        catch (IOException e)
        {
            callback.onIoError(e, extra);
        }
        catch (IllegalArgumentException e)
        {
            callback.onServerError(new ServiceException("illegal argument"), extra);
        }
        catch (IllegalStateException e)
        {
            callback.onServerError(new ServiceException("illegal state"), extra);
        }
        catch (Exception e)
        {
            callback.onServerError(new ServiceException("exception"), extra);
        }
    }
}

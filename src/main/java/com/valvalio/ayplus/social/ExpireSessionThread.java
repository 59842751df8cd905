package com.valvalio.ayplus.social;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class ExpireSessionThread extends Thread
{
    final AsyncRunner owner;
    final Context context;
    final String sessionKey;
    final AsyncRunner.ResultCallback callback;
    final Object extra;

    ExpireSessionThread(AsyncRunner owner, Context context, String sessionKey, AsyncRunner.ResultCallback ret)
    {
        this.owner = owner;
        this.context = context;
        this.sessionKey = sessionKey;
        this.callback = ret;
        // No state is ever supplied, so every callback from this thread gets null.
        this.extra = null;
    }

    @Override
    public final void run()
    {
        try
        {
            String response = owner.runner.logout(context, sessionKey);

            // An empty body or the literal text "false" counts as a failed expiry, not a success.
            if (response.length() == 0 || response.equals("false"))
            {
                callback.onServerError(new ServiceException("auth.expireSession failed"), extra);
            }
            else
            {
                callback.onSuccess(response, extra);
            }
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

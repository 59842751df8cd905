/*
 * Sits between the web login dialog and a SnsAuthorizer. Tokens are stored on the handler before
 * its own listener is called, so that listener already sees the new session.
 */
package com.valvalio.ayplus.social;

import android.os.Bundle;

/**
 * Takes a login dialog's outcome: on success the tokens of the success url go into the handler's
 * access data (Twitter: the four tokens; Facebook: the token and its expires_in); every outcome
 * is then passed to the handler's authListener.
 */
final class DialogAuthListener implements SnsAuthorizer.AuthListener {
    final SnsAuthorizer handler;

    DialogAuthListener(SnsAuthorizer handler) {
        this.handler = handler;
    }

    @Override
    public final void onComplete(Bundle values) {
        // Any handler other than TRLoginHandler is cast to FBLoginHandler, which reads only the
        // token and expires_in from the bundle.
        if (handler instanceof TRLoginHandler) {
            ((TRLoginHandler) handler).updateAccessData(values.getString("openid_token"), values.getString("openid_token_secret"),
                    values.getString("openid_key"), values.getString("openid_secret"));
        } else {
            ((FBLoginHandler) handler).updateAccessData(values.getString("openid_token"), values.getString("expires_in"));
        }
        // With no authListener the tokens are still stored; only the notification is skipped.
        if (handler.authListener != null) {
            handler.authListener.onComplete(values);
        }
    }

    /**
     * Cancel, error and server error are forwarded as they are and change no access data.
     */
    @Override
    public final void onCancel() {
        if (handler.authListener != null) {
            handler.authListener.onCancel();
        }
    }

    @Override
    public final void onError(SocialError error) {
        if (handler.authListener != null) {
            handler.authListener.onError(error);
        }
    }

    @Override
    public final void onServerError(ServiceException error) {
        if (handler.authListener != null) {
            handler.authListener.onServerError(error);
        }
    }
}

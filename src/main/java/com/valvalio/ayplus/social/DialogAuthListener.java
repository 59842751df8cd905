package com.valvalio.ayplus.social;

import android.os.Bundle;

/**
 * Takes the Twitter login dialog's outcome: on success the four tokens of the success url go into
 * the handler's access data; every outcome is then passed to the handler's authListener.
 */
final class DialogAuthListener implements SnsAuthorizer.AuthListener {
    final TRLoginHandler handler;

    DialogAuthListener(TRLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onComplete(Bundle values) {
        handler.updateAccessData(values.getString("openid_token"), values.getString("openid_token_secret"),
                values.getString("openid_key"), values.getString("openid_secret"));
        if (handler.authListener != null) {
            handler.authListener.onComplete(values);
        }
    }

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

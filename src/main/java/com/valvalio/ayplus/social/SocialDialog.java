package com.valvalio.ayplus.social;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.ayplus.AYPLUSLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Web dialog of the login and invite flows. It loads url and watches the pages the web view goes
 * to under host: the success url hands its query to onComplete, the cancel url ends in onCancel
 * and the fail url in onError. A page that cannot be loaded ends in onError, an HTTP error page in
 * onServerError with the status as error code. The listener hears at most one outcome; a dialog
 * dismissed or cancelled before any outcome reports onCancel.
 */
final class SocialDialog extends Dialog {
    static final String TAG = SocialDialog.class.getName();

    private final String host;
    private final String successUrl;
    private final String cancelUrl;
    private final String failUrl;
    private SnsAuthorizer.AuthListener listener;
    private WebView webView;

    SocialDialog(Context context, String url, String host, String successUrl, String cancelUrl,
            String failUrl, SnsAuthorizer.AuthListener listener) {
        super(context);
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(successUrl)) {
            throw new IllegalArgumentException("social dialog illegal argument " + url + ", " + successUrl);
        }
        this.host = host;
        this.successUrl = successUrl;
        this.cancelUrl = cancelUrl;
        this.failUrl = failUrl;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SocialWebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The query is left out of the log: it carries the access token or the app secret.
        AYPLUSLog.logDebug(TAG, "social dialog load " + url.split("\\?")[0]);
        webView.loadUrl(url);
    }

    /**
     * Returns the listener once; later outcomes find null and are dropped.
     */
    private SnsAuthorizer.AuthListener takeListener() {
        SnsAuthorizer.AuthListener l = listener;
        listener = null;
        return l;
    }

    /**
     * Ends the flow when url is the success, cancel or fail url, and then returns true so the web
     * view does not load it.
     */
    private boolean handleUrl(String url) {
        if (url == null || (host != null && !url.startsWith(host))) {
            return false;
        }
        SnsAuthorizer.AuthListener l = null;
        if (url.startsWith(successUrl)) {
            AYPLUSLog.logDebug(TAG, "social dialog success " + url);
            l = takeListener();
            if (l != null) {
                l.onComplete(parseUrl(url));
            }
        } else if (cancelUrl != null && url.startsWith(cancelUrl)) {
            AYPLUSLog.logDebug(TAG, "social dialog cancel " + url);
            l = takeListener();
            if (l != null) {
                l.onCancel();
            }
        } else if (failUrl != null && url.startsWith(failUrl)) {
            AYPLUSLog.logDebug(TAG, "social dialog fail " + url);
            Bundle values = parseUrl(url);
            int code = -1;
            try {
                code = Integer.parseInt(values.getString("error_code"));
            } catch (NumberFormatException e) {
                code = -1;
            }
            l = takeListener();
            if (l != null) {
                l.onError(new SocialError(values.getString("error_message"), code, url));
            }
        } else {
            return false;
        }
        dismiss();
        return true;
    }

    /**
     * The decoded query and fragment fields of url; "a?x=1&to%5B0%5D=2" gives x and to[0].
     */
    private static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        int start = url.indexOf('?');
        if (start < 0) {
            start = url.indexOf('#');
        }
        if (start < 0) {
            return values;
        }
        String[] pairs = url.substring(start + 1).replace('#', '&').split("&");
        for (String pair : pairs) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) {
                    values.putString(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    @Override
    public void cancel() {
        SnsAuthorizer.AuthListener l = takeListener();
        if (l != null) {
            l.onCancel();
        }
        super.cancel();
    }

    /**
     * Drops the listener, so this dialog reports nothing more, and stops loading.
     */
    final void recycle() {
        listener = null;
        stopLoading();
    }

    final void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Called once the dialog is gone: an open flow is cancelled and the web view released.
     */
    final void onDismissed() {
        SnsAuthorizer.AuthListener l = takeListener();
        if (l != null) {
            l.onCancel();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    private final class SocialWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A redirect may start loading without passing shouldOverrideUrlLoading.
            if (handleUrl(url)) {
                view.stopLoading();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AYPLUSLog.logWarning(TAG, "social dialog error " + errorCode + ", " + description + ", " + failingUrl);
            SnsAuthorizer.AuthListener l = takeListener();
            if (l != null) {
                l.onError(new SocialError(description, errorCode, failingUrl));
            }
            dismiss();
        }

        @Override
        public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (!request.isForMainFrame()) {
                return;
            }
            AYPLUSLog.logWarning(TAG, "social dialog http error " + response.getStatusCode() + ", " + request.getUrl());
            SnsAuthorizer.AuthListener l = takeListener();
            if (l != null) {
                l.onServerError(new ServiceException(response.getReasonPhrase(), response.getStatusCode()));
            }
            dismiss();
        }
    }
}

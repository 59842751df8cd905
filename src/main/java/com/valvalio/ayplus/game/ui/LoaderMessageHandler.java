/*
 * Completes a BitmapLoadThread on the loader's handler thread. It caches a non-null bitmap, then
 * sets it on each waiting view whose tag still equals the URL, or gives those views the type's
 * placeholder when the load failed. Finally it frees the URL's thread slot and starts the next
 * queued request.
 */
package com.valvalio.ayplus.game.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.valvalio.ayplus.AYPLUSLog;

import java.util.Iterator;

final class LoaderMessageHandler extends Handler {

    final BitmapLoader loader;

    LoaderMessageHandler(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
	public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                // Results that arrive after running becomes false are dropped, and their slots
                // stay in runningThreads.
                if (loader.running && ((message.obj instanceof BitmapLoader.BitmapRequest))) {
                    BitmapLoader.BitmapRequest bitmaprequest;
                    Iterator iterator;

                    bitmaprequest = (BitmapLoader.BitmapRequest) message.obj;
                    boolean loaded = false;
                    if (bitmaprequest.bitmap != null) {
                        loaded = true;
                    }
                    if (loaded) {
                        loader.cacheBitmap(bitmaprequest.url, bitmaprequest.bitmap);
                        AYPLUSLog.logInfo(BitmapLoader.TAG, loader.logPrefix + "Bitmap size / bytes: " + bitmaprequest.bitmap.getWidth() + "x" + bitmaprequest.bitmap.getHeight() + " / " + bitmaprequest.bitmap.getRowBytes() * bitmaprequest.bitmap.getHeight());
                    } else {
                        AYPLUSLog.logDebug(BitmapLoader.TAG, loader.logPrefix + " url : " + bitmaprequest.url + "Bitmap is null ");
                    }
                    iterator = bitmaprequest.views.iterator();
                    while (iterator.hasNext()) {
                        ImageView imageview = (ImageView) iterator.next();
                        // A view that was reused for another URL, or whose tag was cleared to
                        // null, no longer matches and is left alone.
                        if (imageview != null && imageview.getTag() != null && imageview.getTag().equals(bitmaprequest.url)) {
                            if (loaded) {
                                imageview.setImageBitmap(bitmaprequest.bitmap);
                            } else {
                                loader.loadPlaceholder(imageview, bitmaprequest.type);
                            }
                        }
                    }
                    // The slot is removed before processQueue runs so the queue sees it as free;
                    // url is cleared only after its last use as a key.
                    bitmaprequest.views.clear();
                    loader.runningThreads.remove(bitmaprequest.url);
                    BitmapLoader.processQueue(loader);
                    bitmaprequest.view = null;
                    bitmaprequest.bitmap = null;
                    bitmaprequest.url = null;
                }
                break;

            default:
                break;
        }
    }
}

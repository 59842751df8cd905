package com.valvalio.ayplus.game.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.valvalio.ayplus.AYPLUSLog;

import java.util.Iterator;

/**
 * Receives finished loads on the loader's handler thread; what 0 carries a BitmapRequest.
 */
final class LoaderMessageHandler extends Handler {

    final BitmapLoader loader;

    LoaderMessageHandler(BitmapLoader bitmaploader) {
        loader = bitmaploader;
    }

    @Override
	public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                // Results arriving while the loader is not running are dropped.
                if (loader.running && ((message.obj instanceof BitmapLoader.BitmapRequest))) {
                    BitmapLoader.BitmapRequest bitmaprequest;
                    Iterator iterator;

                    bitmaprequest = (BitmapLoader.BitmapRequest) message.obj;
                    boolean flag = false;
                    if (bitmaprequest.bitmap != null) {
                        flag = true;
                    }
                    if (flag) {
                        BitmapLoader bitmaploader = loader;
                        // Cached before the views are updated, so later getBitmap calls hit
                        // memory.
                        bitmaploader.cacheBitmap(bitmaprequest.url, bitmaprequest.bitmap);
                        AYPLUSLog.logInfo(BitmapLoader.TAG, (new StringBuilder()).append(loader.logPrefix).append("Bitmap size / bytes: ").append(bitmaprequest.bitmap.getWidth()).append("x").append(bitmaprequest.bitmap.getHeight()).append(" / ").append(bitmaprequest.bitmap.getRowBytes() * bitmaprequest.bitmap.getHeight()).toString());
                    } else {
                        AYPLUSLog.logDebug(BitmapLoader.TAG, (new StringBuilder()).append(loader.logPrefix).append(" url : ").append(bitmaprequest.url).append("Bitmap is null ").toString());
                    }
                    iterator = bitmaprequest.views.iterator();
                    do {

                        if (!iterator.hasNext()) {
                            break;
                        }
                        ImageView imageview = (ImageView) iterator.next();
                        // Only views whose tag still equals this URL are updated. A reused view
                        // that now wants another URL is skipped.
                        if (imageview != null && imageview.getTag() != null && imageview.getTag().equals(bitmaprequest.url)) {
                            if (flag) {
                                imageview.setImageBitmap(bitmaprequest.bitmap);
                            } else {
                                // A failed load shows the placeholder for the request's type.
                                loader.loadPlaceholder(imageview, bitmaprequest.type);
                            }
                        }
                    } while (true);
                    bitmaprequest.views.clear();
                    // The slot is freed before processQueue runs, so the next queued URL can
                    // start.
                    loader.runningThreads.remove(bitmaprequest.url);
                    String s = bitmaprequest.url;
                    BitmapLoader bitmaploader1 = loader;
                    BitmapLoader.processQueue(bitmaploader1);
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

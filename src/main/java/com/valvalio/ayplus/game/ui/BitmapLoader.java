/*
 * Loads images for ImageViews from an in-memory LRU cache, a local database or the network, and
 * shows a background color or placeholder drawable while a load runs. getBitmap serves cache hits
 * at once; on a miss it starts a BitmapLoadThread, attaches the view to a thread already loading
 * the same URL, or queues the request when maxThreads threads are busy. Each thread runs
 * fetchBitmap and posts its request to LoaderMessageHandler. The handler caches the result, sets
 * it on the waiting views, frees the thread slot and calls processQueue to start the next queued
 * URL. The handler is built with the no-argument Handler constructor, so results are handled on
 * the Looper of the thread that creates the loader. The unsynchronized maps stay consistent only
 * if getBitmap is called on that same thread.
 */
package com.valvalio.ayplus.game.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

final class BitmapLoader {

    static final String TAG = BitmapLoader.class.getName();
    /**
     * Set in init to include hashCode, so log lines from different loader instances can be told
     * apart.
     */
    String logPrefix = "";
    protected Context context = null;
    /**
     * URLs waiting for a free thread, oldest first; getBitmap checks contains before adding, so a
     * URL appears at most once.
     */
    ArrayList pendingUrls = new ArrayList();
    /**
     * URL to the one BitmapRequest waiting for it; later requests for a queued URL only add their
     * views to that entry.
     */
    HashMap queuedRequests = new HashMap();
    /**
     * URL to the thread currently loading it; its size is compared with maxThreads to limit
     * concurrent loads, and the handler removes the entry when the load finishes.
     */
    HashMap runningThreads = new HashMap();
    /**
     * When false, getBitmap starts and queues nothing, and the handler drops finished results.
     */
    boolean running = true;
    int maxThreads = 0;
    private Handler handler = new LoaderMessageHandler(this);
    /**
     * Static, so every loader in the process shares one cache; the first init sizes it and later
     * instances reuse it.
     */
    private static LruCache memoryCache = null;
    /**
     * Static and shared by all loaders, so an unlisted type in loadPlaceholder shows whatever any
     * loader decoded last.
     */
    private static Bitmap placeholderBitmap = null;
    /**
     * Created lazily inside fetchBitmap on a worker thread, under a lock on this loader.
     */
    private GameDataBase database = null;

    /**
     * One thread per URL; it holds the request so more views can join while the fetch is running.
     */
    final class BitmapLoadThread extends Thread {

        BitmapRequest request = null;

        BitmapLoadThread(BitmapRequest request) {
            super("BMPLoaderThread:" + request.url);
            this.request = request;
        }

        final void addView(ImageView imageview) {
            request.addView(imageview);
        }

        @Override
		public final void run() {
            super.run();
            // The fetch runs off the handler thread; the result travels back in request.bitmap,
            // and what 0 matches the only case LoaderMessageHandler handles.
            Bitmap bitmap = fetchBitmap(request.url, request.type, request.overwrite);
            Message message = new Message();
            message.what = 0;
            request.bitmap = bitmap;
            message.obj = request;
            handler.sendMessage(message);
        }
    }

    /**
     * One load of one URL together with every ImageView waiting for it.
     */
    final class BitmapRequest {

        /**
         * The first requester, also stored in views; getBitmap passes it to addView when it joins
         * a running or queued load.
         */
        ImageView view = null;
        ArrayList views = new ArrayList();
        int type = 0;
        Bitmap bitmap = null;
        String url = null;
        boolean overwrite = false;

        BitmapRequest(ImageView imageview, String url, int type, boolean overwrite) {
            view = imageview;
            // A null imageview is added as well; the handler skips null entries.
            views.add(imageview);
            this.url = url;
            this.type = type;
            this.overwrite = overwrite;
        }

        final void addView(ImageView imageview) {
            views.add(imageview);
        }
    }

    public BitmapLoader(Context context) {
        init(context, 1);
    }

    public BitmapLoader(Context context, int maxThreads) {
        init(context, maxThreads);
    }

    /**
     * Crops to a square of side min(width, height) and masks it with a circle, then recycles the
     * input, so callers must not use the argument afterwards. For 100x60: wh = 60, left =
     * (100-60)/2 = 20, src = (20,0,80,60), dst = (0,0,60,60), radius 30. A tall image keeps its
     * top square, not a centered one, and the integer division drops half a pixel of radius for
     * odd sides.
     */
    private static Bitmap toRoundedBitmap(Bitmap bitmap) {
        int iX = bitmap.getWidth();
        int iY = bitmap.getHeight();
        float fRoundPx;
        int wh;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (iX <= iY) {
            fRoundPx = iX / 2;
            left = 0;
            top = 0;
            right = iX;
            bottom = iX;
            wh = iX;
            dst_left = 0;
            dst_top = 0;
            dst_right = iX;
            dst_bottom = iX;
        } else {
            fRoundPx = iY / 2;
            left = (iX - iY) / 2;
            top = 0;
            right = iX - left;
            bottom = iY;
            wh = iY;
            dst_left = 0;
            dst_top = 0;
            dst_right = iY;
            dst_bottom = iY;
        }
        Bitmap output = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Starts from fully transparent pixels, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A corner radius of half the side turns the rectangle into a circle; its color only marks
        // coverage.
        canvas.drawRoundRect(rectF, fRoundPx, fRoundPx, paint);

        // SRC_IN keeps source pixels only where the circle was drawn, which clips the image to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        if (!output.equals(bitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return output;
    }

    /**
     * Picks a drawable by type, stores it in the static placeholderBitmap and shows it. For an
     * unlisted type, whatever an earlier call left there is shown. A null imageview only gets the
     * bitmap returned.
     */
    Bitmap loadPlaceholder(ImageView imageview, int type) {
        if (type == 65 || type == 68) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rank_icon_crown);
        } else if (type == 66 || type == 69) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rank_icon_watch);
        } else if (type == 67) {
            // The rounded copy replaces the decoded icon; toRoundedBitmap has already recycled the
            // input, so the check below finds it recycled and does nothing.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_miss);
            Bitmap roundedBitmap = toRoundedBitmap(bitmap);
            if (!roundedBitmap.equals(bitmap) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            placeholderBitmap = roundedBitmap;
        } else if (type == 129) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal_icon_lock);
        } else if (type == 130) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal_icon_unlock);
        } else if (type == 131) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hide_icon);
        }
        if (imageview != null) {
            imageview.setImageBitmap(placeholderBitmap);
        }
        return placeholderBitmap;
    }

    private void init(Context context, int maxThreads) {
        // Runs from both constructors; maxThreads caps concurrent load threads for this instance
        // only.
        logPrefix = "[BitmapLoader/" + hashCode() + "] ";
        this.context = context;
        this.maxThreads = maxThreads;
        if (memoryCache == null) {
            ActivityManager activitymanager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // getMemoryClass is in megabytes; it is capped at 32 and an eighth of it becomes the
            // cache size in bytes. Example: 64 becomes 32, then 32 / 8 = 4, so 4 * 1024 * 1024 =
            // 4,194,304 bytes; 20 gives 20 / 8 = 2, so 2 MiB.
            int nMemoryClass = activitymanager.getMemoryClass();
            AYPLUSLog.logInfo(TAG, "memoryClass =" + nMemoryClass);
            if (nMemoryClass > 32) {
                nMemoryClass = 32;
            }
            nMemoryClass = nMemoryClass / 8 * 1024 * 1024;
            memoryCache = new BitmapCache(nMemoryClass);
        }
    }

    /**
     * Null or empty URLs and null bitmaps are ignored; the URL is the cache key. An init must
     * already have created memoryCache.
     */
    protected static void cacheBitmap(String url, Bitmap bitmap) {
        if (url == null || url.length() == 0 || bitmap == null) {
            return;
        }
        memoryCache.put(url, bitmap);
    }

    private static void setResourceImage(ImageView imageview, int resId) {
        if (imageview != null) {
            imageview.setImageResource(resId);
        } else {
            AYPLUSLog.logDebug(TAG, "ImageView is null ");
        }
    }

    // Starts the next queued request when a loader thread slot is free.
    static void processQueue(BitmapLoader bitmaploader) {
        // Returns when stopped, when nothing is queued or when every thread slot is taken; at most
        // one request starts per call, and the handler calls this after each finished load.
        if (!bitmaploader.running || bitmaploader.pendingUrls.size() <= 0 || bitmaploader.queuedRequests.size() <= 0 || bitmaploader.runningThreads.size() >= bitmaploader.maxThreads) {
            return;
        }
        BitmapRequest bitmaprequest;
        // Drops URLs at the head of pendingUrls that have no queued request, stopping at the first
        // one that has.
        for (
                bitmaprequest = (BitmapRequest) bitmaploader.queuedRequests.get(bitmaploader.pendingUrls.get(0));
             bitmaprequest == null && bitmaploader.pendingUrls.size() > 0;
             bitmaprequest = (BitmapRequest) bitmaploader.queuedRequests.get(bitmaploader.pendingUrls.get(0))) {
            bitmaploader.pendingUrls.remove(0);
        }

        // The head of pendingUrls is the URL just started, so removing index 0 from the list and
        // its map entry drops exactly this request. The thread is registered before start so the
        // slot count includes it.
        if (bitmaprequest != null) {
            BitmapLoadThread bitmaploadthread = bitmaploader.new BitmapLoadThread(bitmaprequest);
            bitmaploader.runningThreads.put(bitmaprequest.url, bitmaploadthread);
            bitmaploadthread.start();
            bitmaploader.queuedRequests.remove(bitmaploader.pendingUrls.get(0));
            bitmaploader.pendingUrls.remove(0);
        }
    }

    /**
     * Returns the cached bitmap on a hit, the placeholder when the URL is null or empty, and null
     * while a load is pending; the view is updated in each case.
     */
    public final Bitmap getBitmap(ImageView imageview, String url, int type, boolean overwrite) {
        AYPLUSLog.logDebug(TAG, "getBitmapByURI , url : " + url);
        Bitmap bitmap = null;
        if (url != null && url.length() > 0) {
            if (imageview != null) {
                // The tag records the URL this view last asked for; the handler compares it, so a
                // recycled view is not given the bitmap of an older URL.
                imageview.setTag(url);
            }
            if (url != null && url.length() != 0) {
                bitmap = (Bitmap) memoryCache.get(url);
            }
            if (bitmap == null) {
                BitmapRequest bitmaprequest = new BitmapRequest(imageview, url, type, overwrite);
                if (running) {
                    // A thread already loading this URL takes the view instead of a second fetch
                    // starting; the new request, including its overwrite flag, is then dropped.
                    BitmapLoadThread bitmaploadthread = (BitmapLoadThread) runningThreads.get(bitmaprequest.url);
                    if (bitmaploadthread != null) {
                        if (bitmaprequest.view != null) {
                            bitmaploadthread.addView(bitmaprequest.view);
                        }
                    } else if (runningThreads.size() < maxThreads) {
                        bitmaploadthread = new BitmapLoadThread(bitmaprequest);
                        runningThreads.put(bitmaprequest.url, bitmaploadthread);
                        bitmaploadthread.start();
                    } else {
                        // All slots are busy: the URL is queued once, and a later request for it
                        // only adds its view to the queued request.
                        BitmapRequest queuedRequest;
                        if (!pendingUrls.contains(bitmaprequest.url)) {
                            pendingUrls.add(bitmaprequest.url);
                        }
                        queuedRequest = (BitmapRequest) queuedRequests.get(bitmaprequest.url);
                        if (queuedRequest != null) {
                            queuedRequest.addView(bitmaprequest.view);
                        } else {
                            queuedRequests.put(bitmaprequest.url, bitmaprequest);
                        }
                    }
                }

                // While the load runs the view shows a background color; type 67 leaves the view
                // as it is.
                switch (type) {
                    case 67:
                        break;

                    case 68:
                    case 69:
                        setResourceImage(imageview, R.color.aygame_title_background_color);
                        break;

                    default:
                        setResourceImage(imageview, R.color.aygame_background_color);
                        break;
                }
            } else {
                if (imageview != null) {
                    imageview.setImageBitmap(bitmap);
                } else {
                    AYPLUSLog.logDebug(TAG, "ImageView is null ");
                }

            }
        } else {
            // Clearing the tag keeps a finished load for the view's previous URL from replacing
            // the placeholder set next.
            if (imageview != null) {
                imageview.setTag(null);
            }
			bitmap = loadPlaceholder(imageview, type);
        }
        return bitmap;
    }

    /**
     * Runs on a worker thread. Except for type 67, the local database is tried first; the network
     * is used when the database gives nothing or overwrite is set. Any exception yields null.
     */
    final Bitmap fetchBitmap(String url, int type, boolean overwrite) {
        Bitmap bitmap = null;
        URLConnection urlconnection;
        AYPLUSLog.logInfo(TAG, "start db");
        try
        {
            // Type 67 skips the database and always goes to the network.
            if (context != null &&
                    type != 67) {
                // Up to maxThreads loader threads run here at once; only the first creates the database.
                synchronized (this) {
                    if (database == null) {
                        database = new GameDataBase(context);
                    }
                }

                GameDataBase.DatabaseHelper dbhelper = database.getHelper();

                AYPLUSLog.logInfo(TAG, "get icon from db");
                // Types 65, 66, 68 and 69 use the leaderboard icon table and types from 129 up the
                // medal icon table; any other type finds nothing here.
                if (database != null && (type == 65 || type == 66 || type == 68 || type == 69)) {
                    bitmap = GameDataBase.getLeaderboardIcon(dbhelper, url);
                } else if (database != null && type >= 129) {
                    bitmap = GameDataBase.getMedalIcon(dbhelper, url);
                }
            }
            AYPLUSLog.logInfo(TAG, "bitmap=" + bitmap);
            // With overwrite set the network result replaces a bitmap already found in the
            // database.
            if (bitmap == null || overwrite) {
                urlconnection = (new URL(url)).openConnection();
                // Connect timeout 30 seconds, read timeout 10 seconds; a timeout throws and ends
                // in the catch below.
                urlconnection.setConnectTimeout(30000);
                urlconnection.setReadTimeout(10000);
                urlconnection.connect();
                AYPLUSLog.logInfo(TAG, "bitmap: get stream");
                InputStream inputstream = urlconnection.getInputStream();

                AYPLUSLog.logInfo(TAG, "bitmap: start decode, isCover =" + inputstream);
                // decodeStream returns null for data it cannot decode; with type 67 that null
                // makes toRoundedBitmap throw, which the catch turns into a null result.
                bitmap = BitmapFactory.decodeStream(inputstream);
                inputstream.close();
                if (type == 67) {
                    bitmap = toRoundedBitmap(bitmap);
                }
                AYPLUSLog.logInfo(TAG, "set icon to db");

                // A fresh network bitmap is written back to the same table it was looked up in, so
                // a later fetch of the URL finds it without the network.
                if (context != null &&
                        bitmap != null && type != 67) {
                    synchronized (this) {
                        if (database == null) {
                            database = new GameDataBase(context);
                        }
                    }
                    GameDataBase.DatabaseHelper dbhelper = database.getHelper();
                    if (database != null && (type == 65 || type == 66 || type == 68 || type == 69)) {
                        GameDataBase.saveLeaderboardIcon(dbhelper, bitmap, url);
                    } else if (database != null && type >= 129) {
                        GameDataBase.saveMedalIcon(dbhelper, bitmap, url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
            AYPLUSLog.logError(TAG, "exception:" + url);
            AYPLUSLog.logError(TAG, "exception:" + e.getMessage());
        }

        return bitmap;
    }

    /**
     * sizeOf counts bytes, so the maxSize given in init is a byte budget. A 100x100 ARGB_8888
     * bitmap has 400 row bytes and counts 400 * 100 = 40,000.
     */
    private static final class BitmapCache extends LruCache {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
		protected final int sizeOf(Object key, Object value) {
            return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight();
        }
    }
}

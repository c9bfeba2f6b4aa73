package com.dranetro.ryder;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import co.selrevo.Selrevo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dranetro.ryder.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.localytics.android.Localytics;

import java.util.regex.Matcher;

/**
 * The app's singleton: its Volley queues, image loader and analytics tracker. When the system
 * property "ryder.server" is set, every queue sends its requests to that scheme://host[:port]
 * instead, keeping each URL's path and query.
 */
public class BaseApplication extends Application {

    private static final String TAG = "RYA:BaseApplication";
    private static BaseApplication mInstance;

    private RequestQueue mRequestQueue;
    private RequestQueue mHTTPRequestQueue;
    private RequestQueue mLongWaitRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Localytics.autoIntegrate(this);
        Selrevo.init(this, Constants.SELREVO_SECRET_KEY, Constants.SELREVO_ACCESS_KEY, R.drawable.yoride_logo_white,
                getString(R.string.locallytics_sender_id));
    }

    public static synchronized BaseApplication getInstance() {
        return mInstance;
    }

    public static BaseApplication getApplication() {
        return mInstance;
    }

    private RequestQueue newRequestQueue() {
        String server = System.getProperty("ryder.server");
        if (TextUtils.isEmpty(server)) {
            return Volley.newRequestQueue(this);
        }
        final String replacement = Matcher.quoteReplacement(server.replaceAll("/+$", ""));
        return Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return originalUrl.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", replacement);
            }
        }));
    }

    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = newRequestQueue();
        }
        return mRequestQueue;
    }

    /**
     * An empty tag falls back to TAG. Requests wait up to MyNetUtil.SOCKET_TIMEOUT_MS and are not
     * retried, so a POST is never sent twice.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        getRequestQueue().add(prepare(req, tag, MyNetUtil.SOCKET_TIMEOUT_MS));
    }

    public synchronized <T> void addToHTTPRequestQueue(Request<T> req, String tag) {
        if (mHTTPRequestQueue == null) {
            mHTTPRequestQueue = newRequestQueue();
        }
        mHTTPRequestQueue.add(prepare(req, tag, MyNetUtil.SOCKET_TIMEOUT_MS));
    }

    public synchronized <T> void addToLongWaitRequestQueue(Request<T> req, String tag) {
        if (mLongWaitRequestQueue == null) {
            mLongWaitRequestQueue = newRequestQueue();
        }
        mLongWaitRequestQueue.add(prepare(req, tag, MyNetUtil.SOCKET_LONG_WAIT_TIMEOUT_MS));
    }

    private <T> Request<T> prepare(Request<T> req, String tag, int timeoutMs) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return req;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public GoogleAnalytics analytics() {
        return GoogleAnalytics.getInstance(this);
    }

    public synchronized Tracker tracker() {
        if (mTracker == null) {
            mTracker = analytics().newTracker(Constants.GOOGLE_ANALYTICS_ID);
        }
        return mTracker;
    }
}

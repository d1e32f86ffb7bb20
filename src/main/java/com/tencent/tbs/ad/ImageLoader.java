/*
 * Loads ad images as Bitmaps, first from a disk LRU cache and otherwise from the network, and
 * delivers each result to callbacks on the main thread. A single shared instance owns the cache
 * and a map from url to waiting callbacks. The first network request for a url starts one
 * background download, and later requests for the same url just join its list. The result is
 * handed to a main-thread Handler that takes the list out of the map and calls each waiting
 * callback. The bitmap is then written to the cache under the url's MD5 hex key.
 */
package com.tencent.tbs.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.jakewharton.disklrucache.DiskLruCache;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {

    private static String TAG = "AdImageLoader";
    private static volatile ImageLoader instance = null;
    private DiskLruCache diskCache = null;
    /**
     * Maps each url to the callbacks waiting on its download. An entry exists from the first
     * network request for that url until the handler delivers the result.
     */
    private ConcurrentHashMap<String, List<ValueCallback<Bitmap>>> pendingCallbacks = new ConcurrentHashMap();
    /**
     * Created asynchronously on the main thread by the constructor, so it is null until that task
     * has run.
     */
    private Handler handler = null;

    private ImageLoader() {
        // The cache lives in the app's external files under "images". If that directory is
        // unavailable or the cache fails to open, diskCache stays null and every load goes to the
        // network without being stored.
        File file = FileUtils.getExternalFilesDir(ContextHolder.getAppContext(), "images");
        if(file != null) {
            if(!file.exists()) {
                file.mkdirs();
            }

            Context context = ContextHolder.getAppContext().getApplicationContext();

            // The app version code goes to DiskLruCache.open. If the package lookup fails, 1 is
            // used instead.
            int versionCode;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 1;
            }

            try {
                // One value per entry and a size limit of 4194304 bytes (4 MiB); beyond that limit
                // the library evicts the least recently used entries.
                this.diskCache = DiskLruCache.open(file, versionCode, 1, 4194304L);
            } catch (IOException e) {
            }
        }

        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            public void run() {
                // Built inside a main-thread task so the Handler is bound to that thread's looper,
                // and handleMessage runs there.
                ImageLoader.this.handler = new Handler() {
                    public void handleMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        String url = (String)bundle.get("url");
                        LogUtils.d(ImageLoader.TAG, "handleMessage: url=" + (url == null?"null":url));
                        if(!TextUtils.isEmpty(url)) {
                            Bitmap imageResult = (Bitmap)msg.obj;
                            // The list is removed before the callbacks run, so a request for the
                            // same url that arrives afterwards starts a fresh load.
                            List<ValueCallback<Bitmap>> allCallbacks = ImageLoader.this.pendingCallbacks.get(url);
                            ImageLoader.this.pendingCallbacks.remove(url);
                            if(allCallbacks != null) {
                                LogUtils.d(ImageLoader.TAG, "handleMessage: begin call all callbacks for url=" + url);
                                Iterator<ValueCallback<Bitmap>> iterator = allCallbacks.iterator();

                                while(iterator.hasNext()) {
                                    ImageLoader.this.callbackInMainThread(iterator.next(), imageResult);
                                }
                            }

                        }
                    }
                };
            }
        });
    }

    /**
     * Double-checked locking on a volatile field creates the instance once, even when it is called
     * from several threads.
     */
    public static ImageLoader getInstance() {
        if(instance == null) {
            synchronized(ImageLoader.class) {
                if(instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits. For example, 10
     * becomes "0a" and -1 becomes "ff".
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < b.length; ++i) {
            String hex = Integer.toHexString(255 & b[i]);
            if(hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }

        return sb.toString();
    }

    private void callbackInMainThread(final ValueCallback<Bitmap> callback, final Bitmap bitmap) {
        // Null callbacks, as queued by preloadImage, are skipped. A null bitmap is still
        // delivered, so callers must handle it.
        if(callback != null) {
            if(bitmap != null) {
                LogUtils.d(TAG, "callbackInMainThread: image width=" + bitmap.getWidth() + " height=" + bitmap.getHeight());
            } else {
                LogUtils.d(TAG, "callbackInMainThread: read image result is null");
                LogUtils.d(TAG, "callbackInMainThread: stack=" + Log.getStackTraceString(new Throwable("image is null when load image and callback")));
            }

            // Delivery goes through the main-thread executor, so onReceiveValue is called on the
            // main thread whichever thread asked.
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                public void run() {
                    callback.onReceiveValue(bitmap);
                }
            });
        }

    }

    // Callbacks for the same url are collected and served by a single download.
    private void loadImageFromNet(final String url, final ValueCallback<Bitmap> callback) {
        LogUtils.d(TAG, "load image from net url:" + url);
        List<ValueCallback<Bitmap>> callbackList;
        // A url already in the map only gets the callback appended, with no second download. A key
        // mapped to null gets a new list.
        if(this.pendingCallbacks.containsKey(url)) {
            callbackList = this.pendingCallbacks.get(url);
            if(callbackList == null) {
                this.pendingCallbacks.put(url, new LinkedList<ValueCallback<Bitmap>>() {
                    {
                        this.add(callback);
                    }
                });
                LogUtils.d(TAG, "loadImageFromNet: create callback list");
            } else {
                callbackList.add(callback);
            }

            LogUtils.d(TAG, "loadImageFromNet: callback has been added!");
        } else {
            this.pendingCallbacks.put(url, new LinkedList<ValueCallback<Bitmap>>() {
                {
                    this.add(callback);
                }
            });
            LogUtils.d(TAG, "loadImageFromNet: callback list created and callback added!");
            // Only the first request for a url reaches this branch and starts the download on a
            // background thread.
            BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                public void run() {
                    BufferedOutputStream outputStream = null;

                    try {
                        Bitmap bitmap = ImageLoader.this.downloadBitmap(url);
                        Message msg = ImageLoader.this.handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        msg.setData(bundle);
                        msg.obj = bitmap;
                        // Waiting callers receive the bitmap, or null when the download failed,
                        // before it is written to the cache.
                        ImageLoader.this.handler.sendMessage(msg);
                        if(bitmap != null) {
                            // The bitmap is stored under the MD5 key so that readLocalBitmap and
                            // hasLocalImage find it. edit returns null while another edit for that
                            // key is open, and then nothing is written. The bitmap is re-encoded
                            // as JPEG at quality 100 whatever its source format.
                            DiskLruCache.Editor edit = ImageLoader.this.diskCache == null?null:ImageLoader.this.diskCache.edit(ImageLoader.md5(url));
                            LogUtils.i(ImageLoader.TAG, "loadImageFromNet: robin url=" + url + " edit=" + (edit == null?"null":edit.toString()));
                            if(edit != null) {
                                outputStream = new BufferedOutputStream(edit.newOutputStream(0));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.flush();
                                edit.commit();
                                LogUtils.d(ImageLoader.TAG, "loadImageFromNet and save to local cache url=" + url);
                            }

                            // The journal is flushed here only when a callback was given, so a
                            // preload commits its entry without this extra flush.
                            if(callback != null && ImageLoader.this.diskCache != null) {
                                ImageLoader.this.diskCache.flush();
                            }
                        }
                    } catch (IOException e) {
                    } finally {
                        if(outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                            }
                        }

                    }

                }
            });
        }

    }

    /**
     * Produces the cache key as the 32-character MD5 hex of the url's bytes. If MD5 is
     * unavailable, the url's hashCode in decimal is used instead.
     */
    private static String md5(String str) {
        String value = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            value = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            value = String.valueOf(str.hashCode());
        }

        return value;
    }

    /**
     * Issues a GET with a 5-second read timeout and decodes the body. Returns null on any I/O
     * error or when the body cannot be decoded as an image.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;

        try {
            urlConnection = (HttpURLConnection)new URL(url).openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            in = new BufferedInputStream(urlConnection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if(bitmap != null) {
                LogUtils.d(TAG, "downloadImageFromUrl: download from net url=" + url + " length=" + bitmap.getRowBytes() * bitmap.getHeight());
            }
            return bitmap;
        } catch (IOException e) {
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }

            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

        }

        return null;
    }

    /**
     * Returns null when there is no cache, no entry for the url, or reading fails. The snapshot is
     * closed once the image is decoded.
     */
    private Bitmap readLocalBitmap(String url) {
        try {
            DiskLruCache.Snapshot snapshot = this.diskCache == null?null:this.diskCache.get(md5(url));
            if(snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                LogUtils.d(TAG, "readLocalBitmapWithUrl: input stream available=" + inputStream.available());
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                snapshot.close();
                return bitmap;
            }
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Only checks presence: the snapshot is opened and immediately closed, and an I/O error counts
     * as absent.
     */
    private boolean hasLocalImage(String url) {
        boolean exists = false;
        try {
            DiskLruCache.Snapshot snapshot = this.diskCache == null?null:this.diskCache.get(md5(url));
            exists = snapshot != null;
            if(exists) {
                snapshot.close();
            }
        } catch (IOException e) {
        }
        LogUtils.d(TAG, "hasLocalImage url:" + url + " file exists:" + exists);
        return exists;
    }

    /**
     * Downloads into the cache with no callback. Does nothing for an empty url or one already
     * cached; a url that is already downloading just gains a null entry in its list.
     */
    public void preloadImage(String url) {
        if (!TextUtils.isEmpty(url) && !hasLocalImage(url)) {
            LogUtils.d(TAG, "preloadImage url:" + url);
            loadImageFromNet(url, null);
        }
    }

    /**
     * Tries the cache first, on the calling thread, and falls back to the network. For an empty
     * url the callback is never called.
     */
    public void loadImage(String url, ValueCallback<Bitmap> callback) {
        if (!TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "loadImage: robin url is not empty:" + url);
            Bitmap bitmap = readLocalBitmap(url);
            if (bitmap != null) {
                LogUtils.d(TAG, "loadImage: load from local url:" + url);
                callbackInMainThread(callback, bitmap);
                return;
            }
            LogUtils.d(TAG, "loadImage: robin load image from net, url=" + url);
            loadImageFromNet(url, callback);
        }
    }
}

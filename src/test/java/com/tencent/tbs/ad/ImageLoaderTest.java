/*
 * Tests ImageLoader under Robolectric with native graphics, so a real 4x3 PNG can be encoded and
 * decoded, against a loopback server that counts hits per path. Results are seen three ways:
 * bitmaps handed to a callback that must run on the main looper, the request count per path, and
 * cache files in the external images folder. Because deliveries arrive on the main looper, tests
 * pump it with idleUntil rather than waiting on a latch.
 */
package com.tencent.tbs.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private HttpServer server;
    private String base;
    /**
     * Written from server threads, hence the concurrent map and atomic counters.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    /** Held by the server before it answers /slow.png. */
    private final CountDownLatch slow = new CountDownLatch(1);
    private File cacheDir;
    private ImageLoader loader;

    /** Bitmaps delivered to the callback, and whether each came on the main thread. */
    private final List<Bitmap> delivered = new CopyOnWriteArrayList<Bitmap>();
    private final ValueCallback<Bitmap> callback = bitmap -> {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        delivered.add(bitmap);
    };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(context);
        // The folder where the test expects the loader's disk cache files to appear.
        cacheDir = context.getExternalFilesDir("images");
        Bitmap png = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            try {
                if(path.equals("/slow.png")) {
                    // Lets twoWaitingCallersShareOneDownload issue both calls before any bytes
                    // come back.
                    slow.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
            }
            // Paths ending in .png get the image bytes; anything else gets text that cannot decode
            // as an image.
            byte[] body = path.endsWith(".png")?bytes.toByteArray():"not an image".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        newLoader();
    }

    /** A new loader, as in a new process: it opens the cache folder afresh. */
    private void newLoader() throws Exception {
        // Clearing the private static instance by reflection makes getInstance build a new loader.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        loader = ImageLoader.getInstance();
        // Drains main-looper work queued so far before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Releases a handler still parked on /slow.png so the server can stop.
        slow.countDown();
        server.stop(0);
    }

    private int hitsOf(String path) {
        AtomicInteger count = hits.get(path);
        return count == null?0:count.get();
    }

    private int cachedFiles() {
        // Only names ending in .0 count as cached images.
        String[] names = cacheDir.list((dir, name) -> name.endsWith(".0"));
        return names == null?0:names.length;
    }

    /** Runs main-thread work until done holds, for at most the given time. */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Returns on success or on timeout without failing, so callers assert afterwards; the
        // short sleep gives worker threads time to progress.
        while(!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadImageDeliversTheDownloadedBitmapAndCachesIt() throws Exception {
        loader.loadImage(base + "/ad.png", callback);

        idleUntil(() -> delivered.size() == 1 && cachedFiles() == 1, 10000);
        assertEquals(1, delivered.size());
        assertEquals(4, delivered.get(0).getWidth());
        assertEquals(3, delivered.get(0).getHeight());
        assertEquals(1, cachedFiles());
    }

    @Test
    public void twoWaitingCallersShareOneDownload() throws Exception {
        loader.loadImage(base + "/slow.png", callback);
        loader.loadImage(base + "/slow.png", callback);
        // Released only after both calls are made, so the second finds the first still
        // downloading.
        slow.countDown();

        idleUntil(() -> delivered.size() == 2, 10000);
        assertEquals(2, delivered.size());
        // One hit shows the second caller joined the first download.
        assertEquals(1, hitsOf("/slow.png"));
    }

    @Test
    public void cachedImageIsServedFromDiskAndNotPreloadedAgain() throws Exception {
        loader.loadImage(base + "/ad.png", callback);
        idleUntil(() -> delivered.size() == 1 && cachedFiles() == 1, 10000);

        loader.loadImage(base + "/ad.png", callback);
        loader.preloadImage(base + "/ad.png");
        idleUntil(() -> delivered.size() == 2, 10000);
        // Extra time for any unexpected second download or delivery to show up before counting.
        Thread.sleep(200);

        assertEquals(2, delivered.size());
        assertEquals(4, delivered.get(1).getWidth());
        // Still one hit: the second load came from disk and the preload did not fetch.
        assertEquals(1, hitsOf("/ad.png"));
    }

    @Test
    public void preloadOfANewUrlFillsTheCacheWithoutCallback() throws Exception {
        loader.preloadImage(base + "/new.png");

        idleUntil(() -> cachedFiles() == 1, 10000);
        assertEquals(1, cachedFiles());
        assertEquals(1, hitsOf("/new.png"));
        // preloadImage takes no callback, so nothing is delivered.
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void emptyUrlDeliversNothingAndNoImageDeliversNullAndCachesNothing() throws Exception {
        loader.loadImage("", callback);
        loader.loadImage(null, callback);
        loader.preloadImage("");
        loader.loadImage(base + "/page.html", callback);

        idleUntil(() -> delivered.size() == 1, 10000);
        // Keeps pumping for 300 ms so any late delivery for the empty or null url would be
        // counted.
        idleUntil(() -> false, 300);
        assertEquals(1, hitsOf("/page.html"));
        assertEquals(1, delivered.size());
        // The text body cannot decode, so the callback gets null and nothing is written to the
        // cache.
        assertNull(delivered.get(0));
        assertEquals(0, cachedFiles());
    }

    @Test
    public void withoutADiskCacheImagesStillLoad() throws Exception {
        // A plain file where the cache folder should be: the cache cannot open.
        for(File file : cacheDir.listFiles()) {
            file.delete();
        }
        cacheDir.delete();
        cacheDir.createNewFile();
        // The new loader meets the plain file when it opens its cache folder.
        newLoader();

        loader.preloadImage(base + "/ad.png");
        loader.loadImage(base + "/ad.png", callback);

        idleUntil(() -> delivered.size() == 1, 10000);
        assertEquals(4, delivered.get(0).getWidth());
    }
}

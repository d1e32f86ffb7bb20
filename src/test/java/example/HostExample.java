/*
 * Drives the library end to end under Robolectric as a host browser would, printing results
 * instead of asserting. It first sets the host state the library reads: the application context, a
 * class loader for WebCoreProxyLoader, and WebCoreProxy.userInfo. It then requests ads, reports an
 * expose beacon, sends a tracking URL, loads an image, and opens and closes an ad video in a
 * Dialog. The steps that wait stop after 10 seconds and print what they got.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.export.StandInVideoPlayer;
import com.tencent.tbs.ad.AdBeaconReporter;
import com.tencent.tbs.ad.AdDataRequest;
import com.tencent.tbs.ad.AdRequestListener;
import com.tencent.tbs.ad.ImageLoader;
import com.tencent.tbs.ad.MTT.UgDataItem;
import com.tencent.tbs.advideo.AdVideoDialogManager;
import com.tencent.tbs.advideo.shell.WebCoreProxyLoader;
import com.tencent.tbs.tbsshell.WebCoreProxy;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import dalvik.system.DexClassLoader;

/**
 * Plays the host browser's part and calls the library as its core would. Inputs are system
 * properties: example.page, example.image, example.video and example.tracking. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        String page = System.getProperty("example.page", "");
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: its context, the web core's class loader, the page the core shows.
        ContextHolder.setAppContext(app);
        // Its parent is the app's class loader, so lookups through it are answered from the test's
        // own classes first.
        WebCoreProxyLoader.setLoader(new DexClassLoader("", app.getCacheDir().getPath(), null, app.getClassLoader()));
        WebCoreProxy.userInfo = new JSONObject()
                .put("pageinfo", new JSONObject().put("title", "Example page").put("keyword", new JSONArray().put("example")))
                .put("session", new JSONObject().put("history", new JSONArray().put(page)));
        // ShadowLog prints lines as level/tag: message; this stream keeps mainly those tagged
        // Beacon, so the beacon reports show among the printed results.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (line.contains("/Beacon: ")) {
                    super.println(line);
                }
            }
        };

        // The listener may be called on another thread, and the latch lets this thread wait for
        // either answer. The result starts as the timeout text, so a missed answer still prints
        // something.
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<String> result = new AtomicReference<String>("no answer within 10 s");
        new AdDataRequest(app, page, 1, 1).request(new AdRequestListener() {
            public void onRequestSuccess(int adType, ArrayList<UgDataItem> adItems) {
                result.set(adItems.size() + " items");
                answered.countDown();
            }

            public void onRequestFailed(int adType, int errCode, String msg) {
                result.set("failed " + errCode + " " + msg);
                answered.countDown();
            }
        });
        answered.await(10, TimeUnit.SECONDS);
        System.out.println("ad request: " + result.get());

        AdBeaconReporter.reportExpose(app, page);
        AdBeaconReporter.sendTrackingUrl(System.getProperty("example.tracking"));
        System.out.println("tracking url: sent " + System.getProperty("example.tracking"));

        final AtomicReference<Bitmap> image = new AtomicReference<Bitmap>();
        ImageLoader loader = ImageLoader.getInstance();
        // Robolectric runs main-looper tasks only when the looper is idled, so queued work runs
        // before the load. The loop below idles every 20 ms until a bitmap arrives or 10 seconds
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        loader.loadImage(System.getProperty("example.image"), image::set);
        for (long end = System.currentTimeMillis() + 10000; image.get() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("image: " + (image.get() == null ? "none came" : image.get().getWidth() + "x" + image.get().getHeight()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoDialogManager videos = new AdVideoDialogManager();
        // A null group makes the manager use a Dialog; null comes back when the property is unset
        // or holds no recognised ad-video URL.
        ViewGroup container = videos.openVideo(activity, System.getProperty("example.video"), null);
        if (container == null) {
            System.out.println("video: none opened");
        } else {
            // Same path as playerIn in the manager tests: the detail view, then the view the
            // player tagged with itself.
            StandInVideoPlayer player = (StandInVideoPlayer) ((ViewGroup) container.getChildAt(0)).getChildAt(0).getTag();
            System.out.println("video: dialog showing " + ShadowDialog.getLatestDialog().isShowing() + ", playing " + player.playing.mVideoUrl);
            videos.closeVideo();
            System.out.println("video: closed");
        }
    }
}

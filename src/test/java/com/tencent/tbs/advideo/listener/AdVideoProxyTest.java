/*
 * Robolectric tests for AdVideoProxy, built in setUp with a Recorder as its callbacks and a video
 * URL. The proxy creates its player only on startPlayback or preload, and player() casts it to
 * StandInVideoPlayer, which keeps what it is asked to play in public fields. Recorder logs each
 * forwarded callback as a string in events, so the tests can assert which callbacks arrived and in
 * what order.
 */
package com.tencent.tbs.advideo.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.video.export.StandInVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdVideoProxyTest {

    /**
     * JUnit builds a new test instance per method, so this list starts empty each time.
     */
    private final List<String> events = new ArrayList<String>();
    private View webView;
    private AdVideoProxy proxy;

    /** Writes down each callback it gets. */
    private class Recorder extends VideoPlayerCallbacks {
        @Override
        public void onAttachVideoView(View surfaceView, int height, int width) {
            // Height first: the player attaches with 360 and 640, which is logged as attach
            // 360x640.
            events.add("attach " + height + "x" + width);
        }

        @Override
        public void onPlayed() {
            events.add("played");
        }

        @Override
        public void onScreenModeChanged(int arg1, int arg2) {
            // Old mode first: a switch from 101 to 100 logs mode 101>100.
            events.add("mode " + arg1 + ">" + arg2);
        }

        @Override
        public void onPlayerDestroyed() {
            events.add("destroyed");
        }

        @Override
        public void onPanelShow() {
            events.add("panelShow");
        }

        @Override
        public void onPanelHide() {
            events.add("panelHide");
        }

        @Override
        public void onPerformance(Bundle bundle) {
            events.add("performance");
        }

        @Override
        public View getWebView() {
            return webView;
        }

        @Override
        public Object onMiscCallBack(String key, Bundle params) {
            events.add("misc " + key);
            return null;
        }
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        webView = new View(context);
        proxy = new AdVideoProxy(context, new Recorder());
        proxy.setVideoUrl("http://video.example/ad.mp4");
    }

    private StandInVideoPlayer player() {
        // Null before startPlayback or preload, and again after unmount.
        return (StandInVideoPlayer)proxy.mPlayer;
    }

    @Test
    public void playbackCreatesThePlayerWithTheVolumeAndPlaysIt() {
        // Set before any player exists, so the proxy must keep the volume and apply it when it
        // creates the player.
        proxy.setPlayerVolume(0.25F, 0.5F);

        proxy.startPlayback();

        assertNotNull(player());
        assertSame(proxy.mVideoInfo, player().playing);
        assertEquals(0.25F, player().leftVolume, 0.0F);
        assertEquals(0.5F, player().rightVolume, 0.0F);
        // The player attaches its view only on its first play, then reports played.
        assertEquals(Arrays.asList("attach 360x640", "played"), events);
    }

    @Test
    public void preloadCreatesThePlayerWithoutPlaying() {
        proxy.preload();

        // The proxy's own H5VideoInfo object is preloaded, and nothing plays yet.
        assertSame(proxy.mVideoInfo, player().preloaded);
        assertNull(player().playing);
        proxy.startPlayback();
        assertSame(proxy.mVideoInfo, player().playing);
    }

    @Test
    public void unmountDestroysThePlayerAndALaterPlayMakesANewOne() {
        proxy.startPlayback();
        StandInVideoPlayer first = player();

        // The player reports its own destruction back to the proxy, which clears mPlayer and
        // forwards destroyed.
        proxy.unmount();

        assertTrue(first.destroyed);
        assertNull(proxy.mPlayer);
        assertEquals("destroyed", events.get(events.size() - 1));
        proxy.startPlayback();
        assertTrue(player() != first);
        assertFalse(player().destroyed);
    }

    @Test
    public void destroyingAnotherPlayerKeepsTheCurrentOne() {
        proxy.startPlayback();
        StandInVideoPlayer current = player();

        // A destroy report from a player other than the current one is ignored.
        proxy.onPlayerDestroyed(new StandInVideoPlayer(RuntimeEnvironment.getApplication(), proxy));

        assertSame(current, proxy.mPlayer);
        assertFalse(events.contains("destroyed"));
    }

    @Test
    public void headersAndPositionReachTheVideoInfo() {
        // Referer goes to mSnifferReffer; other headers go into mExtraData under their own names.
        proxy.setHeader("Referer", "http://page.example/");
        proxy.setHeader("Cookie", "a=1");
        proxy.setPosition(42);

        proxy.startPlayback();

        assertEquals("http://page.example/", player().playing.mSnifferReffer);
        assertEquals("a=1", player().playing.mExtraData.getString("Cookie"));
        assertNull(player().playing.mExtraData.getString("Referer"));
        assertEquals(42, proxy.getPlaybackPosition());
        // An empty Referer stays in mExtraData instead.
        proxy.setHeader("Referer", "");
        proxy.startPlayback();
        assertEquals("", player().playing.mExtraData.getString("Referer"));
    }

    @Test
    public void screenModeIsThePagesUnlessThePlayerHasItsOwn() {
        // Trace: play sets the player to 101 from the info, and switchScreen(100) logs 101>100.
        // The next info still carries 101, which resets the player to 101. switchScreen(102) then
        // logs 101>102, and the next info carries 102.
        proxy.startPlayback();
        assertEquals(101, player().playing.mScreenMode);

        proxy.switchScreen(100);
        proxy.startPlayback();
        assertEquals(101, player().playing.mScreenMode);

        proxy.switchScreen(102);
        proxy.startPlayback();
        assertEquals(102, player().playing.mScreenMode);
        assertTrue(events.contains("mode 101>100"));
        assertTrue(events.contains("mode 101>102"));
    }

    @Test
    public void webViewClientCallsAreRouted() {
        Bundle bundle = new Bundle();

        // Each panel key goes to its own callback and then to onMiscCallBack, under the key
        // spelled onPanelShow or onPanelHide. performance_show reaches only onPerformance, unknown
        // keys reach only onMiscCallBack, and getWebView returns the callbacks' web view.
        proxy.invokeWebViewClientMiscCallBackMethod("onPannelShow", bundle);
        proxy.invokeWebViewClientMiscCallBackMethod("onPannelHide", bundle);
        proxy.invokeWebViewClientMiscCallBackMethod("performance_show", bundle);
        proxy.invokeWebViewClientMiscCallBackMethod("onSomethingElse", bundle);

        assertEquals(Arrays.asList("panelShow", "misc onPanelShow", "panelHide", "misc onPanelHide", "performance", "misc onSomethingElse"), events);
        assertSame(webView, proxy.invokeWebViewClientMiscCallBackMethod("getWebView", bundle));
    }
}

/*
 * Robolectric tests for AdVideoDialogManager, each with a freshly set-up Activity and a new
 * manager. A recognised ad-video URL opens a container in one of two places: in a Dialog when
 * openVideo gets a null group, or as the first child of a given group through openVideoInMode. The
 * tests check the player's URL and screen mode, and that back, closeVideo or lost focus destroy
 * it.
 */
package com.tencent.tbs.advideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.video.export.StandInVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdVideoDialogManagerTest {

    /**
     * Percent-encoded videoUrl parameter; the tests expect it decoded in the player's mVideoUrl.
     */
    private static final String VIDEO = "videoUrl=http%3A%2F%2Fvideo.example%2Fad.mp4";
    private Activity activity;
    private AdVideoDialogManager manager;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can host a Dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AdVideoDialogManager();
    }

    /** The stand-in player whose view the container's detail view shows. */
    private static StandInVideoPlayer playerIn(ViewGroup container) {
        // Needs a player that has played, since it tags its view with itself. The container must
        // hold the detail view at index 0, with that view at index 0 inside it; another layout
        // breaks these casts.
        ViewGroup detail = (ViewGroup)container.getChildAt(0);
        return (StandInVideoPlayer)detail.getChildAt(0).getTag();
    }

    @Test
    public void fullscreenVideoPlaysInADialogAndBackClosesIt() {
        ViewGroup container = manager.openVideo(activity, "qb://video/advideodetail?" + VIDEO, null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The same root view proves the container sits inside that Dialog's window.
        assertSame(dialog.getWindow().getDecorView(), container.getRootView());
        StandInVideoPlayer player = playerIn(container);
        assertEquals("http://video.example/ad.mp4", player.playing.mVideoUrl);
        assertEquals(102, player.getScreenMode());

        // Back on the Dialog must destroy the player, empty and detach the container, and dismiss
        // the Dialog.
        dialog.onBackPressed();

        assertTrue(player.destroyed);
        assertNull(container.getParent());
        assertEquals(0, container.getChildCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void focusLostStopsTheVideoAndFocusRegainedPlaysItAgain() {
        ViewGroup container = manager.openVideo(activity, "qb://video/advideodetail?" + VIDEO, null);
        StandInVideoPlayer player = playerIn(container);

        // A gain while a player is present keeps it; a loss destroys it, and the next gain builds
        // a new player for the remembered URL.
        manager.onWindowFocus(true);
        assertSame(player, playerIn(container));
        assertFalse(player.destroyed);
        manager.onWindowFocus(false);
        assertTrue(player.destroyed);
        manager.onWindowFocus(true);

        StandInVideoPlayer again = playerIn(container);
        assertTrue(again != player);
        assertEquals("http://video.example/ad.mp4", again.playing.mVideoUrl);
    }

    @Test
    public void embeddedVideoSitsInTheGroupAndBackClosesIt() {
        FrameLayout group = new FrameLayout(activity);
        ViewGroup container = manager.openVideoInMode(activity, "https://x.example/tbsad.video.advideodetail?" + VIDEO, false, group);

        assertSame(container, group.getChildAt(0));
        StandInVideoPlayer player = playerIn(container);
        assertEquals("http://video.example/ad.mp4", player.playing.mVideoUrl);
        // 101 with a group, against 102 in the Dialog.
        assertEquals(101, player.getScreenMode());

        // Back key-down is consumed, so dispatchKeyEvent returns true, and it closes the video in
        // place.
        assertTrue(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(player.destroyed);
        assertEquals(0, group.getChildCount());
    }

    @Test
    public void otherUrlsOpenNothingAndLeaveTheCurrentVideo() {
        FrameLayout group = new FrameLayout(activity);
        manager.openVideoInMode(activity, "https://x.example/tbsad.video.advideodetail?" + VIDEO, false, group);

        // Unrecognised, empty and null URLs return null without closing the open video, so the
        // group keeps one child until closeVideo.
        assertNull(manager.openVideoInMode(activity, "https://x.example/video?" + VIDEO, false, group));
        assertNull(manager.openVideo(activity, "", group));
        assertNull(manager.openVideo(activity, null, group));
        assertEquals(1, group.getChildCount());
        manager.closeVideo();

        assertEquals(0, group.getChildCount());
    }

    @Test
    public void backClosesTheContainerOnlyOutsideFullscreen() {
        FrameLayout group = new FrameLayout(activity);
        AdVideoContainer container = (AdVideoContainer)manager.openVideoInMode(activity, "qb://video/advideodetail?" + VIDEO, false, group);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Back key-up and other keys are not consumed.
        assertFalse(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // While fullscreen, back is refused by both dispatchKeyEvent and onKeyDown, and the
        // container stays.
        container.setFullscreen(true);
        assertFalse(container.dispatchKeyEvent(back));
        assertFalse(container.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, group.getChildCount());
        container.setFullscreen(false);

        // Outside fullscreen, onKeyDown alone closes it.
        assertTrue(container.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, group.getChildCount());
    }
}

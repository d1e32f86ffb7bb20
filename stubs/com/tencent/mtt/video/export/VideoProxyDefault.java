// Stand-in for the video engine's base proxy: the link between a player and the page that shows it.
package com.tencent.mtt.video.export;

import android.view.View;

public class VideoProxyDefault {

    public IH5VideoPlayer mPlayer;
    public H5VideoInfo mVideoInfo;

    /** Drops that player when it is the current one. */
    public void onPlayerDestroyed(IH5VideoPlayer player) {
        if (mPlayer == player) {
            mPlayer = null;
        }
    }

    public void onAttachVideoView(View surfaceView, int height, int width) {
    }

    public void onPlayed() {
    }

    public void onScreenModeChanged(int oldMode, int newMode) {
    }
}

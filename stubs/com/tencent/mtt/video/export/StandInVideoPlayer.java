// Stand-in for the video engine's player: decodes nothing. It keeps what it is asked to play, shows
// one plain View (tagged with this player) through its proxy, and reports its events to the proxy.
package com.tencent.mtt.video.export;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class StandInVideoPlayer implements IH5VideoPlayer, IX5VideoPlayer {

    private final Context context;
    private final VideoProxyDefault proxy;
    private View view = null;
    public H5VideoInfo playing = null;
    public H5VideoInfo preloaded = null;
    public int screenMode = 0;
    public int position = 0;
    public float leftVolume = 1.0F;
    public float rightVolume = 1.0F;
    public boolean destroyed = false;

    public StandInVideoPlayer(Context context, VideoProxyDefault proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public void play(H5VideoInfo info, int playMode) {
        playing = info;
        screenMode = info.mScreenMode;
        position = info.mPostion;
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.BLACK);
            view.setTag(this);
            proxy.onAttachVideoView(view, 360, 640);
        }
        proxy.onPlayed();
    }

    @Override
    public int getScreenMode() {
        return screenMode;
    }

    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    @Override
    public void switchScreen(int mode) {
        int old = screenMode;
        screenMode = mode;
        proxy.onScreenModeChanged(old, mode);
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public void preload(H5VideoInfo info) {
        preloaded = info;
    }

    @Override
    public Object onMiscCallBack(String key, Bundle data) {
        return null;
    }

    @Override
    public void unmountProxy() {
        playing = null;
        destroyed = true;
        proxy.onPlayerDestroyed(this);
    }

    @Override
    public void active() {
        proxy.onPlayed();
    }
}

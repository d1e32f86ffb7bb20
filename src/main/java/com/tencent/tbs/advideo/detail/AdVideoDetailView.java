/*
 * Builds a video player view: construction hands a callback to AdVideoProxy and starts playback at
 * once, and the proxy answers with a surface view stretched over this frame. Later calls steer the
 * same proxy: stop unmounts it, resume starts playback again once the player is gone, and destroy
 * stops it and empties the frame.
 */
package com.tencent.tbs.advideo.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tbs.advideo.listener.AdVideoProxy;
import com.tencent.tbs.advideo.listener.VideoPlayerCallbacks;

/**
 * Plays the video named by the "videoUrl" parameter of a detail url. The player is created through
 * AdVideoProxy, and its view is shown inside this view.
 */
public class AdVideoDetailView extends FrameLayout
{
    private AdVideoProxy proxy = null;

    public AdVideoDetailView(Context context, Bundle paras)
    {
        super(context);
        proxy = new AdVideoProxy(context, new VideoPlayerCallbacks()
        {
            @Override
            public void onAttachVideoView(View surfaceView, int height, int width)
            {
                addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });
        // paras must not be null; a missing key gives setVideoUrl a null url.
        proxy.setVideoUrl(paras.getString("videoUrl"));
        proxy.startPlayback();
    }

    /**
     * 101 is the page (embedded) screen mode, 102 the fallback fullscreen one.
     */
    public void setEmbedded(boolean embedded)
    {
        proxy.switchScreen(embedded ? 101 : 102);
    }

    public void stop()
    {
        proxy.unmount();
    }

    /**
     * Plays the video again once stop has released its player, in place of that player's view. A
     * playing video is left alone.
     */
    public void resume()
    {
        if (null == proxy.mPlayer)
        {
            // Removing the old view first keeps the frame from holding two surfaces when the
            // callback adds the new one.
            removeAllViews();
            proxy.startPlayback();
        }
    }

    public void destroy()
    {
        stop();
        removeAllViews();
    }
}

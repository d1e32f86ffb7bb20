/*
 * A base class of empty handlers for the player events that AdVideoProxy forwards; subclasses
 * override only the events they need. By default getWebView and onMiscCallBack return null.
 * AdVideoProxy returns getWebView's result to the engine and ignores what onMiscCallBack returns.
 */
package com.tencent.tbs.advideo.listener;

import android.os.Bundle;
import android.view.View;

public class VideoPlayerCallbacks
{

    public void onCompletion()
    {
    }

    public void onSeekComplete(int arg1)
    {
    }

    public void onError(int arg1, int arg2)
    {
    }

    public void onPrepared(int arg1, int arg2, int arg3)
    {
    }

    public void onPerformance(Bundle bundle)
    {
    }

    public void onAttachVideoView(View surfaceView, int height, int width)
    {
    }

    public void onPlayed()
    {
    }

    public void onBufferingUpdate(int progress)
    {
    }

    public void onScreenModeChanged(int arg1, int arg2)
    {
    }

    public void onPlayerDestroyed()
    {
    }

    public void onPanelShow()
    {
    }

    public void onPanelHide()
    {
    }

    public void onVideoStartShowing()
    {
    }

    public View getWebView()
    {
        return null;
    }

    public Object onMiscCallBack(String key, Bundle params)
    {
        return null;
    }

    public void onPaused()
    {
    }

}

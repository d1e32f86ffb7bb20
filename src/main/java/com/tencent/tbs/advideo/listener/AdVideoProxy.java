/*
 * Adapts the video engine's player interface for a single video. It gathers the URLs, headers,
 * volume, position and screen mode, packs them into the inherited mVideoInfo in fillVideoInfo,
 * creates the player lazily through the VideoEngine's manager, and forwards player events to a
 * VideoPlayerCallbacks object. When no player exists yet, startPlayback and preload set a pending
 * flag, and onVideoPlayerCreated replays those requests. Most setters take effect only at the next
 * fillVideoInfo, so call them before startPlayback or preload. Volume is the exception: it is
 * applied at once and again when a player appears.
 */
package com.tencent.tbs.advideo.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IVideoManager;
import com.tencent.mtt.video.export.IVideoPlayerCreateListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoProxyDefault;

import java.util.HashMap;
import java.util.Map;

public class AdVideoProxy extends VideoProxyDefault implements IVideoPlayerCreateListener
{

    /**
     * Passed unchanged to every play call; nothing here reassigns it.
     */
    private int playMode = 3;
    private Context context = null;
    private String videoUrl = null;
    private int position = 0;
    /**
     * Holds header entries other than a non-empty Referer. They are copied into mExtraData after
     * the fixed keys, so a header with the same name as a fixed key replaces that key's value with
     * a string.
     */
    private Map<String, String> extraParams = new HashMap<String, String>();
    // -1: pick the mode from whether the page can play
    private int screenMode = -1;
    private boolean toolsBarEnabled = true;
    private float rightVolume = 1.0F;
    private float leftVolume = 1.0F;
    /**
     * Blocks a second createPlayer call while one is in progress; onVideoPlayerCreated clears it.
     */
    private boolean creatingPlayer;
    /**
     * Set when play is requested before a player exists; it is replayed once in
     * onVideoPlayerCreated and cleared by unmount.
     */
    private boolean playPending = false;
    private VideoPlayerCallbacks callbacks;
    private String pageUrl;
    private String referer;
    private VideoEngine videoEngine = null;
    /**
     * Set when preload is requested before a player exists; it is handled the same way as
     * playPending.
     */
    private boolean preloadPending;
    private boolean reusePlayer;
    private FeatureSupport featureSupport;

    public AdVideoProxy(Context context, VideoPlayerCallbacks callbacks)
    {
        super();
        this.context = context;
        this.callbacks = callbacks;
    }

    private void playVideo()
    {
        // Does nothing without a player; callers that may lack one set playPending first.
        if (null != mPlayer)
        {
            mPlayer.play(mVideoInfo, playMode);
        }
    }

    private void buildVideoInfo()
    {
        mVideoInfo = new H5VideoInfo();
        mVideoInfo.mWebUrl = pageUrl;
        mVideoInfo.mVideoUrl = videoUrl;
    }

    /**
     * Used for an unset screenMode when canPagePlay returns false.
     */
    private int getFallbackScreenMode()
    {
        return 102;
    }

    private void fillVideoInfo()
    {
        // The mode is picked in two steps: an explicit screenMode, or else 101 or the fallback;
        // then the player's current mode overrides it unless that mode is 0 or 100. For example,
        // screenMode -1 with canPagePlay true gives 101, and a player reporting 102 turns it into
        // 102.
        int mode = screenMode;
        if (screenMode == -1)
        {
            mode = canPagePlay() ? 101 : getFallbackScreenMode();
        }
        if (null != mPlayer)
        {
            int playerMode = mPlayer.getScreenMode();
            if (playerMode != 0 && playerMode != 100)
            {
                mode = playerMode;
            }
        }
        // The info object is rebuilt only when it is missing or the page or video URL has changed.
        // Otherwise it is reused, and keys put into mExtraData by earlier calls stay there.
        if (null == mVideoInfo)
        {
            buildVideoInfo();
        }
        else if (!TextUtils.equals(mVideoInfo.mWebUrl, pageUrl) || !TextUtils.equals(mVideoInfo.mVideoUrl, videoUrl))
        {
            buildVideoInfo();
        }

        mVideoInfo.mScreenMode = mode;
        mVideoInfo.mPostion = position;
        mVideoInfo.mFromWhere = 3;
        mVideoInfo.mSnifferReffer = this.referer;
        mVideoInfo.mHasClicked = true;
        // True exactly when no video URL has been set.
        mVideoInfo.mExtraData.putBoolean("sniffPlay", videoUrl == null);
        mVideoInfo.mExtraData.putBoolean("useTextureView", true);
        mVideoInfo.mExtraData.putBoolean("disableToolsBar", !toolsBarEnabled);
        mVideoInfo.mExtraData.putBoolean("reusePlayer", reusePlayer);

        for (Map.Entry<String, String> entry : extraParams.entrySet())
        {
            mVideoInfo.mExtraData.putString(entry.getKey(), entry.getValue());
        }
    }

    private void createPlayerIfNeeded()
    {
        if (!creatingPlayer && mPlayer == null)
        {
            creatingPlayer = true;
            // createPlayer's result goes straight to onVideoPlayerCreated, which also clears
            // creatingPlayer. A null result leaves mPlayer null, so a later call tries again.
            onVideoPlayerCreated(createPlayer());
        }
    }

    private void preloadVideo()
    {
        // Requires the player to implement IX5VideoPlayer, as callPlayerMisc, unmount and activate
        // also do.
        if (null != mPlayer)
        {
            ((IX5VideoPlayer) mPlayer).preload(mVideoInfo);
        }
    }

    private void initEngine()
    {
        if (null == videoEngine)
        {
            // The engine singleton is fetched once and then cached.
            videoEngine = VideoEngine.getInstance();
        }
    }

    private IH5VideoPlayer createPlayer()
    {
        IH5VideoPlayer player = null;
        initEngine();
        IVideoManager manager = videoEngine.getVideoManager();
        if (null != manager)
        {
            // Passes this proxy and the current mVideoInfo, so fillVideoInfo must have run first,
            // as it does in startPlayback and preload. Returns null when the engine has no
            // manager.
            player = manager.createVideoPlayer(context, this, mVideoInfo, featureSupport, null);
        }
        return player;
    }

    public Object callPlayerMisc(String key, Bundle data)
    {
        return mPlayer != null ? ((IX5VideoPlayer) mPlayer).onMiscCallBack(key, data) : null;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setPlayerVolume(float left, float right)
    {
        // Stored so that onVideoPlayerCreated can apply the volume to a player created later.
        leftVolume = left;
        rightVolume = right;
        if (null != mPlayer)
        {
            mPlayer.setVolume(left, right);
        }
    }

    /**
     * The call goes straight to the player and leaves the screenMode field as it is. fillVideoInfo
     * later takes the new mode from the player unless the player reports 0 or 100.
     */
    public void switchScreen(int screenMode)
    {
        if (null != mPlayer)
        {
            mPlayer.switchScreen(screenMode);
        }
    }

    public void setVideoUrl(String url)
    {
        videoUrl = url;
    }

    public void setHeader(String key, String value)
    {
        // Only a non-empty Referer value goes to referer. An empty Referer or any other key goes
        // into extraParams, where a repeated key replaces the earlier value.
        if (!TextUtils.isEmpty(value) && TextUtils.equals(key, "Referer"))
        {
            this.referer = value;
        }
        else
        {
            extraParams.put(key, value);
        }
    }

    public void setToolsBarEnabled(boolean enabled)
    {
        toolsBarEnabled = enabled;
    }

    public void startPlayback()
    {
        // With a player, this plays at once. Without one, it marks play as pending and requests a
        // player; if creation returns synchronously, playback starts inside this same call through
        // onVideoPlayerCreated.
        fillVideoInfo();
        if (null == mPlayer)
        {
            playPending = true;
            createPlayerIfNeeded();
        }
        else
        {
            playVideo();
        }
    }

    /**
     * Same shape as startPlayback: the info is refreshed, then the video preloads now or once the
     * player is created.
     */
    public void preload()
    {
        fillVideoInfo();
        if (null == mPlayer)
        {
            preloadPending = true;
            createPlayerIfNeeded();
        }
        else
        {
            preloadVideo();
        }
    }

    public void setPosition(int pos)
    {
        this.position = pos;
    }

    public void unmount()
    {
        // Cancels pending requests, so a player that arrives later neither preloads nor plays.
        playPending = false;
        preloadPending = false;
        if (null != mPlayer)
        {
            ((IX5VideoPlayer) mPlayer).unmountProxy();
        }
    }

    public boolean canPagePlay()
    {
        return true;
    }

    public void activate()
    {
        if (null != mPlayer)
        {
            ((IX5VideoPlayer) mPlayer).active();
        }
    }

    public void dispatchPlay(int usercase)
    {
        startPlayback();
    }

    public void notifyPanelShow()
    {
        if (null != callbacks)
        {
            callbacks.onPanelShow();
        }
    }

    public void notifyPanelHide()
    {
        if (null != callbacks)
        {
            callbacks.onPanelHide();
        }
    }

    public int videoCountOnThePage()
    {
        return 1;
    }

    public int getPlaybackPosition()
    {
        int position = 0;
        if (null != mPlayer)
        {
            position = mPlayer.getCurrentPosition();
        }
        return position;
    }

    public Context getContext()
    {
        return context;
    }

    public IVideoWebViewProxy getH5VideoWebViewProxy()
    {
        return null;
    }

    public int getProxyType()
    {
        return 6;
    }

    /**
     * Created lazily. createPlayer passes the field directly, so the player receives null unless
     * this method was called before creation.
     */
    public FeatureSupport getFeatureSupport()
    {
        if (this.featureSupport == null)
        {
            this.featureSupport = new FeatureSupport();
        }
        return featureSupport;
    }

    /**
     * The method names onPannelShow and onPannelHide fire the panel callbacks, then the generic
     * misc callback under onPanelShow or onPanelHide. Only getWebView returns a value, namely the
     * callbacks' view; other names go to onMiscCallBack with its result discarded. Without
     * callbacks, every branch returns null.
     */
    public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle bundle)
    {
        if ("onPannelShow".equals(method))
        {
            notifyPanelShow();
            if (null != callbacks)
            {
                callbacks.onMiscCallBack("onPanelShow", bundle);
            }
        }
        else if ("onPannelHide".equals(method))
        {
            notifyPanelHide();
            if (null != callbacks)
            {
                callbacks.onMiscCallBack("onPanelHide", bundle);
            }
        }
        else if ("getWebView".equals(method))
        {
            if (null != callbacks)
            {
                return callbacks.getWebView();
            }
        }
        else if ("performance_show".equals(method))
        {
            if (null != callbacks)
            {
                callbacks.onPerformance(bundle);
            }
        }
        else if (null != callbacks)
        {
            callbacks.onMiscCallBack(method, bundle);
        }
        return null;
    }

    public boolean isActive()
    {
        return true;
    }

    public void onAttachVideoView(View surfaceView, int height, int width)
    {
        if (null != callbacks)
        {
            callbacks.onAttachVideoView(surfaceView, height, width);
        }
    }

    public void onBufferingUpdate(int progress)
    {
        if (null != callbacks)
        {
            callbacks.onBufferingUpdate(progress);
        }
    }

    public void onCompletion()
    {
        if (null != callbacks)
        {
            callbacks.onCompletion();
        }
    }

    public void onError(int arg0, int arg1)
    {
        if (null != callbacks)
        {
            callbacks.onError(arg0, arg1);
        }
    }

    public void onPaused()
    {
        if (null != callbacks)
        {
            callbacks.onPaused();
        }
    }

    public void onPlayed()
    {
        if (null != callbacks)
        {
            callbacks.onPlayed();
        }
    }

    @Override
    public void onPlayerDestroyed(IH5VideoPlayer player)
    {
        // Callbacks hear about a destroyed player only when it is the current one; the superclass
        // handling runs afterwards in every case.
        if (mPlayer == player && null != callbacks)
        {
            callbacks.onPlayerDestroyed();
        }
        super.onPlayerDestroyed(player);
    }

    public void onPrepared(int arg0, int arg1, int arg2)
    {
        if (null != callbacks)
        {
            callbacks.onPrepared(arg0, arg1, arg2);
        }
    }

    public void onScreenModeChanged(int arg0, int arg1)
    {
        if (null != callbacks)
        {
            callbacks.onScreenModeChanged(arg0, arg1);
        }
    }

    public void onSeekComplete(int sec)
    {
        if (null != callbacks)
        {
            callbacks.onSeekComplete(sec);
        }
    }

    public void onVideoPlayerCreated(IH5VideoPlayer player)
    {
        // The volume is applied first. Each pending flag is cleared before it is acted on, and
        // preload runs before play when both were requested.
        mPlayer = player;
        creatingPlayer = false;
        if (null != mPlayer)
        {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
        if (preloadPending)
        {
            preloadPending = false;
            preloadVideo();
        }
        if (playPending)
        {
            playPending = false;
            playVideo();
        }
    }

    public void onVideoStartShowing()
    {
        if (null != callbacks)
        {
            callbacks.onVideoStartShowing();
        }
    }

}

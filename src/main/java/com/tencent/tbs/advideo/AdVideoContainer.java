/*
 * Wraps one ad-video detail player view in a FrameLayout. It turns a URL and its query parameters
 * into a Bundle for the player, passes stop, resume and key events on to the player, and tears
 * itself down on close. The fullscreen flag controls what Back does: when it is false, a Back
 * key-down that the player does not handle destroys the player and removes this container from its
 * parent.
 */
package com.tencent.tbs.advideo;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.tbs.advideo.detail.AdVideoDetailView;

import java.util.Map;

/**
 * Hosts one AdVideoDetailView built from a URL. Call loadUrl first: close, stop, resume,
 * setFullscreen(true) and key dispatch all use playerView without a null check.
 */
public class AdVideoContainer extends FrameLayout
{
    /**
     * Assigned by loadUrl; each call builds a new view, adds it as another child and replaces this
     * reference.
     */
    private AdVideoDetailView playerView = null;
    private Context context = null;
    /**
     * When false, a Back key-down closes the container instead of being passed on.
     */
    private boolean fullscreen = false;

    public AdVideoContainer(Context context)
    {
        super(context);
        this.context = context;
    }

    public void close()
    {
        // The player is destroyed before it is detached; after that the container hides itself and
        // leaves its parent.
        playerView.destroy();
        removeView(playerView);
        ViewGroup parent = (ViewGroup) getParent();
        setVisibility(View.GONE);
        if (null != parent)
        {
            // The scan stops at the first child that is this container. A null parent (never
            // attached) skips removal, but the container is still hidden.
            int count = parent.getChildCount();
            for (int i = 0; i < count; i ++ )
            {
                if (parent.getChildAt(i) == this)
                {
                    parent.removeViewAt(i);
                    break;
                }
            }
        }
    }

    public void loadUrl(String url)
    {
        Bundle paras = new Bundle();
        paras.putString("URL", url);
        // Query parameters are written after "URL", so a parsed key named URL would overwrite the
        // full URL in the Bundle.
        Map<String, String> map = UrlUtils.getUrlParam(url);
        if (map.size() > 0)
        {
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                paras.putString(entry.getKey(), entry.getValue());
            }
        }
        playerView = new AdVideoDetailView(context, paras);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(playerView, params);
    }

    public void setFullscreen(boolean fullscreen)
    {
        this.fullscreen = fullscreen;
        // Only entering fullscreen changes the player; setFullscreen(false) just clears the flag
        // and leaves the player's embedded state as it was.
        if (this.fullscreen)
        {
            playerView.setEmbedded(false);
        }
    }

    public void stop()
    {
        playerView.stop();
    }

    public void resume()
    {
        playerView.resume();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The player sees every key first; the container handles only keys the player declines.
        boolean result = playerView.dispatchKeyEvent(event);
        if ( !result )
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && !fullscreen) {
                // 非全屏就 关闭点播
                close();
                result = true;
            } else
                result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies the same Back rule without asking the player first; any other key returns false
        // so it keeps propagating.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK && !fullscreen) {
            close();
            return true;
        }
        return false;
    }
}

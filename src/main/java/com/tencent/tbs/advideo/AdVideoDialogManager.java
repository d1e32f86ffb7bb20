/*
 * Opens an ad-video detail page from a URL, either in a full-screen Dialog or added to a ViewGroup
 * the caller supplies. openVideoInMode accepts only URLs that carry one of two markers, and
 * createView builds and loads the container. In full-screen mode, showFullscreen wraps the
 * container in a dialog whose Back press and focus changes route back to closeVideo and
 * onWindowFocus. Only the most recently created container is tracked, because each open replaces
 * the reference.
 */
package com.tencent.tbs.advideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class AdVideoDialogManager
{
    /**
     * Set by createView and cleared by closeVideo; closeVideo and onWindowFocus use it without a
     * null check.
     */
    private AdVideoContainer container = null;

    public class FullscreenDialog extends Dialog
    {
        public FullscreenDialog(Context context, int theme)
        {
            super(context, theme);
        }

        @Override
        public void onBackPressed()
        {
            // The container is closed, which destroys its player, before the dialog itself is
            // dismissed.
            closeVideo();
            dismiss();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            // Forwarded on every focus change; onWindowFocus stops the video when focus is lost and
            // plays it again when focus returns.
            AdVideoDialogManager.this.onWindowFocus(hasFocus);
        }
    }


    private void showFullscreen(Context context, AdVideoContainer container)
    {
        // Marked fullscreen before the dialog appears, so the container does not close itself on
        // Back and the player leaves embedded mode.
        container.setFullscreen(true);
        FullscreenDialog dialog = new FullscreenDialog(context,
                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        dialog.getWindow()
              .setSoftInputMode(
                      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                              | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The width and height are forced to MATCH_PARENT so the dialog window fills the screen
        // instead of wrapping its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(container);

        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
            }
        });
        dialog.show();
    }

    private ViewGroup createView(Context context, String url, boolean fullscreen, ViewGroup group)
    {
        container = new AdVideoContainer(context);
        container.loadUrl(url);
        if (fullscreen)
        {
            showFullscreen(context, container);
        }
        else
        {
            // In embedded mode a null group leaves the container unattached; it is still loaded
            // and returned to the caller.
            if (null != group)
            {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                group.addView(container, params);
            }
        }
        return container;
    }

    public ViewGroup openVideo(Context context, String url, ViewGroup group)
    {
        // This always opens in full-screen mode.
        return openVideoInMode(context, url, true, group);
    }

    public ViewGroup openVideoInMode(Context context, String url, boolean fullscreen, ViewGroup group)
    {
        ViewGroup view = null;
        if (!TextUtils.isEmpty(url)
                && (url.contains("qb://video/advideodetail") || url.contains("tbsad.video.advideodetail")))
        {
            view = createView(context, url, fullscreen, group);
        }
        return view;
    }

    public void closeVideo()
    {
        container.close();
        // The reference is dropped once the container has removed itself from its parent.
        container = null;
    }

    public void onWindowFocus(boolean hasFocus)
    {
        if (!hasFocus)
        {
            container.stop();
        }
        else
        {
            container.resume();
        }
    }
}

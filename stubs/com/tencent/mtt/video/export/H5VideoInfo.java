// Stand-in for the video engine's description of a video to play.
package com.tencent.mtt.video.export;

import android.os.Bundle;

public class H5VideoInfo {

    public String mWebUrl;
    public String mVideoUrl;
    public int mScreenMode;
    public int mPostion;
    public int mFromWhere;
    public String mSnifferReffer;
    public boolean mHasClicked;
    public Bundle mExtraData = new Bundle();
}

// Stand-in for the video engine's player factory.
package com.tencent.mtt.video.export;

import android.content.Context;

public interface IVideoManager {

    IH5VideoPlayer createVideoPlayer(Context context, VideoProxyDefault proxy, H5VideoInfo info, FeatureSupport features, Object extra);
}

// Stand-in for the video engine: its video manager creates StandInVideoPlayer players.
package com.tencent.mtt.video.export;

public class VideoEngine {

    private static final VideoEngine INSTANCE = new VideoEngine();

    public static VideoEngine getInstance() {
        return INSTANCE;
    }

    public IVideoManager getVideoManager() {
        return (context, proxy, info, features, extra) -> new StandInVideoPlayer(context, proxy);
    }
}

// Stand-in for the video engine's listener told of a created player.
package com.tencent.mtt.video.export;

public interface IVideoPlayerCreateListener {

    void onVideoPlayerCreated(IH5VideoPlayer player);
}

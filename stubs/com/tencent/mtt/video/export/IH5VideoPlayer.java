// Stand-in for the video engine's player.
package com.tencent.mtt.video.export;

public interface IH5VideoPlayer {

    void play(H5VideoInfo info, int playMode);

    int getScreenMode();

    void setVolume(float left, float right);

    void switchScreen(int screenMode);

    int getCurrentPosition();
}

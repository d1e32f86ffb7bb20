// Stand-in for the video engine's player, the part the web core uses.
package com.tencent.mtt.video.export;

import android.os.Bundle;

public interface IX5VideoPlayer {

    void preload(H5VideoInfo info);

    Object onMiscCallBack(String key, Bundle data);

    void unmountProxy();

    void active();
}

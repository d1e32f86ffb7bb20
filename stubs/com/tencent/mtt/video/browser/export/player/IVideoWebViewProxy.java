// Stand-in for the video engine's web view proxy type.
package com.tencent.mtt.video.browser.export.player;

public interface IVideoWebViewProxy {
}

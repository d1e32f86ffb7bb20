// Stand-in for the video engine's set of features a player may use.
package com.tencent.mtt.video.export;

public class FeatureSupport {
}

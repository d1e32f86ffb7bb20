// Stand-in for the web core's web view type, which AdSlot only holds.
package com.tencent.smtt.export.internal.interfaces;

public interface IX5WebView {
}

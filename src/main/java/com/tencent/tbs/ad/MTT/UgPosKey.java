/*
 * Identifies the position a request targets; it sits in UgReqItem.posKey, with posId chosen by ad
 * type.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;

/**
 * An ad position: the app it belongs to and its id.
 */
public class UgPosKey implements Serializable {

    public int appId;
    public int posId;

    public UgPosKey(int appId, int posId) {
        this.appId = appId;
        this.posId = posId;
    }
}

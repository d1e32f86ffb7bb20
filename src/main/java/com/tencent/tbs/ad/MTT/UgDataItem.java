/*
 * Wraps one ad's information; lists of these come back in UgRspItem.dataItems.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;

/**
 * One ad.
 */
public class UgDataItem implements Serializable {

    public UgAdInfo adInfo;
}

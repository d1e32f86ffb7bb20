/*
 * Extra key-value data for one ad, reached through UgDataItem.adInfo; extInfo may be null.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.Map;

/**
 * What is known of an ad. extInfo may hold "expiredtime", in seconds.
 */
public class UgAdInfo implements Serializable {

    public Map<String, String> extInfo;
}

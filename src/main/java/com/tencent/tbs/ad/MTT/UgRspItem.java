/*
 * One reply entry; an empty dataItems list makes the request fail.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ads answered for one request item.
 */
public class UgRspItem implements Serializable {

    public ArrayList<UgDataItem> dataItems;
}

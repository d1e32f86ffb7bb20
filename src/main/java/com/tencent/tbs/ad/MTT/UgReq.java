/*
 * Top-level request body: one UgUserInfo plus a list of UgReqItem entries.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ad request: who asks, and for which positions.
 */
public class UgReq implements Serializable {

    public UgUserInfo userInfo;
    public ArrayList<UgReqItem> reqItems;
}

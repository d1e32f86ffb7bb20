/*
 * Sits in UgReq.reqItems; posKey names the position, host the page's host, and data holds the
 * serialized page and session.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.Map;

/**
 * Asks for up to count ads at one position.
 */
public class UgReqItem implements Serializable {

    public int reqType;
    public UgPosKey posKey;
    public String host;
    public int count;
    /** A TbsReqInfo, written by its toByteArray. */
    public byte[] data;
    public Map<String, String> extInfo;
}

/*
 * Top-level reply; a nonzero ret or an empty respItems list makes the request fail.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer to a UgReq. ret is 0 on success.
 */
public class UgRsp implements Serializable {

    public int ret;
    public ArrayList<UgRspItem> respItems;
}

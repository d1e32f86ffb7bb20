/*
 * Session id plus a list of history urls, serialized inside TbsReqInfo.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The browsing session of the page.
 */
public class TbsSessionInfo implements Serializable {

    public String sessionId;
    public ArrayList<String> history;
}

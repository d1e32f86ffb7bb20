/*
 * Serializable description of one page, carried inside TbsReqInfo; both maps key each image or
 * video by url, and a size value may be null.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * The page an ad request is for.
 */
public class TbsPageInfo implements Serializable {

    public String packageName;
    public String host;
    public String url;
    public String title;
    public ArrayList<String> keywords;
    public String content;
    /** Image url to its size. */
    public Map<String, String> images;
    /** Video url to its size. */
    public Map<String, String> videos;
}

// Stand-in for the web core shell's proxy class, which the library reaches through the web core's
// class loader. The host puts the current page's info in userInfo:
// {"pageinfo": {"title", "keyword": [], "content", "images": [{"url", "size"}], "videos": [...]},
//  "session": {"history": []}}
package com.tencent.tbs.tbsshell;

import org.json.JSONObject;

public class WebCoreProxy {

    public static JSONObject userInfo = null;

    public static JSONObject TbsAd_getTbsUserInfo() {
        return userInfo;
    }
}

// Stand-in for the host's url helper: tells whether a url's host is qq.com or one of its subdomains.
package com.tencent.tbs.common.utils;

import java.net.URI;

public class QBUrlUtils {

    public static boolean isQQDomain(String url, boolean strict) {
        try {
            String host = new URI(url).getHost();
            return host != null && (host.equalsIgnoreCase("qq.com") || host.toLowerCase().endsWith(".qq.com"));
        } catch (Exception e) {
            return false;
        }
    }
}

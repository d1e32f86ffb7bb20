// Stand-in for the host's agent string: the device model and Android version.
package com.tencent.tbs.common.utils;

import android.os.Build;

public class TbsInfoUtils {

    public static String getQUA2() {
        return "PL=ADR&MO=" + Build.MODEL + "&RL=" + Build.VERSION.RELEASE;
    }
}

// Stand-in for the host browser's ContextHolder: the host sets its application context at start.
package com.tencent.mtt;

import android.content.Context;

public class ContextHolder {

    private static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}

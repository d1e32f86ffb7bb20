// Stand-in for the analytics (beacon) service: each event becomes one android.util.Log line, tag
// "Beacon"; the QIMEI is a random id made once per process.
package com.tencent.tbs.common.beacon;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class X5CoreBeaconUploader {

    private static final X5CoreBeaconUploader INSTANCE = new X5CoreBeaconUploader();
    private static final String QIMEI = UUID.randomUUID().toString().replace("-", "");

    public static X5CoreBeaconUploader getInstance(Context context) {
        return INSTANCE;
    }

    public static String getQIMEI() {
        return QIMEI;
    }

    public void upLoadToBeacon(String event, Map params, boolean realtime) {
        Log.i("Beacon", event + " realtime=" + realtime + " " + new TreeMap<Object, Object>(params));
    }
}

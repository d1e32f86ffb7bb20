/*
 * Sends advertising events to the beacon uploader and fires third-party tracking URLs over the
 * network. Each report helper passes a fixed event type to reportToBeacon: 1 request, 2 click, 3
 * error, 4 expose, 5 close. Tracking URLs get the device GUID substituted in before a NetworkTask
 * is started for them.
 */
package com.tencent.tbs.ad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.base.task.NetworkTask;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.settings.PublicSettingManager;
import com.tencent.tbs.common.utils.QBUrlUtils;
import com.tencent.tbs.common.utils.TbsInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdBeaconReporter {

    /**
     * Read once when the class loads, with a default of 1. A value of 1 makes reportToBeacon ask
     * for real-time upload; any other value passes false.
     */
    public static int realtimeUploadSwitch = PublicSettingManager.getInstance().getCloudSwitch("UPLOAD_REAL_TIME_SWITCH", 1);

    public static void reportToBeacon(Context context, int type, String url, int errorno, String extra) {
        Map params = new HashMap();
        params.put("type", String.valueOf(type));
        params.put("url", url);
        // Zero means no error, so the key is left out rather than sent as "0". A null extra is
        // likewise omitted.
        if(errorno != 0) {
            params.put("errorno", String.valueOf(errorno));
        }

        if(extra != null) {
            params.put("extra", extra);
        }

        X5CoreBeaconUploader.getInstance(context).upLoadToBeacon("MTT_TBS_NATIVE_AD", params, realtimeUploadSwitch == 1);
    }

    public static void reportRequest(Context context, String url) {
        reportToBeacon(context, 1, url, 0, null);
    }

    public static void reportError(Context context, String url, int errorno, String extra) {
        reportToBeacon(context, 3, url, errorno, extra);
    }

    public static void sendTrackingUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            // Every occurrence of the __GUID__ placeholder is replaced before the request is
            // built.
            url = url.replace("__GUID__", GUIDFactory.getInstance().getStrGuid());
            NetworkTask task = new NetworkTask(url);

            try {
                // The GUID and QUA2 headers are added only for hosts the domain check accepts. If
                // that check throws, the headers are skipped but the request still starts.
                if(QBUrlUtils.isQQDomain(url, false)) {
                    task.addHeader("Q-GUID", GUIDFactory.getInstance().getStrGuid());
                    task.addHeader("Q-UA2", TbsInfoUtils.getQUA2());
                }
            } catch (Exception e) {
            }

            task.start();
        }

    }

    /**
     * A null list is ignored, and empty entries inside it are skipped by sendTrackingUrl.
     */
    public static void sendTrackingUrls(ArrayList<String> trackingUrls) {
        if(trackingUrls != null) {
            Iterator<String> iterator = trackingUrls.iterator();

            while(iterator.hasNext()) {
                sendTrackingUrl(iterator.next());
            }
        }

    }

    public static void reportClick(Context context, String url) {
        reportToBeacon(context, 2, url, 0, null);
    }

    public static void reportExpose(Context context, String url) {
        reportToBeacon(context, 4, url, 0, null);
    }

    public static void reportClose(Context context, String url) {
        reportToBeacon(context, 5, url, 0, null);
    }
}

// Stand-in for the host's device helper: Android's own device ids.
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.mtt.ContextHolder;

public class DeviceUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(ContextHolder.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Null when the device refuses it. */
    public static String getIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }
}

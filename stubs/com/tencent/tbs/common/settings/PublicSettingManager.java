// Stand-in for the cloud-config service: a switch is the Java system property of its name when that
// is set to a number, else the default.
package com.tencent.tbs.common.settings;

public class PublicSettingManager {

    private static final PublicSettingManager INSTANCE = new PublicSettingManager();

    public static PublicSettingManager getInstance() {
        return INSTANCE;
    }

    public int getCloudSwitch(String key, int def) {
        return Integer.getInteger(key, def);
    }
}

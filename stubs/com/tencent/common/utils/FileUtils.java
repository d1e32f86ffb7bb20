// Stand-in for the host browser's file helper: the app's external files folder of that type.
package com.tencent.common.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}

// Stand-in for the host browser's reflection helper: calls a static method of a class that a given
// loader finds.
package com.tencent.common.utils;

import android.util.Log;

public class ReflectionUtils {

    /**
     * Returns the method's result, or null on any failure (logged when log is true).
     */
    public static Object invokeStaticMethod(boolean log, ClassLoader loader, String className, String methodName, Class[] types, Object[] args) {
        try {
            return Class.forName(className, true, loader).getMethod(methodName, types).invoke(null, args);
        } catch (Throwable e) {
            if (log) {
                Log.w("ReflectionUtils", "invokeStaticMethod " + className + "." + methodName + " failed", e);
            }
            return null;
        }
    }
}

/*
 * Static holder for a shared DexClassLoader and a class-name string; the loader stays null until
 * setLoader is called.
 */
package com.tencent.tbs.advideo.shell;

import dalvik.system.DexClassLoader;

public class WebCoreProxyLoader
{
    private static DexClassLoader loader = null;

    public static DexClassLoader getLoader()
    {
        return loader;
    }

    public static void setLoader(DexClassLoader loader)
    {
        WebCoreProxyLoader.loader = loader;
    }


    public static String proxyClassName = "com.tencent.tbs.tbsshell.WebCoreProxy";
}

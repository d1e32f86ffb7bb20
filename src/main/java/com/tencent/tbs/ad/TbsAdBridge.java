/*
 * Keeps one shared bridge and lets callers install or read the DexClassLoader that
 * WebCoreProxyLoader holds statically.
 */
package com.tencent.tbs.ad;

import android.content.Context;

import com.tencent.tbs.advideo.shell.WebCoreProxyLoader;

import dalvik.system.DexClassLoader;

/**
 * The library's way to the web core. A loader handed in is kept by WebCoreProxyLoader, whose class
 * loader then finds the web core's classes.
 */
public class TbsAdBridge {

    private static TbsAdBridge instance = null;

    /**
     * The instance is created only once, but a non-null loader replaces the stored one on every
     * call; passing null keeps the loader already set.
     */
    public static synchronized TbsAdBridge getInstance(Context context, DexClassLoader loader) {
        if(instance == null) {
            instance = new TbsAdBridge();
        }

        if(loader != null) {
            WebCoreProxyLoader.setLoader(loader);
        }

        return instance;
    }

    public DexClassLoader getDexLoader() {
        return WebCoreProxyLoader.getLoader();
    }
}

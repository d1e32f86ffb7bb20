/*
 * Holds the per-slot state of one ad placement: its slot id, position index, load state,
 * visibility, listener, view and ad items, plus weak links to the web view and context. Each
 * instance gets a process-wide id from a synchronized counter. Callers set fields through setters,
 * two of which return the slot for chaining.
 */
package com.tencent.tbs.ad;

import android.content.Context;
import android.view.View;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.tbs.ad.MTT.UgDataItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdSlot {

    /**
     * Incremented before use, so the first instance id is 2.
     */
    private static int sequence = 1;
    private ArrayList<UgDataItem> adItems;
    public static int STATE_NONE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_FAILED = 2;
    public static int STATE_SHOWN = 3;
    public static int STATE_LOADED = 4;
    public static int STATE_CLOSED = 5;
    private int state;
    private boolean visible;
    private AdSlotListener listener;
    private View view;
    private int index;
    private String slotId;
    private int instanceId;
    /**
     * Weak references let the web view and context be collected while the slot still exists. Their
     * getters then return null, as they also do before the setters are called.
     */
    private WeakReference<IX5WebView> webViewRef;
    private WeakReference<Context> contextRef;

    public AdSlot(String slotId, int index) {
        this.adItems = null;
        this.visible = false;
        this.listener = null;
        this.view = null;
        this.slotId = slotId;
        this.instanceId = nextId();
        this.webViewRef = null;
        this.contextRef = null;
        this.index = index;
        this.state = STATE_NONE;
    }

    /**
     * Synchronized so that instances created on different threads never share an id.
     */
    private static synchronized int nextId() {
        ++sequence;
        return sequence;
    }

    public IX5WebView getWebView() {
        return this.webViewRef == null?null:this.webViewRef.get();
    }

    public AdSlot setContext(Context context) {
        this.contextRef = new WeakReference(context);
        return this;
    }

    public AdSlot setWebView(IX5WebView webView) {
        this.webViewRef = new WeakReference(webView);
        return this;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setListener(AdSlotListener listener) {
        this.listener = listener;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setAdItems(ArrayList<UgDataItem> adItems) {
        this.adItems = adItems;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Context getContext() {
        return this.contextRef == null?null:this.contextRef.get();
    }

    public boolean isVisible() {
        return this.visible;
    }

    public AdSlotListener getListener() {
        return this.listener;
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isLoaded() {
        // True only in STATE_LOADED; STATE_SHOWN and every other state return false.
        return this.state == STATE_LOADED;
    }

    public String getSlotId() {
        return this.slotId;
    }
}

/*
 * Either method ends a request, handing back its adType plus the ads on success or a code and
 * message on failure.
 */
package com.tencent.tbs.ad;

import com.tencent.tbs.ad.MTT.UgDataItem;

import java.util.ArrayList;

/**
 * Told how an AdDataRequest ended.
 */
public interface AdRequestListener {

    void onRequestSuccess(int adType, ArrayList<UgDataItem> adItems);

    void onRequestFailed(int adType, int errCode, String msg);
}

/*
 * Builds and sends one ad request over WUP and keeps its outcome for later reuse. request
 * assembles a UgReq from device and user data, plus one request item whose payload holds page and
 * session details fetched from the web core by reflection. It then sends the request and logs a
 * request beacon. The WUP callback routes the reply to handleResponse or to reportFailure; these
 * set state, log a beacon and notify the listener. isValid and getAdItems then let callers decide
 * whether the loaded items can still be used.
 */
package com.tencent.tbs.ad;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.tbs.ad.MTT.GeoInfo;
import com.tencent.tbs.ad.MTT.TbsPageInfo;
import com.tencent.tbs.ad.MTT.TbsReqInfo;
import com.tencent.tbs.ad.MTT.TbsSessionInfo;
import com.tencent.tbs.ad.MTT.UgDataItem;
import com.tencent.tbs.ad.MTT.UgPosKey;
import com.tencent.tbs.ad.MTT.UgReq;
import com.tencent.tbs.ad.MTT.UgReqItem;
import com.tencent.tbs.ad.MTT.UgRsp;
import com.tencent.tbs.ad.MTT.UgRspItem;
import com.tencent.tbs.ad.MTT.UgUserInfo;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.baseinfo.QAID;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.utils.DeviceUtils;
import com.tencent.tbs.common.utils.NetworkUtils;
import com.tencent.tbs.common.utils.TbsInfoUtils;
import com.tencent.tbs.common.wup.WUPRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDataRequest {

    /**
     * Position id chosen in the constructor from type and sent inside the UgPosKey of the request
     * item.
     */
    private int adId;
    private String url;
    private AdRequestListener listener;
    private int adType;
    /**
     * 0 before request, 1 while the WUP call is in flight, 2 after any failure, and 3 once ad
     * items have arrived.
     */
    private int state;
    private Context context;
    private int type;
    /**
     * Elapsed-realtime stamp of the successful response, used as the base for the 15-minute window
     * in isValid. It stays 0 until then.
     */
    private long requestTime;
    private boolean fromCache;
    private ArrayList<UgDataItem> adItems;

    public AdDataRequest(Context context, String url, int type, int adType) {
        this.url = "";
        this.adId = 0;
        this.type = 0;
        this.requestTime = 0L;
        this.fromCache = false;
        this.adItems = null;
        this.context = context;
        this.url = url;
        this.adType = adType;
        this.state = 0;
        this.type = type;
        // Types 1 to 4 each map to their own position id. Any other type falls back to the same id
        // as type 1.
        switch(type) {
        case 1:
            this.adId = 100255;
            break;
        case 2:
            this.adId = 100239;
            break;
        case 3:
            this.adId = 100240;
            break;
        case 4:
            this.adId = 100231;
            break;
        default:
            this.adId = 100255;
        }

    }

    private TbsPageInfo buildPageInfo(Object domResult) {
        String host = null;

        // A malformed url leaves host null, and it is sent that way.
        try {
            host = (new URL(this.url)).getHost();
        } catch (MalformedURLException e) {
        }

        TbsPageInfo pageInfo = new TbsPageInfo();
        pageInfo.packageName = this.context.getPackageName();
        pageInfo.host = host;
        pageInfo.url = this.url;
        // Without a JSONObject carrying a "pageinfo" object, only package name, host and url are
        // filled in.
        if(domResult != null && domResult instanceof JSONObject) {
            JSONObject domInfo = ((JSONObject)domResult).optJSONObject("pageinfo");
            if(domInfo != null) {
                pageInfo.title = domInfo.optString("title", null);
                JSONArray array = domInfo.optJSONArray("keyword");
                String keyword;
                String imageUrl;
                String imageSize;
                // Keyword, image and video fields stay null unless their array is present and
                // non-empty. Entries that are not strings (or objects, for images and videos) are
                // skipped.
                if(array != null && array.length() > 0) {
                    pageInfo.keywords = new ArrayList();

                    for(int i = 0; i < array.length(); ++i) {
                        keyword = array.optString(i, null);
                        if(keyword != null) {
                            pageInfo.keywords.add(keyword);
                        }
                    }
                }

                pageInfo.content = domInfo.optString("content", null);
                array = domInfo.optJSONArray("images");
                // Images map url to size. A url that appears twice keeps the size of its last
                // entry, and an entry without a size maps to null.
                if(array != null && array.length() > 0) {
                    pageInfo.images = new HashMap();

                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if(item != null) {
                            imageUrl = item.optString("url", null);
                            imageSize = item.optString("size", null);
                            if(imageUrl != null) {
                                pageInfo.images.put(imageUrl, imageSize);
                            }
                        }
                    }
                }

                array = domInfo.optJSONArray("videos");
                if(array != null && array.length() > 0) {
                    pageInfo.videos = new HashMap();

                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if(item != null) {
                            String videoUrl = item.optString("url", null);
                            String videoSize = item.optString("size", null);
                            if(videoUrl != null) {
                                pageInfo.videos.put(videoUrl, videoSize);
                            }
                        }
                    }
                }
            }
        }

        return pageInfo;
    }

    /**
     * Returns null unless the result has a "session" object whose "history" array has at least one
     * element. Otherwise the session id stays null and history holds the string entries in order.
     */
    private TbsSessionInfo buildSessionInfo(JSONObject domResult) {
        TbsSessionInfo tbsSessionInfo;
        if(domResult != null && domResult instanceof JSONObject) {
            JSONObject historyInfo = domResult.optJSONObject("session");
            if(historyInfo == null) {
                tbsSessionInfo = null;
            } else {
                JSONArray array = historyInfo.optJSONArray("history");
                if(array != null && array.length() >= 1) {
                    tbsSessionInfo = new TbsSessionInfo();
                    tbsSessionInfo.sessionId = null;
                    tbsSessionInfo.history = new ArrayList();

                    for(int i = 0; i < array.length(); ++i) {
                        String url = array.optString(i, null);
                        if(url != null) {
                            tbsSessionInfo.history.add(url);
                        }
                    }

                    return tbsSessionInfo;
                }

                tbsSessionInfo = null;
            }
        } else {
            tbsSessionInfo = null;
        }

        return tbsSessionInfo;
    }

    /**
     * Shared failure path: marks the request failed, sends an error beacon with the code and
     * message, then notifies the listener if one was set.
     */
    private void reportFailure(int errCode, String msg) {
        this.state = 2;
        AdBeaconReporter.reportError(this.context, this.url, errCode, msg);
        if(this.listener != null) {
            this.listener.onRequestFailed(this.adType, errCode, msg);
        }
    }

    private GeoInfo buildGeoInfo() {
        GeoInfo geoInfo = new GeoInfo();
        double latitude = LocationManager.getInstance().getLatitude();
        double longitude = LocationManager.getInstance().getLongitude();
        // Coordinates are only sent when the location is not (near) zero
        if(!(latitude > -1.0E-5D) || !(latitude < 1.0E-5D) || !(longitude > -1.0E-5D) || !(longitude < 1.0E-5D)) {
            // Degrees are scaled to millionths and truncated by the int cast. For example,
            // latitude 39.9 becomes 39900000 and longitude -0.5 becomes -500000.
            geoInfo.longitude = (int)(longitude * 1000000.0D);
            geoInfo.latitude = (int)(latitude * 1000000.0D);
        }

        return geoInfo;
    }

    private int getNetworkType() {
        // Checks run in the order Wi-Fi, 4G, 3G, 2G, and the first match wins, giving 2, 5, 4 or 3
        // respectively. The result is -1 when none apply.
        return Apn.isWifiMode()?2:(Apn.is4GMode()?5:(Apn.is3GMode()?4:(Apn.is2GMode()?3:-1)));
    }

    /**
     * Collects device, network, location and identity fields into the user info sent with every
     * request.
     */
    private UgUserInfo buildUserInfo() {
        UgUserInfo userInfo = new UgUserInfo();
        userInfo.ip = NetworkUtils.getIpAddress(this.context);
        userInfo.networkType = this.getNetworkType();
        userInfo.geoInfo = this.buildGeoInfo();
        userInfo.model = Build.MODEL;
        userInfo.platform = "android";
        userInfo.osVersion = Build.VERSION.RELEASE;
        userInfo.guid = GUIDFactory.getInstance().getStrGuid();
        userInfo.androidId = DeviceUtils.getAndroidId();
        userInfo.macAddress = NetworkUtils.getMacAddress(0);
        userInfo.imei = DeviceUtils.getIMEI(this.context);
        userInfo.qua2 = TbsInfoUtils.getQUA2();
        userInfo.qaid = QAID.getInstance().getQAID();
        userInfo.qimei = X5CoreBeaconUploader.getQIMEI();
        return userInfo;
    }

    private TbsReqInfo buildReqInfo() {
        TbsReqInfo reqInfo = new TbsReqInfo();
        // Asks the web core, through its dex loader, for the current page's details. The result
        // feeds both the page info and the session info.
        Object domResult = ReflectionUtils.invokeStaticMethod(true, TbsAdBridge.getInstance(this.context, null).getDexLoader(), "com.tencent.tbs.tbsshell.WebCoreProxy", "TbsAd_getTbsUserInfo", new Class[0], new Object[0]);
        reqInfo.pageInfo = this.buildPageInfo(domResult);
        reqInfo.sessionInfo = this.buildSessionInfo((JSONObject)domResult);
        return reqInfo;
    }

    private ArrayList<UgReqItem> buildReqItems() {
        String host = null;

        try {
            host = (new URL(this.url)).getHost();
        } catch (MalformedURLException e) {
        }

        // Builds a single request item with count 10 at this instance's position. The page and
        // session info are serialized into its data bytes, and the host is repeated under
        // "tbsparam".
        UgReqItem reqItem = new UgReqItem();
        reqItem.reqType = 1;
        reqItem.posKey = new UgPosKey(14, this.adId);
        reqItem.host = host;
        reqItem.count = 10;
        reqItem.data = this.buildReqInfo().toByteArray();
        ArrayList reqItems = new ArrayList();
        reqItems.add(reqItem);
        reqItem.extInfo = new HashMap();
        reqItem.extInfo.put("tbsparam", host);
        return reqItems;
    }

    public int getAdType() {
        return this.adType;
    }

    public void handleResponse(UgRsp response) {
        // A nonzero ret, a missing or empty respItems list, or a first item without data items all
        // fail with code 6 and a message naming the case.
        if(response.ret != 0) {
            this.reportFailure(6, "iRet_" + response.ret);
        } else if(response.respItems != null && response.respItems.size() >= 1) {
            // Only the first response item is read; any further items are ignored.
            UgRspItem respItem = response.respItems.get(0);
            if(respItem != null && respItem.dataItems != null && respItem.dataItems.size() >= 1) {
                this.adItems = respItem.dataItems;
                // Success stores the data items, sets state 3 and stamps the time used by isValid
                // before the listener is told.
                this.state = 3;
                this.requestTime = SystemClock.elapsedRealtime();
                AdBeaconReporter.reportClick(this.context, this.url);
                if(this.listener != null) {
                    this.listener.onRequestSuccess(this.adType, this.adItems);
                }
            } else {
                this.reportFailure(6, "no_vUgDataItem");
            }
        } else {
            this.reportFailure(6, "no_vRespItem");
        }

    }

    public void request(AdRequestListener listener) {
        // The listener is stored before sending because every success and failure path reads it.
        this.listener = listener;
        this.state = 1;
        UgReq universalAdReq = new UgReq();
        universalAdReq.userInfo = this.buildUserInfo();
        universalAdReq.reqItems = this.buildReqItems();
        WUPRequest request = new WUPRequest("UgProxy", "getData");
        request.setClassLoader(this.getClass().getClassLoader());
        request.put("stUgReq", universalAdReq);
        request.setRequestCallBack(new IWUPRequestCallBack() {
            public void onWUPTaskFail(WUPRequestBase req) {
                // Failure codes: 3 for a null request or a generic failure, and 4 when the
                // request's error code is -2008.
                int failCode = 3;
                if(req == null) {
                    AdDataRequest.this.reportFailure(3, "wup_task_fail");
                } else {
                    if(req.getErrorCode() == -2008) {
                        failCode = 4;
                    }

                    AdDataRequest.this.reportFailure(failCode, "wup_fail:" + req.getFailedReason());
                }

            }

            public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
                if(req != null) {
                    // The callback is detached from the request before the reply is handled. A
                    // null request is ignored entirely.
                    req.setRequestCallBack(null);
                    // A null response fails with code 1, and a response without a UgRsp under
                    // "stUgRsp" fails with code 5.
                    if(rsp == null) {
                        AdDataRequest.this.reportFailure(1, "empty_response");
                    } else {
                        Object obj = rsp.getResponseData("stUgRsp");
                        if(obj != null && obj instanceof UgRsp) {
                            AdDataRequest.this.handleResponse((UgRsp)obj);
                        } else {
                            AdDataRequest.this.reportFailure(5, "no_stUgRsp");
                        }
                    }
                }

            }
        });
        WUPTaskProxy.send(request);
        // The request beacon is sent right after the call is queued, whatever its later outcome.
        AdBeaconReporter.reportRequest(this.context, this.url);
    }

    public void setUrl(String url) {
        // Changes the url used by later beacons and by the next request's page info and host.
        this.url = url;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getUrl() {
        return this.url;
    }

    public int getType() {
        return this.type;
    }

    // Loaded data stays valid until the server's expiry time or for 15 minutes after the response
    public boolean isValid() {
        // States 0 and 2 are never valid, and state 1 always is. In state 3 the data counts as
        // stale only when both the expiredtime has passed and 900000 ms of elapsed time have gone
        // by since the response.
        boolean valid = true;
        if(this.state == 1) {
            valid = true;
        } else if(this.state == 3) {
            if(this.adItems != null && this.adItems.size() > 0 && this.adItems.get(0).adInfo != null && this.adItems.get(0).adInfo.extInfo != null && this.adItems.get(0).adInfo.extInfo.containsKey("expiredtime")) {
                // The value is taken as seconds. For example, "100" becomes 100000 ms and is
                // compared with the wall clock, while the 15-minute window uses elapsed realtime.
                long expireTime = Long.parseLong(this.adItems.get(0).adInfo.extInfo.get("expiredtime")) * 1000L;
                if(System.currentTimeMillis() >= expireTime && SystemClock.elapsedRealtime() >= this.requestTime + 900000L) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else if(SystemClock.elapsedRealtime() >= this.requestTime + 900000L) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            valid = false;
        }

        return valid;
    }

    public int getState() {
        return this.state;
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public ArrayList<UgDataItem> getAdItems() {
        return this.adItems;
    }
}

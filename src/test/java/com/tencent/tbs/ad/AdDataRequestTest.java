package com.tencent.tbs.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import com.tencent.common.wup.UgProxyServer;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.ad.MTT.TbsReqInfo;
import com.tencent.tbs.ad.MTT.UgAdInfo;
import com.tencent.tbs.ad.MTT.UgDataItem;
import com.tencent.tbs.ad.MTT.UgReq;
import com.tencent.tbs.ad.MTT.UgReqItem;
import com.tencent.tbs.ad.MTT.UgRsp;
import com.tencent.tbs.ad.MTT.UgRspItem;
import com.tencent.tbs.tbsshell.WebCoreProxy;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class AdDataRequestTest {

    private static final String PAGE = "https://news.example.com/a.html";
    private Context context;
    private volatile WUPRequestBase received;

    /** Records how a request ended. */
    static class Result implements AdRequestListener {
        /**
         * Counted down by whichever callback ends the request, so send can wait for either.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int adType;
        int code;
        String msg;
        ArrayList<UgDataItem> items;

        public void onRequestSuccess(int adType, ArrayList<UgDataItem> adItems) {
            this.adType = adType;
            this.items = adItems;
            done.countDown();
        }

        public void onRequestFailed(int adType, int errCode, String msg) {
            this.adType = adType;
            this.code = errCode;
            this.msg = msg;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(context);
        // Gives WebCoreProxyLoader a loader, with the test class loader as parent, before any
        // request runs.
        TbsAdBridge.getInstance(context, new DexClassLoader("", context.getCacheDir().getPath(), null, getClass().getClassLoader()));
        // The null keyword, the image without a url and the null history entry should be dropped
        // from the request, while the video without a size keeps a null value.
        JSONObject page = new JSONObject()
                .put("title", "A page")
                .put("keyword", new JSONArray().put("news").put((Object)null).put("sport"))
                .put("content", "Body text")
                .put("images", new JSONArray()
                        .put(new JSONObject().put("url", "https://img.example/1.png").put("size", "10x20"))
                        .put(new JSONObject().put("size", "no url")))
                .put("videos", new JSONArray().put(new JSONObject().put("url", "https://video.example/v.mp4")));
        JSONObject session = new JSONObject().put("history", new JSONArray().put("https://news.example.com/").put((Object)null));
        WebCoreProxy.userInfo = new JSONObject().put("pageinfo", page).put("session", session);
    }

    @After
    public void tearDown() {
        WUPTaskProxy.setServer("UgProxy", new UgProxyServer());
    }

    /** The ad server stand-in, with the request it got kept for the test. */
    private void recordRequests() {
        WUPTaskProxy.setServer("UgProxy", request -> {
            received = request;
            // Delegates to the default server, so the request still gets its normal answer.
            return new UgProxyServer().handle(request);
        });
    }

    private static Result send(AdDataRequest request) throws InterruptedException {
        Result result = new Result();
        request.request(result);
        // Fails the test if neither callback comes within ten seconds.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void requestForPageEndsWithTheServersAds() throws Exception {
        recordRequests();
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        // 22.5 and 113.25 degrees must reach GeoInfo as 22500000 and 113250000, that is, times one
        // million.
        location.setLatitude(22.5D);
        location.setLongitude(113.25D);
        android.location.LocationManager locations = (android.location.LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
        // Type 2 selects position 100239, and 7 is the adType the listener must get back.
        AdDataRequest request = new AdDataRequest(context, PAGE, 2, 7);

        Result result = send(request);

        assertEquals(7, result.adType);
        // Ten items match the count of 10 asked for in the request item.
        assertEquals(10, result.items.size());
        assertEquals(result.items, request.getAdItems());
        // State 3 follows success; every failure case below leaves state 2.
        assertEquals(3, request.getState());
        assertTrue(request.isValid());
        assertEquals("getData", received.getFuncName());
        UgReq sent = (UgReq)received.get("stUgReq");
        assertEquals(22500000, sent.userInfo.geoInfo.latitude);
        assertEquals(113250000, sent.userInfo.geoInfo.longitude);
        UgReqItem item = sent.reqItems.get(0);
        assertEquals(100239, item.posKey.posId);
        assertEquals("news.example.com", item.host);
        assertEquals(10, item.count);
        // item.data is read back with ObjectInputStream, since TbsReqInfo.toByteArray writes it
        // with ObjectOutputStream.
        TbsReqInfo info = (TbsReqInfo)new ObjectInputStream(new ByteArrayInputStream(item.data)).readObject();
        assertEquals("A page", info.pageInfo.title);
        assertEquals(Arrays.asList("news", "sport"), info.pageInfo.keywords);
        assertEquals("Body text", info.pageInfo.content);
        assertEquals(new HashMap<String, String>() {{ put("https://img.example/1.png", "10x20"); }}, info.pageInfo.images);
        assertEquals(new HashMap<String, String>() {{ put("https://video.example/v.mp4", null); }}, info.pageInfo.videos);
        assertEquals(Arrays.asList("https://news.example.com/"), info.sessionInfo.history);
        assertTrue(ShadowLog.getLogsForTag("Beacon").stream().anyMatch(log -> log.msg.contains("type=1")));
    }

    private static UgRsp answer(int ret, int respItems, int dataItems) {
        UgRsp rsp = new UgRsp();
        rsp.ret = ret;
        rsp.respItems = new ArrayList<UgRspItem>();
        for(int i = 0; i < respItems; ++i) {
            UgRspItem item = new UgRspItem();
            item.dataItems = new ArrayList<UgDataItem>();
            for(int j = 0; j < dataItems; ++j) {
                item.dataItems.add(new UgDataItem());
            }
            rsp.respItems.add(item);
        }
        return rsp;
    }

    private static WUPTaskProxy.Server answering(UgRsp rsp) {
        return request -> {
            WUPResponseBase response = new WUPResponseBase();
            if(rsp != null) {
                // With null, stUgRsp is left out, which exercises the missing-response path.
                response.put("stUgRsp", rsp);
            }
            return response;
        };
    }

    private static WUPTaskProxy.Server failing(int errorCode, String reason) {
        return request -> {
            // Marks the WUP call failed with this code and reason instead of answering.
            request.setFailed(errorCode, reason);
            return null;
        };
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() throws Exception {
        // Each case is server, expected code, expected message: ret 3 gives 6 with iRet_3; a
        // missing stUgRsp gives 5; failure code -2008 gives 4 and -1 gives 3, both with wup_fail:
        // plus the reason.
        List<Object[]> cases = Arrays.asList(
                new Object[] {answering(answer(3, 1, 1)), 6, "iRet_3"},
                new Object[] {answering(answer(0, 0, 0)), 6, "no_vRespItem"},
                new Object[] {answering(answer(0, 1, 0)), 6, "no_vUgDataItem"},
                new Object[] {answering(null), 5, "no_stUgRsp"},
                new Object[] {failing(-2008, "timeout"), 4, "wup_fail:timeout"},
                new Object[] {failing(-1, "refused"), 3, "wup_fail:refused"});
        for(Object[] c : cases) {
            WUPTaskProxy.setServer("UgProxy", (WUPTaskProxy.Server)c[0]);
            // Clearing the log keeps an earlier case's error beacon from satisfying this case's
            // check.
            ShadowLog.clear();
            AdDataRequest request = new AdDataRequest(context, PAGE, 1, 5);

            Result result = send(request);

            assertEquals(c[2].toString(), c[1], result.code);
            assertEquals(c[2], result.msg);
            assertEquals(5, result.adType);
            assertEquals(2, request.getState());
            assertFalse(request.isValid());
            // Each failure also logs an error beacon carrying the same code and message.
            assertTrue(c[2].toString(), ShadowLog.getLogsForTag("Beacon").stream().anyMatch(
                    log -> log.msg.contains("type=3") && log.msg.contains("errorno=" + c[1]) && log.msg.contains("extra=" + c[2])));
        }
    }

    private static ArrayList<UgDataItem> adExpiringAt(Long seconds) {
        UgDataItem item = new UgDataItem();
        item.adInfo = new UgAdInfo();
        // With null seconds extInfo stays null, the case of an ad without expiredtime.
        if(seconds != null) {
            item.adInfo.extInfo = new HashMap<String, String>();
            item.adInfo.extInfo.put("expiredtime", String.valueOf(seconds));
        }
        return new ArrayList<UgDataItem>(Arrays.asList(item));
    }

    @Test
    public void validWhileInFlightAndForFifteenMinutesOrUntilExpiry() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Holds the call until released so the request can be observed while in flight.
        WUPTaskProxy.setServer("UgProxy", request -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            return null;
        });
        AdDataRequest inFlight = new AdDataRequest(context, PAGE, 1, 1);
        assertFalse(inFlight.isValid());
        inFlight.request(new Result());
        // request has returned while the server still blocks, so the call runs on another thread;
        // state 1 and validity mark it as in flight.
        assertEquals(1, inFlight.getState());
        assertTrue(inFlight.isValid());
        release.countDown();

        UgRsp plain = answer(0, 1, 0);
        plain.respItems.get(0).dataItems = adExpiringAt(null);
        AdDataRequest loaded = new AdDataRequest(context, PAGE, 1, 1);
        // handleResponse is called directly, skipping the network, to load a response at once.
        loaded.handleResponse(plain);
        UgRsp later = answer(0, 1, 0);
        // expiredtime is one day, 86400 seconds, after the current time in seconds.
        later.respItems.get(0).dataItems = adExpiringAt(System.currentTimeMillis() / 1000L + 86400L);
        AdDataRequest expiring = new AdDataRequest(context, PAGE, 1, 1);
        expiring.handleResponse(later);
        assertTrue(loaded.isValid());
        // After 14 minutes the plain ad is still valid; one more minute, 15 in all, ends it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(14));
        assertTrue(loaded.isValid());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

        assertFalse(loaded.isValid());
        // The later expiredtime keeps this one valid past fifteen minutes.
        assertTrue(expiring.isValid());
    }

    @Test
    public void eachTypeAsksForItsPosition() throws Exception {
        recordRequests();
        // Pairs of type and expected posId; 0 and 9, outside 1 to 4, fall back to the same
        // position as type 1.
        int[][] typeToPosition = {{1, 100255}, {2, 100239}, {3, 100240}, {4, 100231}, {0, 100255}, {9, 100255}};
        for(int[] pair : typeToPosition) {
            send(new AdDataRequest(context, PAGE, pair[0], 1));
            assertEquals(pair[1], ((UgReq)received.get("stUgReq")).reqItems.get(0).posKey.posId);
        }
    }
}

/*
 * Checks AdBeaconReporter two ways: beacon events are read back from Robolectric's captured log
 * under the tag Beacon, and tracking-url fetches are caught by a loopback HTTP server that records
 * each request. Static state the tests change, the proxy system properties and
 * realtimeUploadSwitch, is reset after each test so one case cannot shape the next.
 */
package com.tencent.tbs.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.baseinfo.GUIDFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdBeaconReporterTest {

    private Context context;
    private HttpServer server;
    /** Each request the loopback server got: its uri, then its Q-GUID and Q-UA2 headers. */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
    private String base;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(context);
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new String[] {exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("Q-GUID"), exchange.getRequestHeaders().getFirst("Q-UA2")});
            // Status 204 with length -1 sends no body, so the client has no content to wait for.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Puts back the value 1, since one test sets it to 0.
        AdBeaconReporter.realtimeUploadSwitch = 1;
    }

    private static List<String> beaconEvents() {
        return ShadowLog.getLogsForTag("Beacon").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void eachReportIsOneBeaconEventOfItsType() {
        String url = "https://news.example.com/a.html";
        AdBeaconReporter.reportRequest(context, url);
        AdBeaconReporter.reportClick(context, url);
        AdBeaconReporter.reportError(context, url, 6, "iRet_3");
        AdBeaconReporter.reportExpose(context, url);
        // From here on events log realtime=false; the ones before logged true.
        AdBeaconReporter.realtimeUploadSwitch = 0;
        AdBeaconReporter.reportClose(context, url);
        // errorno 0 and a null extra leave both keys out of the event, as the last expected line
        // shows; the expected strings list keys alphabetically.
        AdBeaconReporter.reportError(context, url, 0, null);

        String prefix = "MTT_TBS_NATIVE_AD realtime=";
        assertEquals(Arrays.asList(
                prefix + "true {type=1, url=" + url + "}",
                prefix + "true {type=2, url=" + url + "}",
                prefix + "true {errorno=6, extra=iRet_3, type=3, url=" + url + "}",
                prefix + "true {type=4, url=" + url + "}",
                prefix + "false {type=5, url=" + url + "}",
                prefix + "false {type=3, url=" + url + "}"), beaconEvents());
    }

    private String[] nextRequest() throws InterruptedException {
        // Requests arrive on a server thread, so the test waits up to ten seconds for one.
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue("no request came", request != null);
        return request;
    }

    @Test
    public void trackingUrlIsFetchedWithEveryGuidReplaced() throws Exception {
        String guid = GUIDFactory.getInstance().getStrGuid();

        AdBeaconReporter.sendTrackingUrl(base + "/t?g=__GUID__&again=__GUID__");

        String[] request = nextRequest();
        assertEquals("/t?g=" + guid + "&again=" + guid, request[0]);
        // The loopback host receives neither Q-GUID nor Q-UA2.
        assertNull(request[1]);
        assertNull(request[2]);
    }

    @Test
    public void identityHeadersGoOnlyToQqHosts() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        AdBeaconReporter.sendTrackingUrl("http://ad.qq.com/t?g=__GUID__");

        String[] request = nextRequest();
        assertEquals("http://ad.qq.com/t?g=" + GUIDFactory.getInstance().getStrGuid(), request[0]);
        assertEquals(GUIDFactory.getInstance().getStrGuid(), request[1]);
        // Only the presence of MO= is checked, not the rest of the Q-UA2 value.
        assertTrue(request[2].contains("MO="));
    }

    @Test
    public void trackingUrlListSkipsEmptyEntriesAndNull() throws Exception {
        // A null list must simply return.
        AdBeaconReporter.sendTrackingUrls(null);
        AdBeaconReporter.sendTrackingUrls(new ArrayList<String>(Arrays.asList("", base + "/a", null, base + "/b")));

        // The two fetches may arrive in either order, so the uris are sorted before comparing.
        List<String> uris = new ArrayList<String>(Arrays.asList(nextRequest()[0], nextRequest()[0]));
        uris.sort(null);
        assertEquals(Arrays.asList("/a", "/b"), uris);
    }
}

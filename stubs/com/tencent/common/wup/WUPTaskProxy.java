// Stand-in for the WUP transport. It hands each request, on a background thread, to the server
// registered for its servant name ("UgProxy": the ad server stand-in, UgProxyServer), then calls
// the request's callback with the answer. A server fails a request by returning null; with no
// server registered the request fails with error -1.
package com.tencent.common.wup;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WUPTaskProxy {

    public interface Server {
        /** The answer, or null after request.setFailed(...). */
        WUPResponseBase handle(WUPRequestBase request);
    }

    private static final Map<String, Server> SERVERS = new ConcurrentHashMap<String, Server>();

    static {
        SERVERS.put("UgProxy", new UgProxyServer());
    }

    /** Registers server for a servant name; null removes it. */
    public static void setServer(String servantName, Server server) {
        if (server == null) {
            SERVERS.remove(servantName);
        } else {
            SERVERS.put(servantName, server);
        }
    }

    public static void send(final WUPRequestBase request) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(() -> {
            Server server = SERVERS.get(request.getServantName());
            WUPResponseBase response = null;
            if (server == null) {
                request.setFailed(-1, "no server for " + request.getServantName());
            } else {
                response = server.handle(request);
            }
            IWUPRequestCallBack callBack = request.getRequestCallBack();
            if (callBack != null) {
                if (response == null) {
                    callBack.onWUPTaskFail(request);
                } else {
                    callBack.onWUPTaskSuccess(request, response);
                }
            }
        });
    }
}

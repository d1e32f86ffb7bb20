// Stand-in for the host's network task: one HTTP GET on a background thread, the answer read and
// dropped.
package com.tencent.mtt.base.task;

import android.util.Log;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkTask {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public NetworkTask(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void start() {
        BrowserExecutorSupplier.forBackgroundTasks().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    in.readAllBytes();
                    in.close();
                }
                connection.disconnect();
            } catch (Exception e) {
                Log.w("NetworkTask", "GET " + url + " failed: " + e);
            }
        });
    }
}

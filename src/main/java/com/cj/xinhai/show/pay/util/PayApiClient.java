/*
 * Posts a form to the pay server and hands the JSON reply back on the main thread. post resolves
 * the URL and encodes the body on the calling thread, runs request on a new thread, then posts the
 * callback through a main-looper Handler, so callers may touch views inside it. Every failure
 * reaches the callback as false with an empty JSONObject, never null: a network error, a non-200
 * status or an unparsable reply.
 */
package com.cj.xinhai.show.pay.util;

import android.os.Handler;
import android.os.Looper;

import com.cj.lib.app.config.ApiConfig;
import com.cj.lib.app.net.http.HttpHelper;
import com.cj.lib.app.net.http.RequestCallback;
import com.cj.lib.app.net.http.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 向支付服务器发送 POST 请求，在主线程回调结果
 */
public class PayApiClient {

    /**
     * Milliseconds, used separately for connecting and for each read.
     */
    private static final int TIMEOUT = 15000;

    public static void post(String path, RequestParams params,
                            final RequestCallback<JSONObject> callback) {
        final String url = ApiConfig.getInstance().getUrl(path);
        final String body = HttpHelper.buildPostData(params);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                boolean success;
                try {
                    // JSONObject's constructor throws on anything but an object, so an empty or
                    // array body also counts as a failure.
                    result = new JSONObject(request(url, body));
                    success = true;
                } catch (Exception e) {
                    DebugLogger.error("post(): " + url + " " + e);
                    result = new JSONObject();
                    success = false;
                }
                // Copied into finals so the inner Runnable can capture them.
                final JSONObject reply = result;
                final boolean isSuccess = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(isSuccess, reply);
                    }
                });
            }
        }).start();
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException and so
            // a failed callback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs whether writing, the status check or reading fails, so the connection is
            // released every time.
            conn.disconnect();
        }
    }
}

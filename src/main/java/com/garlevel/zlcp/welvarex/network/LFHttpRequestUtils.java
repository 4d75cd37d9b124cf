/*
 * Sends one form-encoded POST per call on a new thread and reports the outcome through
 * LFNetworkCallback. On success it passes the whole response body as UTF-8 text; on failure it
 * passes the HTTP status and the exception message. Both callbacks run on that worker thread, not
 * the main thread, so UI work has to be posted back.
 */
package com.garlevel.zlcp.welvarex.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 银行卡解析服务的请求，在后台线程中进行
 */
public class LFHttpRequestUtils {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * POST凭证和识别结果；响应体交给completed，请求失败时failed收到HTTP状态码（无状态码时为-1）和原因
     */
    public static void postDecodeCard(final String url, final String appId, final String appSecret,
                                      final String cardResult, final LFNetworkCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 until a status is read, so failures before any response (encoding,
                // connecting, writing) reach failed with -1.
                int code = -1;
                HttpURLConnection connection = null;
                try {
                    String body = "app_id=" + URLEncoder.encode(appId, "UTF-8")
                            + "&app_secret=" + URLEncoder.encode(appSecret, "UTF-8")
                            + "&ocr_result=" + URLEncoder.encode(cardResult == null ? "" : cardResult, "UTF-8");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Reading the status sends the request. Any status but 200 throws; for
                    // example, 500 gives failed(500, "HTTP 500").
                    code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + code);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        reply.write(buffer, 0, n);
                    }
                    in.close();
                    // An exception thrown inside completed is caught below as well, so failed can
                    // run after completed.
                    callback.completed(reply.toString("UTF-8"));
                } catch (Exception e) {
                    callback.failed(code, e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}

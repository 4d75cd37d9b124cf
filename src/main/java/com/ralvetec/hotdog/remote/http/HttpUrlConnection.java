/*
 * Performs GET requests for the hot-update layer. open builds the query and rejects any status but
 * 200, read copies the body into memory while reporting progress, and download wraps the bytes and
 * the "sign" header in a DownloadResponse. get reuses download and decodes the bytes as UTF-8.
 * Each exception goes to ErrorHandle.handle and becomes a null return, so callers check for null
 * instead of catching.
 */
package com.ralvetec.hotdog.remote.http;

import com.ralvetec.hotdog.remote.model.BaseResponse;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.ErrorHandle;
import com.ralvetec.hotdog.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 基于{@link HttpURLConnection}的请求，失败时返回null
 */
public class HttpUrlConnection {
    private static final String TAG = "HttpUrlConnection";
    private static final int TIMEOUT = 15000;
    /**
     * The class keeps no per-request state, so this one shared instance can serve several callers.
     */
    private static final HttpUrlConnection INSTANCE = new HttpUrlConnection();

    public interface ProgressListener {
        /**
         * @param percent 已下载的比例，0..1
         */
        void onProgress(float percent);
    }

    public static HttpUrlConnection getInstance() {
        return INSTANCE;
    }

    /**
     * GET请求，params作为查询参数；data为响应体文本，sign为响应头"sign"
     */
    public BaseResponse get(String url, Map<String, String> params) {
        // download returns either a DownloadResponse or null, so this cast holds.
        DownloadResponse download = (DownloadResponse) download(url, params, null);
        if (download == null) {
            return null;
        }
        BaseResponse<String> response = new BaseResponse<>();
        response.data = new String(download.data, Charset.forName("UTF-8"));
        response.sign = download.sign;
        return response;
    }

    /**
     * 下载文件，data为响应体的字节，listener收到已下载的比例
     */
    public BaseResponse download(String url, Map<String, String> params, ProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, params);
            DownloadResponse response = new DownloadResponse();
            response.data = read(connection, listener);
            // Read after the body; a response without this header leaves sign null.
            response.sign = connection.getHeaderField("sign");
            return response;
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
            return null;
        } finally {
            // The body is already copied into memory, so disconnecting here loses nothing.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Puts "&" only between pairs and URL-encodes keys and values, turning a null
                // value into an empty one. For example, q="a b" and v=null give "q=a+b&v=", in the
                // map's iteration order.
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        // Joins with "&" when the url already has a query, so ".../list?x=1" becomes
        // ".../list?x=1&q=a+b&v="; with no params the url is used unchanged.
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // getResponseCode sends the request. Any status other than 200, such as 404 or 304, throws
        // with the full url in the message.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + code + ": " + fullUrl);
        }
        return connection;
    }

    private byte[] read(HttpURLConnection connection, ProgressListener listener) throws Exception {
        // This is -1 when the server sends no Content-Length, and then no progress is reported.
        long total = connection.getContentLength();
        InputStream in = null;
        try {
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null && total > 0) {
                    // The fraction of bytes read so far; with a 16384-byte body, a first full
                    // 8192-byte read reports 0.5.
                    listener.onProgress((float) out.size() / total);
                }
            }
            return out.toByteArray();
        } finally {
            // Runs even when reading fails; if getInputStream threw, in is still null here.
            IOUtils.silentCloseCloseable(in);
        }
    }
}

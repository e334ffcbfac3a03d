/*
 * Sends a JSON POST to Constants.baseUrl plus path on a new thread for each request and hands the
 * reply text to the callback on that same thread. post always returns text: the response body, or
 * {"code":-1,"msg":...} on a non-200 status or any exception. The callback is therefore called
 * once for every request and must check code. A JSONException thrown by the callback is logged and
 * dropped.
 */
package com.dorvenix.http;

import android.util.Log;

import com.dorvenix.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * <p>描述：网络请求，在子线程中 POST JSON，回调也在该子线程</p>
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    public static void postRequest(final String path, final String json, final IHttpCallback cb) {
        // The thread is named after the path for logs; callbacks that touch the UI must switch to
        // the main thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = post(Constants.baseUrl + path, json);
                try {
                    cb.httpCallback(reply);
                } catch (JSONException e) {
                    Log.e(TAG, path + " reply error " + e.getMessage());
                }
            }
        }, "http-" + path).start();
    }

    /**
     * @return 服务器返回内容；请求失败时为 {"code":-1,"msg":"..."}
     */
    private static String post(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Allows 10 s to connect and 15 s to read; running past either throws, and the catch
            // below turns it into code -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Encoded as UTF-8 to match the charset in the Content-Type header.
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = conn.getResponseCode();
            // Any other status, for example 500, yields {"code":-1,"msg":"HTTP 500"} without
            // reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                return failReply("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " failed " + e);
            return failReply("网络请求失败：" + e.getMessage());
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String failReply(String msg) {
        try {
            return new JSONObject().put("code", -1).put("msg", msg).toString();
        } catch (JSONException e) {
            // Literal fallback, so a failure still yields JSON text.
            return "{\"code\":-1}";
        }
    }
}

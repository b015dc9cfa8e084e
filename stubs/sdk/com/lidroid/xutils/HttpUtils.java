package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils' HttpUtils: sends a multipart/form-data request on a
 * worker thread and answers on the main thread, with the reply body as a String.
 */
public class HttpUtils {

    private static final String BOUNDARY = "----xUtilsFormBoundary7MA4YWxkTrZu0gW";

    private final int timeoutMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param timeoutMs connect and read timeout
     */
    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Calls back onSuccess with the reply body, a String whatever T is (as in xUtils, callers read
     * it as text), or onFailure when the request fails or the reply is not 2xx.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // A new thread per request here, where xUtils queues requests on its own thread pool.
        new Thread(() -> {
            try {
                final String body = request(method, params.appendQuery(url), params);
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
            } catch (IOException e) {
                final HttpException error = new HttpException(e.getMessage(), e);
                // No status code is kept, unlike xUtils' HttpException, whose getExceptionCode
                // gives it.
                mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            // Always a multipart body, even with no files, where xUtils sends one only when a file
            // part is added.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (OutputStream out = connection.getOutputStream()) {
                params.writeMultipart(out, BOUNDARY);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException(code + " " + connection.getResponseMessage());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

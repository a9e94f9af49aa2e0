// Stand-in for xUtils' HttpUtils: real HTTP POST (form fields, or multipart when files go up) on a
// background thread, with the callbacks posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class HttpUtils {

    /**
     * This unbounded cached pool runs every request at once, unlike xUtils, which runs them on a
     * fixed pool of three threads by default.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeout;

    /** The timeout, in milliseconds, holds for connecting and for the reply; no user agent is sent here. */
    public HttpUtils(int timeout, String userAgent) {
        this.timeout = timeout;
    }

    /** How long a reply stays cached: POST replies, all this app sends, are never cached. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        callBack.onStart();
        EXECUTOR.execute(() -> {
            try {
                final String body = request(method, url, params);
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) body)));
            } catch (final HttpException e) {
                mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                connection.setDoOutput(true);
                writeBody(connection, params);
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, connection.getResponseMessage(), null);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new HttpException(0, e.getMessage(), e);
        }
    }

    private void writeBody(HttpURLConnection connection, RequestParams params) throws IOException {
        if (params != null && !params.getFiles().isEmpty()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            MultipartEntity entity = new MultipartEntity(buffer);
            for (NameValuePair pair : params.getFields()) {
                entity.addField(pair.getName(), pair.getValue());
            }
            for (Map.Entry<String, File> file : params.getFiles().entrySet()) {
                entity.addFile(file.getKey(), new FileBody(file.getValue()));
            }
            entity.finish();
            connection.setRequestProperty("Content-Type", entity.getContentType());
            send(connection, buffer.toByteArray());
        } else {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params.getFields()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            send(connection, form.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpURLConnection connection, byte[] body) throws IOException {
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }
}

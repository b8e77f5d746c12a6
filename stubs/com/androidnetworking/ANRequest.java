/*
 * Stand-in for the networking library com.androidnetworking: a POST request with a JSON body.
 * It sends the body with the given headers over HttpURLConnection on a background thread and
 * hands the answer, or the error, to the listener on the main thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final String body;
    private final Map<String, String> headers;

    private ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        body = builder.body;
        headers = builder.headers;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Delivery() {
            @Override
            public void deliver(String answer) {
                try {
                    listener.onResponse(new JSONObject(answer));
                } catch (JSONException e) {
                    listener.onError(new ANError(e));
                }
            }

            @Override
            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsString(final StringRequestListener listener) {
        send(new Delivery() {
            @Override
            public void deliver(String answer) {
                listener.onResponse(answer);
            }

            @Override
            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    private void send(final Delivery delivery) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String answer = post();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            delivery.deliver(answer);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            delivery.fail(new ANError(e));
                        }
                    });
                }
            }
        });
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            // A non-2xx status becomes a plain exception wrapped in ANError, so the listener gets
            // no status code or error body, unlike the real library, whose ANError carries the
            // response code and body.
            throw new Exception("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        connection.disconnect();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private interface Delivery {
        void deliver(String answer);

        void fail(ANError error);
    }

    public static class PostRequestBuilder {
        private final String url;
        private String body = "";
        private final Map<String, String> headers = new LinkedHashMap<>();

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject json) {
            body = json.toString();
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * The tag is dropped in this stub, unlike the real library, where a tag lets pending
         * requests be cancelled by it.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored here, unlike the real library, which uses it to order requests
         * in its executor.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}

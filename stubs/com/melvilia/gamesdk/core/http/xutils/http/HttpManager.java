/*
 * Stand-in for the xUtils library: the HTTP client behind x.http(), on HttpURLConnection.
 * A request runs on a background thread; its result (the body as a String), error, cancel and
 * onFinished reach the callback on the main looper. Redirects are not followed by the connection:
 * a 3xx asks the params' RedirectHandler for the next params, and with no handler it is an error.
 */
package com.melvilia.gamesdk.core.http.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.melvilia.gamesdk.core.http.xutils.common.Callback;
import com.melvilia.gamesdk.core.http.xutils.ex.HttpException;
import com.melvilia.gamesdk.core.http.xutils.http.app.RedirectHandler;
import com.melvilia.gamesdk.core.http.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class HttpManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MS = 15 * 1000;
    // A handler that keeps returning a 3xx target would otherwise loop for ever
    private static final int MAX_REDIRECTS = 10;

    // Requests still running on their background thread
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Only String callbacks are accepted here, whereas xUtils' get and post are generic and
     * convert the response into the callback's result type.
     */
    public Callback.Cancelable get(RequestParams params, Callback.CommonCallback<String> callback) {
        params.setMethod(HttpMethod.GET);
        return request(params, callback);
    }

    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<String> callback) {
        params.setMethod(HttpMethod.POST);
        return request(params, callback);
    }

    /**
     * How many requests are still running; at 0 the outcome of each has been posted to the main
     * looper (for tests that wait for an answer).
     */
    public static int running() {
        return RUNNING.get();
    }

    private Callback.Cancelable request(RequestParams params, Callback.CommonCallback<String> callback) {
        RUNNING.incrementAndGet();
        Task task = new Task(params, callback);
        EXECUTOR.execute(task);
        return task;
    }

    private static final class Task implements Runnable, Callback.Cancelable {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final RequestParams params;
        private final Callback.CommonCallback<String> callback;
        private volatile boolean cancelled;
        // Set on the main thread once the callback has been told the outcome
        private volatile boolean finished;
        private volatile HttpURLConnection connection;

        Task(RequestParams params, Callback.CommonCallback<String> callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                deliver(execute(), null);
            } catch (Throwable ex) {
                deliver(null, ex);
            } finally {
                RUNNING.decrementAndGet();
            }
        }

        private String execute() throws Throwable {
            RequestParams current = params;
            URL previous = null;
            for (int redirects = 0; ; redirects++) {
                if (cancelled) {
                    throw new Callback.CancelledException("cancelled before request");
                }
                boolean post = current.getMethod() == HttpMethod.POST;
                String spec = post ? current.getUri() : current.buildGetUrl();
                // A relative Location is taken against the URL that answered with it
                URL url = previous == null ? new URL(spec) : new URL(previous, spec);
                HttpURLConnection conn = (HttpURLConnection) (current.getProxy() != null
                        ? url.openConnection(current.getProxy()) : url.openConnection());
                connection = conn;
                try {
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(current.getMethod().name());
                    for (Map.Entry<String, String> header : current.getHeaders().entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (post) {
                        writeBody(conn, current);
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300 && code < 400) {
                        RedirectHandler handler = current.getRedirectHandler();
                        RequestParams next = null;
                        if (handler != null && redirects < MAX_REDIRECTS) {
                            next = handler.getRedirectParams(new UriRequest(current, conn));
                        }
                        if (next == null) {
                            throw new HttpException(code, conn.getResponseMessage());
                        }
                        previous = url;
                        current = next;
                        continue;
                    }
                    if (code < 200 || code >= 300) {
                        throw new HttpException(code, conn.getResponseMessage());
                    }
                    return readText(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
            }
        }

        // The body content (JSON when setAsJsonContent(true)) if one was set, else the body
        // parameters form-encoded; an empty body when there is neither
        private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
            String contentType;
            byte[] body;
            if (params.getBodyContent() != null) {
                contentType = params.isAsJsonContent() ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8";
                body = params.getBodyContent().getBytes(UTF_8);
            } else {
                contentType = "application/x-www-form-urlencoded;charset=UTF-8";
                body = params.encodeBodyParams().getBytes(UTF_8);
            }
            conn.setRequestProperty("Content-Type", contentType);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        private static String readText(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), UTF_8);
            } finally {
                in.close();
            }
        }

        // Tells the callback the outcome once, on the main looper. A cancel that came first wins.
        private void deliver(final String result, final Throwable error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    finished = true;
                    try {
                        if (cancelled) {
                            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        } else if (error != null) {
                            callback.onError(error, false);
                        } else {
                            try {
                                callback.onSuccess(result);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        }
                    } finally {
                        callback.onFinished();
                    }
                }
            });
        }

        @Override
        public void cancel() {
            if (finished || cancelled) {
                return;
            }
            cancelled = true;
            final HttpURLConnection conn = connection;
            if (conn != null) {
                // Closing the socket ends a blocked read; done off the main thread
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        conn.disconnect();
                    }
                });
            }
            deliver(null, null);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}

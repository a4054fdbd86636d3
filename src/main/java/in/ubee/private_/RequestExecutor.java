/*
 * Sends the SDK's HTTP requests, with HttpURLConnection, in a fixed order: the task builds the
 * request, its authenticator adds credentials, fetch answers from a file cache or calls send, and
 * the task parses the bytes. execute does this on the calling thread; executeAsync does it on a
 * shared pool and hands the result to the callback on the UI thread. Errors reach callers only as
 * UbeeException: I/O failures become NetworkException, server error codes go through the task's
 * error handlers, and anything else becomes InternalErrorException.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.resources.exception.InternalErrorException;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the server requests.
 */
public final class RequestExecutor {

    /**
     * The setting that points every request at another server, e.g. "http://127.0.0.1:8080": a
     * request to https://HOST/PATH goes to that server's /HOST/PATH. Unset, requests go where
     * their URLs say.
     */
    public static final String SERVER_PROPERTY = "in.ubee.server";

    /**
     * Applied to the connect timeout and to the read timeout separately, as 30 000 ms each.
     */
    static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Threads are created as needed and reused when idle. They are daemon threads, so a pending
     * request does not keep the process from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ubee-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    private RequestExecutor() {
    }

    public static <T> T execute(ResponseRequestTask<T> task) throws UbeeException {
        return run(task, DEFAULT_TIMEOUT_SECONDS);
    }

    public static <T> HttpOperation executeAsync(ResponseRequestTask<T> task, ResultCallback<T> callback) {
        return executeAsync(task, callback, null, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Runs the task off the main thread and tells the callback on the main thread, unless the
     * operation was canceled first.
     */
    public static <T> HttpOperation executeAsync(final ResponseRequestTask<T> task, final ResultCallback<T> callback,
                                                 Object tag, final int timeoutSeconds) {
        final HttpOperation operation = new HttpOperation();
        Logger.debug("Request " + (tag == null ? "" : tag) + " queued");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                UbeeException error = null;
                try {
                    // A cancel that lands before the task starts skips the network call entirely.
                    if (!operation.isCanceled()) {
                        // A timeout of zero or less falls back to 30 seconds.
                        result = RequestExecutor.run(task, timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS);
                    }
                } catch (UbeeException e) {
                    error = e;
                }
                final T value = result;
                final UbeeException failure = error;
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel is checked again on the UI thread, since it may have landed while
                        // the request ran; finish is called either way.
                        boolean canceled = operation.isCanceled();
                        operation.finish();
                        // Only one of onFailure and onSuccess is ever called; a canceled operation
                        // calls neither.
                        if (canceled || callback == null) {
                            return;
                        }
                        if (failure != null) {
                            callback.onFailure(failure);
                        } else {
                            callback.onSuccess(value);
                        }
                    }
                });
            }
        });
        return operation;
    }

    /**
     * @return the authenticator that gets the config's OAuth token from its token URL (key and
     * secret) once, and sends it as the bearer of each request
     */
    public static Authenticator<?> getAuthenticator(final Context context, AdsConfig config) {
        return new Authenticator<AdsConfig>(config) {
            @Override
            public void authenticate(HttpRequest request) throws UbeeException {
                // The same AdsConfig object may be passed to many authenticators and requests, so
                // its token is shared among all of them.
                AdsConfig credentials = getCredentials();
                if (!EmptyCheck.isConfigured(credentials)) {
                    throw new UnauthorizedException("Missing key or secret");
                }
                // Locking on the config makes concurrent requests wait for one token request
                // instead of each sending its own.
                synchronized (credentials) {
                    if (credentials.getAuthToken() == null) {
                        // The token request goes through send directly: no cache and no
                        // authenticator. With a null task, an error answer becomes a plain
                        // UbeeException.
                        HttpRequest tokenRequest = new HttpRequest(context, SignedUrl.post(credentials.getTokenUrl()));
                        tokenRequest.addParam("grant_type", "client_credentials");
                        tokenRequest.addParam("client_id", credentials.getKey());
                        tokenRequest.addParam("client_secret", credentials.getSecret());
                        try {
                            JSONObject token = ResponseParsers.JsonParser.parse(send(tokenRequest, null, DEFAULT_TIMEOUT_SECONDS));
                            credentials.setAuthToken(token.getString("access_token"));
                        } catch (UbeeException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new UnauthorizedException("Invalid token answer");
                        }
                    }
                }
                // Added to the request's headers, which send copies onto the connection.
                request.getHeaders().put("Authorization", "Bearer " + credentials.getAuthToken());
            }
        };
    }

    /**
     * Authentication runs after the request is built and before it is sent; any non-Ubee error,
     * including one from buildRequest or parseResponse, is wrapped in InternalErrorException.
     */
    private static <T> T run(ResponseRequestTask<T> task, int timeoutSeconds) throws UbeeException {
        try {
            HttpRequest request = task.buildRequest();
            Authenticator<?> authenticator = task.getAuthenticator();
            if (authenticator != null) {
                authenticator.authenticate(request);
            }
            return task.parseResponse(fetch(request, task, timeoutSeconds));
        } catch (UbeeException e) {
            throw e;
        } catch (Throwable t) {
            throw new InternalErrorException(UbeeException.getFormattedMessage(t), t);
        }
    }

    /**
     * Answers from the cache where the request's cache options allow it; a fetched answer is
     * stored under the options' key.
     */
    private static byte[] fetch(HttpRequest request, ResponseRequestTask<?> task, int timeoutSeconds) throws UbeeException {
        HttpCacheOptions options = request.getCacheOptions();
        // A request without cache options, or without a context, skips the cache. The file is the
        // hex hashCode of the options' key under cacheDir/ubee-http, so a key whose hashCode is
        // 255 is stored as "ff".
        File cached = options == null || request.getContext() == null ? null
                : new File(new File(request.getContext().getCacheDir(), "ubee-http"),
                Integer.toHexString(options.getKey().hashCode()));
        // Only the DEFAULT policy reads from the cache; other policies always go to the network
        // but still store the answer.
        if (cached != null && options.getPolicy() == HttpCacheOptions.Policy.DEFAULT && cached.isFile()) {
            try {
                return read(new FileInputStream(cached));
            } catch (IOException e) {
                // An unreadable entry falls through to the network and is then overwritten.
                Logger.warn("Unreadable cache entry " + cached);
            }
        }
        byte[] data = send(request, task, timeoutSeconds);
        // Failure to write the cache is only logged; the fetched data is still returned.
        if (cached != null) {
            try {
                cached.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(cached);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Logger.warn("Could not cache " + options.getKey());
            }
        }
        return data;
    }

    /**
     * Sends the request. An answer of status 400 or more is a server error: the code of its JSON
     * body {"error": code} goes to the task's error handlers, which throw the matching exception.
     */
    static byte[] send(HttpRequest request, ResponseRequestTask<?> task, int timeoutSeconds) throws UbeeException {
        // withParams runs before the method is chosen because it may set the form body; that body
        // then makes the request a POST below.
        String url = serverUrl(withParams(request));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            // A body forces POST even when the request's method is not POST.
            boolean post = request.getMethod() == SignedUrl.POST || request.getBody() != null;
            connection.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().asMap().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                // A POST with no body still writes an empty body.
                byte[] body = request.getBody() != null ? request.getBody() : new byte[0];
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                InputStream errorStream = connection.getErrorStream();
                String code = null;
                try {
                    // A missing, empty or non-JSON error body leaves code null; optString with a
                    // null fallback also gives null when the "error" key is absent.
                    code = new JSONObject(new String(errorStream == null ? new byte[0] : read(errorStream), UTF_8)).optString("error", null);
                } catch (Exception e) {
                    Logger.debug("No error code in the answer of " + url);
                }
                // With no code, or no task to look up handlers, the status alone is reported, for
                // example "Server error 503".
                if (code == null || task == null) {
                    throw new UbeeException("Server error " + status + (code == null ? "" : ": " + code));
                }
                task.getErrorHandlers().handle(code);
            }
            return read(connection.getInputStream());
        } catch (SocketTimeoutException e) {
            throw new NetworkException("Request timed out: " + request.getUrl(), e);
        } catch (IOException e) {
            throw new NetworkException("Request failed: " + request.getUrl(), e);
        } finally {
            // Always disconnects, on success or failure, so no connection is kept open between
            // requests.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return the request's URL with its parameters; a POST without a body sends them as its form
     * body instead
     */
    private static String withParams(HttpRequest request) {
        // Entries with a null value are skipped; keys and values are URL-encoded as UTF-8, so
        // {"q": "a b", "x": null} gives "q=a+b".
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                if (param.getValue() != null) {
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (query.length() == 0) {
            return request.getUrl();
        }
        // This changes the request itself: it adds the form Content-Type header and sets the
        // encoded parameters as the body.
        if (request.getMethod() == SignedUrl.POST && request.getBody() == null) {
            request.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");
            request.setBody(query.toString().getBytes(UTF_8));
            return request.getUrl();
        }
        return request.getUrl() + (request.getUrl().indexOf('?') < 0 ? "?" : "&") + query;
    }

    /**
     * @return the URL as the setting SERVER_PROPERTY points it
     */
    static String serverUrl(String url) {
        // Read from the system properties on every request, so setting or clearing it applies to
        // the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        // URLs already on the server are kept, so a URL is never prefixed twice.
        if (server == null || server.length() == 0 || url.startsWith(server)) {
            return url;
        }
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : server + "/" + url.substring(scheme + 3);
    }

    /**
     * Reads the stream to its end in 8 KB chunks and always closes it, even when reading fails.
     */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

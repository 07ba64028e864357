// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: a small working replacement. Requests go out
// through java.net.HttpURLConnection (so the JVM proxy settings http.proxyHost/http.proxyPort apply)
// on a background thread; onStart runs first, inside send(); onSuccess/onFailure run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * send and download both hand execute an exchange: send returns the body as a UTF-8 String, while
 * download writes it to a file and returns the File.
 */
public class HttpUtils {

    /**
     * Applied separately to connecting and to reading, so each stage fails after 15 s.
     */
    static final int TIMEOUT_MILLIS = 15000;

    /** Background threads for requests and image loads (daemon, so they never keep the JVM alive). */
    static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "xutils-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        // Query params are added to the URL for every method, POST too; only File parts go in the
        // body.
        execute(withQueryString(url, params), method, callBack, conn -> {
            if (method == HttpMethod.POST) {
                // The body must be written before the response is read, since HttpURLConnection
                // refuses output once the request is sent.
                writeBody(conn, params.getBodyFiles());
            }
            try (InputStream in = responseStream(conn)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        });
    }

    /** Downloads url into the file target (GET). autoResume and autoRename are not supported. */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        execute(url, HttpMethod.GET, callBack, conn -> {
            File file = new File(target);
            // The status is checked before the target is opened, so a non-2xx reply creates no
            // file; an error mid-copy leaves a partial one.
            try (InputStream in = responseStream(conn); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            return file;
        });
    }

    /** What one request does with its open connection, giving the result handed to onSuccess. */
    private interface Exchange<T> {
        T run(HttpURLConnection conn) throws IOException, HttpException;
    }

    /** onStart now; the exchange on a background thread; onSuccess or onFailure on the main thread. */
    private static <T> void execute(String url, HttpMethod method, RequestCallBack<T> callBack, Exchange<T> exchange) {
        Handler main = new Handler(Looper.getMainLooper());
        // Runs on the caller's thread before any network work.
        callBack.onStart();
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = open(url, method);
                T result = exchange.run(conn);
                // Posted callbacks run only when the main looper runs its queue.
                main.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
            } catch (IOException | HttpException e) {
                // Every IOException is wrapped, so onFailure always gets an HttpException, whose
                // message is also its second argument.
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            } finally {
                if (conn != null) {
                    // Runs on success and on failure, after the exchange has read what it needs.
                    conn.disconnect();
                }
            }
        });
    }

    private static String withQueryString(String url, RequestParams params) {
        StringBuilder query = new StringBuilder();
        for (String[] param : params.getQueryStringParams()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param[0], StandardCharsets.UTF_8));
            if (param[1] != null) {
                query.append('=').append(URLEncoder.encode(param[1], StandardCharsets.UTF_8));
            }
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    static HttpURLConnection open(String url, HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        // method.name() becomes the verb; a verb HttpURLConnection rejects makes setRequestMethod
        // throw ProtocolException, which execute reports through onFailure.
        conn.setRequestMethod(method.name());
        return conn;
    }

    /** POST body: multipart/form-data when there are File parts, else an (empty) form body. */
    private static void writeBody(HttpURLConnection conn, Map<String, File> files) throws IOException {
        // Needed before getOutputStream; an empty body is still opened and closed so the POST goes
        // out with no content.
        conn.setDoOutput(true);
        if (files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.getOutputStream().close();
            return;
        }
        // nanoTime makes the boundary differ between requests.
        String boundary = "----xutils-stand-in-" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            // Each part is a boundary line, headers naming the field and file, a blank line, the
            // raw file bytes and a CRLF; the closing boundary ends with --.
            for (Map.Entry<String, File> part : files.entrySet()) {
                String head = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + part.getValue().getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                Files.copy(part.getValue().toPath(), out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The response body; any status outside 2xx is a failure. */
    private static InputStream responseStream(HttpURLConnection conn) throws IOException, HttpException {
        // Sends the request if it has not gone yet and waits for the status line.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            // A 404 with reason Not Found fails as "404 Not Found"; the error body is not read.
            throw new HttpException(code + " " + conn.getResponseMessage());
        }
        return conn.getInputStream();
    }
}

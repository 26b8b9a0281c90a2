/*
 * Runs GET and POST requests that answer in JSON and hands each answer to a JSONResponse. get and
 * post route to execute, which builds one task. With cache on, the task first replays a stored
 * answer flagged fromCache, then fetches over HttpURLConnection, parses the body, stores it when
 * code is 0 and delivers the live answer. The task runs on the calling thread only for a sync call
 * made off the main looper; otherwise it runs on a four-thread pool. Every callback goes through
 * deliver, which posts it to RT's handler, so a cached request can call back twice.
 */
package org.lorralix.http;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：GET参数放在url后面，POST参数以表单提交；返回 {code, msg, data}
 *
 */
public class HttpUtil {

    static final String TAG = "HttpUtil";
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    static final int TIMEOUT = 15000;
    /** 网络错误 */
    static final int CODE_NET_ERROR = -2;

    /**
     * At most four requests run at once and the rest wait in the pool's queue. Daemon threads do
     * not keep the process alive.
     */
    static final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * No cache and never sync, so the request always goes to the pool.
     */
    public static void get(String url, HttpParam param, JSONResponse cb) {
        get(url, param, cb, false, false);
    }

    public static void post(String url, HttpParam param, JSONResponse cb) {
        post(url, param, cb, false, false);
    }

    /**
     * @param cache 先用本地缓存回调一次(fromCache为true)，再请求网络回调一次
     * @param sync 在非主线程调用时就在当前线程请求，否则放到线程池
     */
    public static void get(String url, HttpParam param, JSONResponse cb, boolean cache, boolean sync) {
        execute("GET", url, param, cb, cache, sync);
    }

    public static void post(String url, HttpParam param, JSONResponse cb, boolean cache, boolean sync) {
        execute("POST", url, param, cb, cache, sync);
    }

    static void execute(final String method, final String url, final HttpParam param,
            final JSONResponse cb, final boolean cache, boolean sync) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The query that is sent keeps the auth keys, but the cache key below leaves them
                // out. Params a=1 and UD=x are sent as a=1&UD=x but cached under "GET url?a=1", so
                // requests that differ only in their auth values share one file.
                String query = param == null ? "" : param.encode(false);
                File cacheFile = cache ? getCacheFile(method + " " + url + "?"
                        + (param == null ? "" : param.encode(true))) : null;
                // A missing or unparsable cache file is skipped without any callback.
                if (cacheFile != null && cacheFile.exists()) {
                    JSONObject saved = parse(readFile(cacheFile));
                    if (saved != null) {
                        deliver(cb, saved, saved.optInt("code", -1), saved.optString("msg", ""), true);
                    }
                }
                String body;
                try {
                    body = fetch(method, url, query);
                } catch (IOException e) {
                    DLOG.warn(TAG, method + " " + url + " failed: " + e);
                    // A connection failure ends the task with CODE_NET_ERROR and a null json, and
                    // nothing is cached.
                    deliver(cb, null, CODE_NET_ERROR, "网络连接失败", false);
                    return;
                }
                JSONObject json = parse(body);
                if (json == null) {
                    DLOG.warn(TAG, method + " " + url + " answered no JSON");
                    // A body that is not JSON is reported with the same code as a connection
                    // failure.
                    deliver(cb, null, CODE_NET_ERROR, "数据解析失败", false);
                    return;
                }
                // An answer without a code counts as -1, so it is not cached.
                int code = json.optInt("code", -1);
                // Only good answers are kept, so a cached copy never replays an error.
                if (cacheFile != null && code == 0 && !FileUtils.writeFile(cacheFile.getPath(), body, false)) {
                    DLOG.warn(TAG, "cache write failed: " + cacheFile);
                }
                deliver(cb, json, code, json.optString("msg", ""), false);
            }
        };
        // On the main thread sync is ignored, so the network work never runs there.
        if (sync && Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            pool.execute(task);
        }
    }

    static String fetch(String method, String url, String query) throws IOException {
        boolean post = "POST".equals(method);
        // A GET url that already holds a query gets the params after &, and any other url gets
        // them after ?. For example, /list?x=1 with a=2 becomes /list?x=1&a=2.
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        DLOG.log(TAG, method + " " + url + (post ? " " + query : ""));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (post) {
                byte[] data = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the UTF-8 byte count rather than the character count, so non-ASCII
                // values still match it.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            // From status 400 up the error stream is read, so an error body that holds JSON still
            // gets parsed. When there is no stream, the failure becomes an IOException.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            return new String(readAll(in), "UTF-8");
        } finally {
            // Runs on every path, including thrown errors.
            conn.disconnect();
        }
    }

    static JSONObject parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    static void deliver(final JSONResponse cb, final JSONObject json, final int code,
            final String msg, final boolean fromCache) {
        if (cb == null) {
            return;
        }
        // onResponse runs on RT's handler, never on the worker thread that made the request.
        RT.getHandler().post(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(json, code, msg, fromCache);
            }
        });
    }

    static File getCacheFile(String key) {
        // Without a cache path, or when MD5 fails, the null result turns caching off for that
        // request.
        if (RT.cachePath == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder name = new StringBuilder("http_");
            for (byte b : md.digest(key.getBytes("UTF-8"))) {
                // Masking with 0xff keeps a negative byte to two hex digits, so -1 becomes ff.
                // Names are therefore http_ followed by 32 hex characters.
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(RT.cachePath, name.toString());
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            // The stream is closed whether reading ends normally or fails.
            in.close();
        }
    }

    static String readFile(File f) {
        try {
            return new String(readAll(new FileInputStream(f)), "UTF-8");
        } catch (IOException e) {
            // A read failure yields null, which parse also turns into null, so the cached answer
            // is skipped.
            return null;
        }
    }
}

/*
 * Stand-in for the app's backend, which can't be had here: the JSON API under user/, article/,
 * comment/, topic/, community/, index/, ... (envelope {"code", "msg", "data"}), the web pages the
 * app opens (article/detail/{id}, userargeement, guideline, ...), the Qiniu upload and storage
 * host (form upload POSTed to "/", files served back under qn/, bucket listing) and the SMS
 * gateway (verification codes are written to System.out). It listens on 127.0.0.1, keeps its data
 * in memory and is seeded at start from seed.json beside it; images come from files/ beside it.
 * Written from the app's callers; the data and its handling are this stand-in's own.
 */
package com.zenrafen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class StandInServer implements HttpHandler {

    private static StandInServer instance;

    final File dir;
    private final Api api;
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    /**
     * The server of this class loader, started on a free port on first use.
     */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer(findDir(), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    StandInServer(File dir, int port) throws IOException {
        this.dir = dir;
        this.port = port;
        api = new Api(this);
        open();
        reset();
        http.start();
        log("listening at " + baseUrl());
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Reloads seed.json and forgets uploads, codes and tokens issued since: every test starts alike. */
    public synchronized void reset() {
        try {
            String seed = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
            api.load(seed);
        } catch (Exception e) {
            throw new IllegalStateException("bad seed", e);
        }
    }

    /** Closes the port (requests then fail as when the network is down). */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            log("stopped " + baseUrl());
        }
    }

    /** Opens the same port again, keeping the data. */
    public synchronized void restart() {
        stop();
        try {
            open();
            http.start();
            log("listening again at " + baseUrl());
        } catch (IOException e) {
            throw new IllegalStateException("restart on port " + port + " failed", e);
        }
    }

    /** The live store: collections of JSON objects named as in seed.json. Change it between requests. */
    public JSONObject store() {
        return api.db;
    }

    /** A stored object by its id, e.g. find("articles", "articleId", "2001"), or null. */
    public synchronized JSONObject find(String collection, String idKey, String id) {
        return api.find(collection, idKey, id);
    }

    /** The last verification code sent to the phone, or null. */
    public synchronized String lastVcode(String phone) {
        return api.lastVcode.get(phone);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(findDir(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        synchronized (StandInServer.class) {
            instance = s;
        }
        System.out.println("StandInServer listening at " + s.baseUrl());
    }

    private void open() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this);
    }

    static File findDir() {
        String d = System.getProperty("standin.dir");
        if (d != null) {
            return new File(d);
        }
        File f = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (int i = 0; i < 4 && f != null; i++, f = f.getParentFile()) {
            if (new File(f, "stubs/server/seed.json").exists()) {
                return new File(f, "stubs/server");
            }
        }
        return new File("stubs/server");
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        long t0 = System.currentTimeMillis();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        String note = "";
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = parseForm(query);
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else if ("POST".equals(method)) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Api.Answer a;
            if (path.startsWith("files/") || path.equals("def_avatar.png")) {
                a = staticFile(path.startsWith("files/") ? path.substring(6) : path);
            } else {
                synchronized (this) {
                    a = api.handle(method, path, params, files);
                }
            }
            status = a.status;
            note = a.note;
            ex.getResponseHeaders().set("Content-Type", a.type);
            ex.getResponseHeaders().set("X-Reqid", "standin-" + t0);
            ex.sendResponseHeaders(status, a.body.length == 0 ? -1 : a.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(a.body);
            out.close();
        } catch (Exception e) {
            status = ex.getResponseCode() < 0 ? 500 : ex.getResponseCode();
            note = e.toString();
            if (ex.getResponseCode() < 0) { // nothing sent yet
                e.printStackTrace();
                byte[] b = Api.envelope(500, e.toString(), null).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            }
        } finally {
            ex.close();
            log(method + " /" + path + (query == null ? "" : "?" + shorten(query)) + " -> " + status + " " + note
                    + " (" + (System.currentTimeMillis() - t0) + " ms)");
        }
    }

    Api.Answer staticFile(String name) throws IOException {
        File f = new File(new File(dir, "files"), name);
        if (!name.matches("[\\w.-]+") || !f.isFile()) {
            return Api.Answer.json(404, Api.envelope(404, "no such file", null), "code=404");
        }
        return new Api.Answer(200, mime(name), Files.readAllBytes(f.toPath()), "file");
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
    }

    static String shorten(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** multipart/form-data: text parts into params, parts with a file name or a type into files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = headerParam(head, "name");
            if (name != null) {
                if (headerParam(head, "filename") != null || head.toLowerCase().contains("content-type:")) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String headerParam(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

// Stand-in for the app's backend API server: a small HTTP server (com.sun.net.httpserver) that
// answers POST /api/<Endpoint> from seed.json and in-memory state, serves placeholder operator
// images at GET /img/<name>.png and re-seeds on POST /reset. Not the real server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public final class Backend {

    public static final int PORT = 18089;
    public static final String STARTED = "backend.started";
    private static final Object LOCK = new Object();
    private static volatile int port = PORT;
    private static volatile boolean verbose;
    /** How many of the next API requests answer 503, as a backend that is down would (set by POST /outage?requests=N). */
    private static int outage;
    private static Api api;

    private Backend() {
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, false);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/api/<Endpoint> (seed " + seedPath() + ")");
    }

    /** Starts the server on 127.0.0.1:18089 in daemon threads unless this JVM already runs it. */
    public static synchronized void startOnce() {
        if (System.getProperty(STARTED) != null) return;
        final CountDownLatch ready = new CountDownLatch(1);
        final Throwable[] error = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                start(PORT, true);
            } catch (Throwable e) {
                error[0] = e;
            } finally {
                ready.countDown();
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (error[0] instanceof BindException && listening(PORT)) {
            System.err.println("backend: port " + PORT + " is already served by another process; using it.");
            System.setProperty(STARTED, "external");
        } else if (error[0] != null) {
            throw new IllegalStateException("backend failed to start", error[0]);
        }
    }

    /** Re-seeds all state from seed.json (also reachable as POST /reset). */
    public static void reset() throws Exception {
        Api fresh = new Api(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath())), StandardCharsets.UTF_8)),
                "http://127.0.0.1:" + port + "/img/");
        synchronized (LOCK) {
            api = fresh;
            outage = 0;
        }
    }

    private static void start(int p, boolean daemon) throws Exception {
        port = p;
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 50);
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(daemon);
            return t;
        }));
        server.start();
        System.setProperty(STARTED, String.valueOf(p));
    }

    private static String seedPath() {
        return System.getProperty("backend.seed", "stubs/backend/seed.json");
    }

    private static boolean listening(int p) {
        try (Socket s = new Socket("127.0.0.1", p)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5).hashCode()));
                return;
            }
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(readAll(in), StandardCharsets.UTF_8);
            }
            if (path.equals("/reset")) {
                reset();
                json(ex, 200, Api.wrap(Api.ok("State re-seeded from " + seedPath() + ".")).toString());
                return;
            }
            if (path.equals("/outage")) {
                synchronized (LOCK) {
                    outage = Integer.parseInt(ex.getRequestURI().getQuery().replace("requests=", ""));
                }
                json(ex, 200, Api.wrap(Api.ok("The next " + outage + " requests answer 503.")).toString());
                return;
            }
            String ep = path.substring(path.lastIndexOf('/') + 1);
            if (!"POST".equals(ex.getRequestMethod())) {
                json(ex, 405, Api.wrap(Api.fail("Use POST for " + ep + ".")).toString());
                return;
            }
            JSONObject multi;
            try {
                multi = new JSONObject(body).getJSONObject("Multi");
            } catch (Exception e) {
                json(ex, 200, Api.wrap(Api.fail("The body must be {\"Multi\":{...}}.")).toString());
                return;
            }
            Object out;
            synchronized (LOCK) {
                if (outage > 0) {
                    outage--;
                    json(ex, 503, Api.wrap(Api.fail("Service unavailable.")).toString());
                    return;
                }
                out = api.handle(ep, multi, ex.getRequestHeaders().getFirst("Authentication"));
            }
            if (verbose) System.out.println(ep + " " + multi + " -> " + out);
            if (out == null) json(ex, 404, Api.wrap(Api.fail("Unknown endpoint " + ep + ".")).toString());
            else json(ex, 200, out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, Api.wrap(Api.fail("Server error: " + e)).toString());
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 48x48 solid-colour PNG; the colour is picked from the seed value. */
    static byte[] png(int seed) throws IOException {
        int[] palette = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B};
        int rgb = palette[(seed & 0x7fffffff) % palette.length], size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

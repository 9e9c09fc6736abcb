/*
 * A small working replacement for the servers the app talks to and that can't be had here: the SDK's own
 * server, the game's login and sdk servers and the statistics servers. One HTTP server on 127.0.0.1:80 and
 * one HTTPS server on 127.0.0.1:443 (keystore from -Dtest.keystore, PKCS12, password "changeit") answer for
 * all host names of stubs/hosts, dispatching by the Host header; the SDK's accounts and the game's login
 * answer over HTTPS only. Data: stubs/data (-Dstub.data); e-mails
 * go to target/stub-outbox.txt (-Dstub.outbox). Tests call start(); main() runs it by hand.
 */
package com.lanrenia.stubserver;

import com.lanrenia.stubserver.Http.Req;
import com.lanrenia.stubserver.Http.Res;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    static final String SDK_HOST = "api.acehand-sdk.example";

    private static StubServers instance;

    private final Store store;
    private final SdkApi sdk;
    private final GameApi game;
    private final StatsApi stats;

    /** Starts the servers once per JVM and returns them; later calls return the same instance. */
    public static synchronized StubServers start() {
        if (instance == null) {
            try {
                instance = new StubServers();
            } catch (Exception e) {
                throw new IllegalStateException("stub servers failed to start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub servers running on ports 80 and 443; Ctrl-C stops them");
        Thread.currentThread().join();
    }

    private StubServers() throws Exception {
        Path dataDir = Paths.get(System.getProperty("stub.data", "stubs/data"));
        store = new Store(dataDir, Paths.get(System.getProperty("stub.outbox", "target/stub-outbox.txt")));
        sdk = new SdkApi(store, dataDir);
        game = new GameApi(store, dataDir);
        stats = new StatsApi(store);

        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("test.keystore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(pool);

        http.start();
        https.start();
    }

    private void handle(HttpExchange ex) {
        try {
            Req req = new Req(ex);
            Res res;
            if (!(ex instanceof HttpsExchange) && !req.path.startsWith("/sdk/files/")
                    && (req.host.equals(SDK_HOST) || req.host.equals(GameApi.LOGIN_HOST))) {
                // Accounts and logins are answered over TLS only.
                res = new Res(403, "text/plain; charset=utf-8", "TLS only".getBytes(StandardCharsets.UTF_8));
            } else {
                switch (req.host) {
                    case SDK_HOST:
                        res = req.path.startsWith("/sdk/") ? sdk.handle(req) : Res.notFound();
                        break;
                    case GameApi.LOGIN_HOST:
                    case GameApi.SDK_HOST:
                        res = game.handle(req);
                        break;
                    case StatsApi.TG_HOST:
                    case StatsApi.OCEAN_HOST:
                        res = stats.handle(req);
                        break;
                    default:
                        res = Res.notFound();
                }
            }
            System.err.println("[stub-server] " + req.method + " " + req.host + req.path + " -> " + res.status);
            ex.getResponseHeaders().set("Content-Type", res.type);
            res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.chunked ? 0 : res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The last e-mail code mailed to this address (any type), or null. */
    public String lastCodeFor(String email) {
        return store.lastCodeFor(email);
    }

    /** Makes this the newest SDK app version of channel ("*" = every channel without its own). */
    public void publishVersion(String channel, int versionCode, String versionName, byte[] apk) {
        store.publishVersion(channel, versionCode, versionName, apk);
    }

    /** false: /files/main.obb answers 404 (the OBB download fails). */
    public void setObbAvailable(boolean available) {
        game.setObbAvailable(available);
    }

    /** Every statistics report received: "host", "path" and the form fields. */
    public List<Map<String, String>> reports() {
        return store.reports();
    }

    /** Every accepted defaultsid call: "appId", "opId", "server_id", "uid". */
    public List<Map<String, String>> enterZones() {
        return store.enterZones();
    }

    /** Every order created: "orderId", the createOrder fields, "verified" ("true"/"false"). */
    public List<Map<String, String>> orders() {
        return store.orders();
    }
}

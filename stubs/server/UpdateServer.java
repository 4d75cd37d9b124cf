package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the app's hot-update server, which can't be had here (JDK only, on loopback).
 * Run: java stubs/server/UpdateServer.java PORT DIR
 * DIR holds bundle zips named VERSION.zip and bsdiff patches named FROM-TO.diff. A GET carrying
 * js_version answers {"update":0} when that is the newest version held; otherwise an incremental
 * update (type 1) when the patch from js_version to the newest exists, else a full one (type 2).
 * Files are served under /files/. Answers carry a "sign" header made with a key pair of its own:
 * no private key for the app's public key exists here, so the app refuses them.
 */
public class UpdateServer {
    private static final KeyPair KEYS = newKeyPair();

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HttpServer start(int port, final File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String base = "http://127.0.0.1:" + port;
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0]);
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String jsVersion = query(exchange.getRequestURI().getRawQuery(), "js_version");
                String newest = newest(dir);
                Map<String, Object> answer = new TreeMap<>();
                if (jsVersion == null || newest == null) {
                    answer.put("code", 400);
                    answer.put("msg", "缺少js_version或没有版本");
                } else if (jsVersion.equals(newest)) {
                    answer.put("update", 0);
                } else {
                    String patch = jsVersion + "-" + newest + ".diff";
                    boolean incremental = new File(dir, patch).isFile();
                    answer.put("update", 1);
                    answer.put("type", incremental ? 1 : 2);
                    answer.put("version", newest);
                    answer.put("patch_url", base + "/files/" + (incremental ? patch : newest + ".zip"));
                    answer.put("md5", md5(Files.readAllBytes(new File(dir, newest + ".zip").toPath())));
                    answer.put("network_type", 0);
                    answer.put("download_type", 0);
                    answer.put("reload_type", "0");
                    answer.put("message", "发现新版本 " + newest);
                }
                StringBuilder json = new StringBuilder();
                StringBuilder sorted = new StringBuilder();
                for (Map.Entry<String, Object> entry : answer.entrySet()) {
                    Object value = entry.getValue();
                    json.append(json.length() == 0 ? "{" : ",").append('"').append(entry.getKey()).append("\":")
                            .append(value instanceof String ? "\"" + value + "\"" : value);
                    sorted.append(entry.getKey()).append(value);
                }
                exchange.getResponseHeaders().set("sign", sign(md5(sorted.toString().getBytes("UTF-8"))));
                send(exchange, 200, json.append('}').toString().getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    /** The newest VERSION of the VERSION.zip files, by dotted numbers. */
    static String newest(File dir) {
        String newest = null;
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.endsWith(".zip")) {
                String version = name.substring(0, name.length() - 4);
                if (newest == null || compare(version, newest) > 0) {
                    newest = version;
                }
            }
        }
        return newest;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? Long.parseLong(x[i]) : 0) - (i < y.length ? Long.parseLong(y[i]) : 0);
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    static String query(String rawQuery, String key) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /**
     * Signs as the app's server does (SHA1withRSA over the MD5 of the answer's sorted keys and
     * values, Base64), with a key pair of its own made at start.
     */
    static String sign(String content) throws IOException {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(content.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static String md5(byte[] bytes) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update server on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}

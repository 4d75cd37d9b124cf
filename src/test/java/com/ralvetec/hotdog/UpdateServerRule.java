/*
 * A JUnit rule that runs the stub update server around each test: before creates a temporary
 * folder, finds a free loopback port, starts UpdateServer on that port over the folder and records
 * the check URL, and after stops the server and deletes the folder. Tests fill the folder with
 * put, building bundle archives with zip, and point the app at url. They can also add a /fixed
 * endpoint that returns a chosen body. put, fixed and url depend on before having run first.
 */
package com.ralvetec.hotdog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.UpdateServer;

/** The update server's replacement on a free loopback port, serving a folder of the test's. */
public class UpdateServerRule extends ExternalResource {
    /**
     * The folder is created and deleted by this rule's before and after, not registered as a rule
     * of its own.
     */
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Synchronized because the /fixed handler adds to it on the server's threads while the test
     * thread reads it.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    public String url;

    @Override
    protected void before() throws Throwable {
        folder.create();
        int port;
        // Port 0 lets the system pick a free loopback port. The socket is closed right away so
        // UpdateServer.start can bind that same port.
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        socket.close();
        server = UpdateServer.start(port, folder.getRoot());
        // UpdateServer answers version checks on its "/" context, which receives every path
        // outside /files/, so /check reaches that handler.
        url = "http://127.0.0.1:" + port + "/check";
    }

    @Override
    protected void after() {
        server.stop(0);
        folder.delete();
    }

    /** Answers body at /fixed, for server answers the replacement doesn't give (rollback, errors). */
    public String fixed(final String body) {
        // HttpServer rejects a second context on the same path, so fixed can be called only once
        // per server, which means once per test.
        server.createContext("/fixed", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.add(exchange.getRequestURI().toString());
                // A fixed text instead of a signature made by UpdateServer.sign.
                exchange.getResponseHeaders().set("sign", "unchecked");
                UpdateServer.send(exchange, 200, body.getBytes("UTF-8"));
            }
        });
        return url.replace("/check", "/fixed");
    }

    /**
     * Files go straight into the served folder, where UpdateServer reads names such as VERSION.zip
     * and FROM-TO.diff. An existing file of the same name is overwritten.
     */
    public File put(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The archive has a single entry, index.android.bundle, holding the text as UTF-8. Closing the
     * stream writes the zip's central directory, so the bytes returned form a complete archive.
     */
    public static byte[] zip(String bundleText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("index.android.bundle"));
        zip.write(bundleText.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }
}

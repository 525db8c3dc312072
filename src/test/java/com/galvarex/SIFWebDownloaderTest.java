/*
 * A single Robolectric test that serves "level data" from a local JDK HttpServer and checks
 * SIFWebDownloader's engine calls: connection success and the body for downloader 3, and only an
 * error for downloader 4, whose path the server answers with 404.
 */
package com.galvarex;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;

import engine.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class SIFWebDownloaderTest {
    @Test
    public void downloadReportsBytesOrError() throws Exception {
        App.start();
        // Port 0 lets the system choose a free port, which is read back to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "level data".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            new SIFWebDownloader(3).Download(base + "/data");
            assertNotNull(EngineLog.await("OnDownloadComplete", 5000));
            new SIFWebDownloader(4).Download(base + "/missing");
            assertNotNull(EngineLog.await("OnDownloadError", 5000));
        } finally {
            // Stopped in finally so that a failed assertion still shuts the server down.
            server.stop(0);
        }
        // The exact list also proves that the failed download reports no OnConnectionSuccess, and
        // it fixes the order of the calls across both downloads.
        assertEquals(Arrays.asList("OnConnectionSuccess(3)", "OnDownloadComplete(3, level data)",
                "OnDownloadError(4)"), EngineLog.calls());
    }
}

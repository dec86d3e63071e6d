/*
 * Starts a local HTTP origin that serves a fixed HLS playlist and opens a
 * PanelSegmentBuffer.Session on it. The playlist is then fetched through the session's own URL, as
 * a player would fetch it. The expected body shows the rewrite. The key line, whose URI has a
 * non-HTTP scheme, comes back unchanged. The init map and the segment are replaced by session.url
 * of their absolute URLs.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

/** The buffer that panel HLS channels play through: the manifest it hands the player. */
public class PanelSegmentBufferTest {

    @Test
    public void keyOfAnotherSchemeIsPassedOnAndMediaGoesThroughTheBuffer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", exchange -> {
            byte[] body = ("#EXTM3U\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"skd://key-1\"\n"
                    + "#EXT-X-MAP:URI=\"init.mp4\"\n#EXTINF:6,\nseg1.ts\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        origin.start();
        String base = "http://127.0.0.1:" + origin.getAddress().getPort() + "/live/";
        PanelSegmentBuffer.Session session = new PanelSegmentBuffer.Session(base + "index.m3u8", () -> true);
        try {
            HttpURLConnection player = (HttpURLConnection) new URL(session.url(base + "index.m3u8")).openConnection();
            assertEquals(200, player.getResponseCode());
            assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"skd://key-1\"\n"
                    + "#EXT-X-MAP:URI=\"" + session.url(base + "init.mp4") + "\"\n#EXTINF:6,\n"
                    + session.url(base + "seg1.ts") + "\n", new String(player.getInputStream().readAllBytes(), "UTF-8"));
        } finally {
            // Both stop in the finally block, so the session and the origin end even when an
            // assertion fails.
            session.close();
            origin.stop(0);
        }
    }
}

/*
 * Checks the download lifecycle across a restart with a local HTTP file server: rows are written
 * to the repository, DownloadManager.resetActiveTasks turns interrupted ones back to NONE while
 * finished ones keep FINISH, then toTasks and startAllTasks fetch the reset one again. The order
 * is required, since reset must run before the tasks are built and started. The file server is
 * stopped in finally so a failure leaves no port open.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.download.DownloadManager;
import app.download.DownloadTask;

import com.lzy.okgo.model.Progress;
import com.sun.net.httpserver.HttpServer;

import app.download.DownloadRepository;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Downloads kept in SQLite: interrupted ones reset at start, then resumed; finished ones left. */
public class DownloadTest extends AppTest {

    /**
     * The file goes under the scoped downloads root, named after the tag, so each tag gets its own
     * file.
     */
    private static Progress download(String tag, String url, int status) {
        Progress progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.filePath = new File(ScopedStorage.downloadsRoot(), tag + ".mp4").getPath();
        progress.status = status;
        return progress;
    }

    private static Progress stored(String tag) {
        // Reads the repository afresh on every call, so polling sees status changes; a missing tag
        // fails with the tag as message.
        for (Progress progress : DownloadRepository.getInstance().getAll()) if (progress.tag.equals(tag)) return progress;
        throw new AssertionError(tag);
    }

    @Test
    public void interruptedDownloadsResetAndFinish() throws Exception {
        byte[] video = new byte[50000];
        // The cast wraps each index into a byte, e.g. 256 gives 0 and 300 gives 44, so a misplaced
        // or truncated chunk shows in the comparison.
        for (int i = 0; i < video.length; i++) video[i] = (byte) i;
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/v.mp4";
            // One row stored as cut off mid-download and one as finished, both for the same
            // address.
            DownloadRepository.getInstance().updateAll(Arrays.asList(
                    download("cut", url, Progress.LOADING), download("done", url, Progress.FINISH)));

            DownloadManager.resetActiveTasks();
            assertEquals(Progress.NONE, stored("cut").status);
            assertEquals(Progress.FINISH, stored("done").status);

            // Tasks are built from the rows as stored after the reset, so only the NONE row has
            // anything left to fetch.
            DownloadManager.toTasks(DownloadRepository.getInstance().getAll());
            DownloadManager.getInstance().startAllTasks();
            waitFor(() -> stored("cut").status == Progress.FINISH);
            DownloadTask cut = DownloadManager.getInstance().getTask("cut");
            assertArrayEquals(video, Files.readAllBytes(new File(cut.progress.filePath).toPath()));
            // The stored size must equal the full 50000 bytes served.
            assertEquals(video.length, stored("cut").currentSize);
            assertTrue("a finished download is not fetched again",
                    !new File(DownloadManager.getInstance().getTask("done").progress.filePath).exists());

            DownloadManager.getInstance().pauseAll();
            // Pausing after completion leaves a finished download marked finished.
            assertEquals(Progress.FINISH, cut.progress.status);
        } finally {
            files.stop(0);
        }
    }
}

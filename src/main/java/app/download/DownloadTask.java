/*
 * Runs one download on a shared pool of two daemon threads and writes its state to
 * DownloadRepository at each change. start marks it waiting and queues download. pause sets a
 * volatile flag that the copy loop checks before each read, so the worker stops after its current
 * buffer and the partial file is kept. download asks for the remaining bytes with a Range header
 * and appends only when the server answers 206; any other answer rewrites the file from zero.
 */
package app.download;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One download: copies progress.url to progress.filePath on a worker, resuming from the bytes
 * already there, and keeps its state in the repository.
 */
public class DownloadTask {
    /**
     * At most two downloads copy at once and the rest wait in the queue; daemon threads don't keep
     * the process alive.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });

    public final Progress progress;
    /** Set by pause(); a paused task is left alone by startAllTasks. */
    public volatile boolean paused;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public void start() {
        paused = false;
        progress.status = Progress.WAITING;
        save();
        workers.execute(this::download);
    }

    public void pause() {
        paused = true;
        progress.status = Progress.PAUSE;
        save();
    }

    private void download() {
        // A pause between start and the worker picking the task up skips it entirely, so the
        // status stays PAUSE.
        if (paused) return;
        File file = new File(progress.filePath);
        long have = file.isFile() ? file.length() : 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(progress.url).openConnection();
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) have = 0;
            // With 1,000 bytes on disk and a 206 reply of length 4,000, total is 5,000 and current
            // starts at 1,000.
            progress.totalSize = have + connection.getContentLengthLong();
            progress.currentSize = have;
            progress.status = Progress.LOADING;
            save();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, resumed)) {
                byte[] buffer = new byte[8192];
                for (int n; !paused && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                }
            } finally {
                connection.disconnect();
            }
            // A paused run keeps the PAUSE status set by pause(); an exception anywhere above sets
            // ERROR instead.
            if (!paused) progress.status = Progress.FINISH;
        } catch (Exception e) {
            progress.status = Progress.ERROR;
        }
        save();
    }

    private void save() {
        DownloadRepository.getInstance().updateAll(Collections.singletonList(progress));
    }
}

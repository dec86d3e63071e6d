package app.download;

/** Settings of the download manager; this build keeps the defaults of its tasks. */
public class DownloadConfig {
}

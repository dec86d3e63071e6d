package com.lzy.okgo.model;

import java.io.Serializable;

/**
 * Stand-in for okgo's download progress bean (okgo is not served by Maven Central): the state
 * of one download, by tag.
 */
public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String filePath;
    public long totalSize;
    public long currentSize;
    public int status;
    public Serializable extra1;
}

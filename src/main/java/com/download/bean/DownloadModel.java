package com.download.bean;

import java.io.Serializable;

/** The extra data of a download task; its time stamp orders the task list. */
public class DownloadModel implements Serializable {
    private long timeStamp;

    public DownloadModel(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

package com.request.result;

import java.io.Serializable;

/** One playable address of a live channel. */
public class LiveAddress implements Serializable {
    private String playCode;
    private String AVFormat;
    private String cdnType;
    private String quality;
    private String tag;
    private String license;

    public LiveAddress() {
    }
}

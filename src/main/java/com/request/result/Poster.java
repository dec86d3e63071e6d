package com.request.result;

import java.io.Serializable;

/** One image of a channel or programme: its name, kind, URL and pixel size ("360*540"). */
public class Poster implements Serializable {
    private String name;
    private String fileType;
    private String fileUrl;
    private String size;

    public Poster() {
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}

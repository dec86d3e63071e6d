package com.module.bean;

import java.io.Serializable;

/** One row of the watch history: the album watched and its play link. */
public class HistoryRecord implements Serializable {
    private final Album album;
    private final Link link;

    public HistoryRecord(Album album, Link link) {
        this.album = album;
        this.link = link;
    }

    public Album getAlbum() {
        return album;
    }
}

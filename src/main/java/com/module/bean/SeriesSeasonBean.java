package com.module.bean;

import java.io.Serializable;

/** A display name split into the series title and its season label. */
public class SeriesSeasonBean implements Serializable {
    private String name;
    private String season;

    public SeriesSeasonBean() {
    }

    public SeriesSeasonBean(String name, String season) {
        this.name = name;
        this.season = season;
    }

    public String getName() {
        return name;
    }

    public String getSeason() {
        return season;
    }
}

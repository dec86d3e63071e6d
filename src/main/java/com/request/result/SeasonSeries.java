package com.request.result;

import java.io.Serializable;

/** One season of the same series (AssetData.sameSeasonSeriesList). */
public class SeasonSeries implements Serializable {
    private String contentId;
    private int seasonNumber;

    public SeasonSeries() {
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }
}

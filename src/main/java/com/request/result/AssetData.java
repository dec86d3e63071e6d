/*
 * PanelBridge.fill builds this bean by matching each JSON key to a field of exactly the same name,
 * so field names are the reply's keys and renaming one silently drops its value. Numbers and text
 * convert both ways: score 8 or "8.5" becomes a double, and non-numeric text becomes 0. The list
 * fields become ArrayLists of Poster, SimpleProgram or SeasonSeries beans, filled the same way.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** A programme's detail: AssetList's keys plus its episodes, seasons and detail texts. */
public class AssetData implements Serializable {
    private String contentId;
    private String name;
    private String alias;
    private String columnAlias;
    private String type;
    private String contentType;
    private String programType;
    private String restricted;
    private String specialFlag;
    private String url;
    private String description;
    /**
     * viewPoint and viewpoint differ only in case; fill matches names exactly, so each key fills
     * only its own field.
     */
    private String viewPoint;
    private String viewpoint;
    private String tags;
    private String director;
    private String actorDisplay;
    private String duration;
    private String remark;
    private String mShowName;
    private String mIconPosterUrl;
    private int updateCount;
    private int volumnCount;
    private int moreSubtitle;
    private double score;
    private List<Poster> posterList;
    private List<Poster> columnPosterList;
    private String awardsUrl;
    private String contentTagUrl;
    private String descriptionCompt;
    private String keyWords;
    private String loveCount;
    private String hasFavorite;
    private String hasSubscribe;
    private String hasTrailer;
    private String hasTidbits;
    private String hasPositive;
    private String language;
    private String originalCountry;
    private String releaseTime;
    private String contentTag;
    /**
     * Stays null when the reply lacks the key; an empty array gives an empty list.
     */
    private List<SimpleProgram> simpleProgramList;
    private List<SeasonSeries> sameSeasonSeriesList;

    public AssetData() {
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public double getScore() {
        return score;
    }

    public String getLanguage() {
        return language;
    }

    public String getOriginalCountry() {
        return originalCountry;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public List<SimpleProgram> getSimpleProgramList() {
        return simpleProgramList;
    }
}

/*
 * Besides its getters, PanelBridge reads this bean reflectively: capture and findOverride key on
 * contentId, and poster tries mIconPosterUrl, then each Poster's fileUrl, and takes the first http
 * URL.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** A programme as listed in a column, a search result or a similar-titles row. */
public class AssetList implements Serializable {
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
    private String viewPoint;
    private String viewpoint;
    private String tags;
    private String director;
    private String actorDisplay;
    private String duration;
    private String remark;
    private String mShowName;
    private String mIconPosterUrl;
    /**
     * fill turns "12" or 12.0 into 12, and non-numeric text into 0.
     */
    private int updateCount;
    private int volumnCount;
    private int moreSubtitle;
    /**
     * Unlike AssetData's double, this is a float; convert narrows with floatValue, so values with
     * many decimals lose precision.
     */
    private float score;
    private List<Poster> posterList;
    private List<Poster> columnPosterList;

    /**
     * Needed by PanelBridge.fill, which creates the bean before setting its fields.
     */
    public AssetList() {
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getType() {
        return type;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMShowName() {
        return mShowName;
    }

    public String getMIconPosterUrl() {
        return mIconPosterUrl;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public int getVolumnCount() {
        return volumnCount;
    }

    public int getMoreSubtitle() {
        return moreSubtitle;
    }

    public float getScore() {
        return score;
    }

    public List<Poster> getPosterList() {
        return posterList;
    }
}

/*
 * PanelBridge.fill fills this bean the same way as AssetList; PanelBridge.capture and findOverride
 * key on its contentId.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** A programme inside a recommendation banner; AssetList's keys, with updateCount as text. */
public class ContentList implements Serializable {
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
     * Text, not int: String.valueOf keeps the JSON form, so 5 gives "5" but 5.0 gives "5.0", and
     * null stays null instead of becoming 0.
     */
    private String updateCount;
    private int volumnCount;
    private int moreSubtitle;
    private float score;
    private List<Poster> posterList;
    private List<Poster> columnPosterList;

    public ContentList() {
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public List<Poster> getPosterList() {
        return posterList;
    }
}

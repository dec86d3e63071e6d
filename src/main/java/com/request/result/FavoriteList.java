/*
 * A favourite entry is built either reflectively by PanelBridge.fill from a reply's JSON or
 * directly through the full constructor. Only seven getters exist; other classes reach the
 * remaining fields, such as score, url or posterList, only by reflection, as PanelBridge.poster
 * does when it scans posterList for an http fileUrl.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** One entry of the user's favourites (a programme, topic or channel). */
public class FavoriteList implements Serializable {
    private int id;
    private String contentId;
    private String name;
    private String alias;
    private String type;
    private String contentType;
    private String programType;
    private int updateCount;
    private int volumnCount;
    /**
     * fill makes this an ArrayList<Poster>; the full constructor stores the caller's list itself,
     * so later changes to that list show here.
     */
    private List<Poster> posterList;
    private String description;
    private float score;
    private String tags;
    private String director;
    private String actorDisplay;
    /**
     * restricted and specialFlag are int here while the listing beans keep them as text; fill
     * parses "1" to 1 and non-numeric text to 0.
     */
    private int restricted;
    private int specialFlag;
    private String duration;
    private String remark;
    private String url;
    private List<Poster> columnPosterList;
    private String supportVideoType;

    /**
     * The no-argument form lets fill construct the bean; every field stays null or 0 until a key
     * sets it.
     */
    public FavoriteList() {
    }

    /**
     * Assigns each of the 22 values as given, with no checks, so null lists or names are stored as
     * null.
     */
    public FavoriteList(int id, String contentId, String name, String alias, String type,
                        String contentType, String programType, int updateCount, int volumnCount,
                        List<Poster> posterList, String description, float score, String tags,
                        String director, String actorDisplay, int restricted, int specialFlag,
                        String duration, String remark, String url, List<Poster> columnPosterList,
                        String supportVideoType) {
        this.id = id;
        this.contentId = contentId;
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.contentType = contentType;
        this.programType = programType;
        this.updateCount = updateCount;
        this.volumnCount = volumnCount;
        this.posterList = posterList;
        this.description = description;
        this.score = score;
        this.tags = tags;
        this.director = director;
        this.actorDisplay = actorDisplay;
        this.restricted = restricted;
        this.specialFlag = specialFlag;
        this.duration = duration;
        this.remark = remark;
        this.url = url;
        this.columnPosterList = columnPosterList;
        this.supportVideoType = supportVideoType;
    }

    /**
     * Default-argument form: the callers pass the default (null, 0) in every position the mask
     * marks, so the values are taken as given.
     */
    public FavoriteList(int id, String contentId, String name, String alias, String type,
                        String contentType, String programType, int updateCount, int volumnCount,
                        List<Poster> posterList, String description, float score, String tags,
                        String director, String actorDisplay, int restricted, int specialFlag,
                        String duration, String remark, String url, List<Poster> columnPosterList,
                        String supportVideoType, int mask, Object marker) {
        // mask and marker are not read; all 22 values go through unchanged.
        this(id, contentId, name, alias, type, contentType, programType, updateCount, volumnCount,
                posterList, description, score, tags, director, actorDisplay, restricted,
                specialFlag, duration, remark, url, columnPosterList, supportVideoType);
    }

    public int getId() {
        return id;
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

    public String getSupportVideoType() {
        return supportVideoType;
    }
}

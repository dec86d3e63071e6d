package com.request.result;

import java.io.Serializable;
import java.util.List;

/** A recommendation banner: its schedule, code, rotation period and programmes. */
public class RecommendList implements Serializable {
    private String scheduleName;
    private String recommendCode;
    private int changeSeconds;
    private List<ContentList> contentList;

    public RecommendList() {
    }

    public int getChangeSeconds() {
        return changeSeconds;
    }

    public List<ContentList> getContentList() {
        return contentList;
    }
}

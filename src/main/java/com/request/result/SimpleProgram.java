/*
 * PanelBridge.fill fills this bean from a simpleProgramList element; seriesNumber becomes 3 from
 * "3", and 0 when the value is null or not numeric.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** One episode of a programme's detail (AssetData.simpleProgramList). */
public class SimpleProgram implements Serializable {
    private String contentId;
    private String name;
    private int seriesNumber;
    private String hasPositive;
    private String hasTrailer;
    private String hasTidbits;
    private String duration;
    private String quality;
    private List<Poster> posterList;

    /**
     * Needed by fill's reflective construction.
     */
    public SimpleProgram() {
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public int getSeriesNumber() {
        return seriesNumber;
    }
}

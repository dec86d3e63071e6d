/*
 * Album's fields have no accessors, so other classes reach them only by reflection, such as
 * PanelBridge.get, set and fill, which match JSON keys to these exact names.
 */
package com.module.bean;

import java.io.Serializable;

/** A watch-history album: the programme, its artwork and where playback stopped. */
public class Album implements Serializable {
    private int id;
    private String contentId;
    private String albumTitle;
    private String alias;
    private String albumPic;
    private String albumBackgroud;
    private String albumType;
    private String shelveType;
    private String contentType;
    private int albumState;
    private int typeId;
    private String time;
    private int totalNum;
    private int postiveplayIndex;
    private String playIndexTitle;

    /**
     * PanelBridge.fill creates beans through this no-argument constructor before setting any
     * field.
     */
    public Album() {
    }
}

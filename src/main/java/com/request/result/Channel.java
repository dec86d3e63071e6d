/*
 * PanelBridge reads this bean reflectively: findOverride falls back to channelCode when there is
 * no contentId, and poster tries posterUrl, showIconUrl and showPosterUrl in that order before the
 * posterList entries.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** A live TV channel with its artwork, addresses and favourite flag. */
public class Channel implements Serializable {
    private String channelCode;
    private String name;
    private String alias;
    private String tags;
    private String restricted;
    private String url;
    private String showChannelName;
    private String posterUrl;
    private String showPosterUrl;
    private String showIconUrl;
    private String supportBusiness;
    private String supportVideoType;
    private String quality;
    private int channelNumber;
    private List<Poster> posterList;
    private List<LiveAddress> liveAddressList;
    /**
     * fill sets a "fav" key to true for a boolean true, "1" or "true" in any case, and to false
     * otherwise.
     */
    private boolean fav;

    public Channel() {
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getUrl() {
        return url;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}

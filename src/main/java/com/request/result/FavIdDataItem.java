package com.request.result;

import java.io.Serializable;

/** The portal's answer to adding a favourite: the new favourite id and its content id. */
public class FavIdDataItem implements Serializable {
    private int favoriteId;
    private String contentId;

    public FavIdDataItem() {
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public String getContentId() {
        return contentId;
    }
}

/*
 * Wraps one favourites reply; totalCount has no getter, so other classes reach it only by
 * reflection. getFavoriteList returns the held list itself, so edits through it change this
 * object.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** The favourites page: its entries and their total count. */
public class GetFavoritesResultData implements Serializable {
    private List<FavoriteList> favoriteList;
    private int totalCount;

    public GetFavoritesResultData() {
    }

    public GetFavoritesResultData(List<FavoriteList> favoriteList, int totalCount) {
        this.favoriteList = favoriteList;
        this.totalCount = totalCount;
    }

    public List<FavoriteList> getFavoriteList() {
        return favoriteList;
    }
}

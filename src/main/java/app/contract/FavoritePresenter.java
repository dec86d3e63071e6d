package app.contract;

import com.request.result.FavoriteList;

import java.util.ArrayList;

/** Loads and deletes the user's favourites on the portal. */
public interface FavoritePresenter {
    /** Loads with the loading view shown. */
    void loadFavorites();

    /** Loads again quietly. */
    void reloadFavorites();

    /** Deletes the favourites with these ids; item is the one removed (null when all are). */
    void deleteFavorites(ArrayList<Integer> ids, FavoriteList item);
}

package app.contract;

import com.request.result.FavoriteList;
import com.request.result.GetFavoritesResultData;

/** The favourites page, as its presenter sees it. */
public interface FavoriteView {
    void onFavoritesLoaded(GetFavoritesResultData data);

    /** The portal removed this favourite (null: all of them). */
    void onFavoriteUpdated(FavoriteList favorite);

    /** The favourites could not be loaded. */
    void showError(String errCode);

    /** A deletion failed. */
    void onError(String errCode);

    void showLoading();

    void hideLoading();

    boolean hasEditOrDeleteFocus();

    boolean hasFavorites();

    boolean hasListFocus();

    boolean isFocusRequested();

    void requestDefaultFocus();
}

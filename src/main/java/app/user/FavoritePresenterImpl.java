package app.user;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.contract.FavoritePresenter;
import app.contract.FavoriteView;
import app.favorite.FavoriteManager;

import com.request.result.FavoriteList;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import portal.PortalHelper;

/** The favourites from the portal; requests still running when the owner is destroyed are dropped. */
public final class FavoritePresenterImpl implements FavoritePresenter {
    private final FavoriteView view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public FavoritePresenterImpl(FavoriteView view, LifecycleOwner owner) {
        this.view = view;
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) requests.clear();
        });
    }

    @Override
    public void loadFavorites() {
        view.showLoading();
        reloadFavorites();
    }

    @Override
    public void reloadFavorites() {
        requests.add(PortalHelper.Companion.get().getFavorites().subscribe(data -> {
            view.hideLoading();
            view.onFavoritesLoaded(data);
        }, error -> {
            view.hideLoading();
            view.showError(String.valueOf(error.getMessage()));
        }));
    }

    @Override
    public void deleteFavorites(ArrayList<Integer> ids, FavoriteList item) {
        requests.add(PortalHelper.Companion.get().deleteFavorites(ids).subscribe(
                deleted -> {
                    // The live list's marks follow the portal: only the deleted ids lose theirs.
                    FavoriteManager.instance.removeFavorites(ids);
                    view.onFavoriteUpdated(item);
                    // The portal's list after the delete replaces the one kept for a redraw.
                    reloadFavorites();
                },
                error -> view.onError(String.valueOf(error.getMessage()))));
    }
}

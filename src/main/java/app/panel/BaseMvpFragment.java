package app.panel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

/**
 * A page with a presenter: inflates getLayoutId(), makes the presenter, sets up the views, then
 * loads on entering (isLoadOnEnter) or, lazily, the first time the page is resumed. It receives
 * EventBus events while it exists.
 */
public abstract class BaseMvpFragment<P> extends Fragment {
    private P presenter;
    private Function0<Unit> exitCallback;
    private boolean lazyLoaded;

    public P presenter() {
        return presenter;
    }

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    /** Finds and sets up the views, once the layout is inflated. */
    protected abstract void setupViews();

    public boolean isRestricted() {
        return false;
    }

    public boolean isLoadOnEnter() {
        return true;
    }

    public boolean isShouldLoadData() {
        return true;
    }

    public void onLazyLoad() {
        onRefresh(true);
    }

    public void onRefresh(boolean isLazyLoad) {
    }

    public void clearViewCache() {
    }

    /** The host's key, offered to the page first; true = consumed. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** What hands the focus back to the host (e.g. its menu); null when there is none. */
    public Function0<Unit> exitCallback() {
        return exitCallback;
    }

    public void setExitCallback(Function0<Unit> callback) {
        exitCallback = callback;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        presenter = createPresenter();
        setupViews();
        if (isShouldLoadData() && isLoadOnEnter()) onRefresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShouldLoadData() && !isLoadOnEnter() && !lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

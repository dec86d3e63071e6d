package app.portal;

import view.LiveChannelView;

/** A portal presenter: it answers the view it is made with. */
public abstract class BasePresenter {
    private final LiveChannelView view;

    protected BasePresenter(LiveChannelView view) {
        this.view = view;
    }

    public LiveChannelView getView() {
        return view;
    }
}

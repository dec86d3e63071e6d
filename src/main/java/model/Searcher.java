package model;

import com.request.result.ResourceSearchResult;

import io.reactivex.ObservableTransformer;

import portal.PortalHelper;
import result.ResultReceiver;

/** Runs the portal's search for a receiver, until the receiver's screen is destroyed. */
public final class Searcher {
    private final ResultReceiver receiver;

    public Searcher(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    /** One page of results for query, answered on the main thread; a failure goes to onSearchError. */
    @SuppressWarnings("unchecked")
    public void search(final String query, final String type, int page, int pageSize) {
        PortalHelper.Companion.get().search(query, type, page, pageSize)
                .compose((ObservableTransformer<ResourceSearchResult, ResourceSearchResult>) receiver.bindUntilDestroy())
                .subscribe(result -> receiver.onResourceResult(result, query, type),
                        error -> receiver.onSearchError(error.getMessage() != null ? error.getMessage()
                                : error.getClass().getSimpleName(), query, type));
    }
}

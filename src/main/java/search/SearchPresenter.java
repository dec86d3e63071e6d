/*
 * Drives a paged search panel: search() starts a new query at page one, loadMore() asks for the
 * next page, and the Searcher reports back through the ResultReceiver callbacks on this same
 * object. searchString and pageNumber are the shared state. The callbacks read pageNumber to
 * decide between replacing and appending results, and roll it back when a first page comes back
 * empty or any request fails. Of the callbacks, only resource results and errors touch the panel.
 */
package search;

import model.Searcher;

import android.text.TextUtils;

import base.BaseFragment;

import com.request.result.AssetList;
import com.request.result.PersonSearchResult;
import com.request.result.ResourceSearchResult;
import com.request.result.SearchROrPData;
import com.tordemex.adamantium.ui.PanelSearch;
import com.tordemex.adamantium.ui.PanelSearchDiagnostics;

import observable.StateObservable;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import util.ListUtils;

import contract.SearchContract;
import contract.SearchPanel;

import result.ResultReceiver;

import lifecycle.LifecycleEvent;

import util.StringUtils;

import app.analytics.AnalyticsReporter;

public final class SearchPresenter implements SearchContract, ResultReceiver {

    private BaseFragment fragment;
    private SearchPanel view;
    /**
     * Sent with every request along with pageNumber, so each loadMore moves one page of this size
     * further.
     */
    private final int pageSize = 25;
    /**
     * Built on first use by SearcherFactory, so no Searcher exists until search() or loadMore()
     * first needs it.
     */
    private final Lazy searcherLazy;
    /**
     * Starts empty, so the first non-empty query always differs from it and passes the check in
     * search().
     */
    private String searchString = "";
    /**
     * The page last requested. It is 1 after a new search and is raised by loadMore. It is lowered
     * again when the first page is empty or any request fails.
     */
    private int pageNumber;

    public SearchPresenter(BaseFragment fragment, SearchPanel view) {
        Intrinsics.checkNotNullParameter(fragment, "frag");
        Intrinsics.checkNotNullParameter(view, "view");
        this.fragment = fragment;
        // Every later panel call goes through the wrapper returned here rather than the view
        // passed in.
        this.view = PanelSearch.wrap(view);
        this.searcherLazy = LazyKt.lazy(new SearcherFactory());
    }

    private Searcher getSearcher() {
        return (Searcher)this.searcherLazy.getValue();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onResourceOrPersonResult(SearchROrPData data, String searchStr, String searchType) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(searchStr, "searchStr");
    }

    @Override
    public String getSearchString() {
        return this.searchString;
    }

    @Override
    public void onPersonResult(PersonSearchResult data, String searchStr, String searchType) {
        Intrinsics.checkNotNullParameter(searchStr, "searchStr");
        Intrinsics.checkNotNullParameter(searchType, "searchType");
    }

    @Override
    public StateObservable bindUntilDestroy() {
        // Delegates to the fragment, bound to end at its DESTROY lifecycle event.
        return this.fragment.bindUntilEvent(LifecycleEvent.DESTROY);
    }

    @Override
    public void onListResult(List data, int total, String searchStr, String searchType) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(searchStr, "searchStr");
        Intrinsics.checkNotNullParameter(searchType, "searchType");
    }

    @Override
    public void search(String query) {
        PanelSearchDiagnostics.request();
        // A blank query or a repeat of the current one does nothing, so searching "cat" twice
        // sends only one request.
        if (!StringUtils.isEmpty(query) && !TextUtils.equals(query, this.searchString) ) {
            this.pageNumber = 1;
            Intrinsics.checkNotNull(query);
            this.searchString = query;
            PanelSearch.begin(this.view, query);
            this.view.showLoading();
            this.view.clearResults();
            // pageNumber is set to 1 before this call, so a new query always starts from the first
            // page even after several loadMore calls.
            this.getSearcher().search(this.searchString, "4", this.pageNumber, this.pageSize);
            AnalyticsReporter.instance.trackEventWithSearch("EVENT_SEARCH_GLOBAL", this.searchString, 1);
        }

    }

    @Override
    public void onResourceResult(ResourceSearchResult data, String searchStr, String searchType) {
        // Results for a search that is no longer current are ignored.
        if ( PanelSearch.isCurrent(this, searchStr) ) {
            Intrinsics.checkNotNullParameter(searchStr, "searchStr");
            Intrinsics.checkNotNullParameter(searchType, "searchType");
            // Loading is hidden before the page check, so it clears for both first-page and
            // appended results.
            this.view.hideLoading();
            int page = this.pageNumber;
            List<AssetList> results = null;
            // A pageNumber of 1, or 0 after an empty first page, means this data replaces the
            // list. Higher values mean it came from loadMore and is appended.
            if (page <= 1) {
                int totalSize;
                if (data != null) {
                    totalSize = data.getTotalSize();
                } else {
                    totalSize = 0;
                }

                List<AssetList> resourceList = null;
                if (data != null) {
                    resourceList = data.getResourceList();
                }

                if (ListUtils.isNotEmpty(resourceList)) {
                    results = resourceList;
                }

                if (totalSize != 0 && !StringUtils.isEmpty(results)) {
                    SearchPanel panel = this.view;
                    Intrinsics.checkNotNull(results);
                    panel.showResults(results, totalSize);
                } else {
                    // With nothing to show, the count goes from 1 to 0, so the next loadMore asks
                    // for page 1 again.
                    --this.pageNumber;
                    this.view.showEmpty();
                }
            } else {
                List<AssetList> moreList = null;
                if (data != null) {
                    moreList = data.getResourceList();
                }

                if (ListUtils.isNotEmpty(moreList)) {
                    results = moreList;
                }

                // An empty later page leaves the panel's list unchanged, and pageNumber keeps the
                // page that was requested.
                if (StringUtils.isEmpty(results)) {
                    return;
                }

                SearchPanel panel = this.view;
                Intrinsics.checkNotNull(results);
                panel.appendResults(results);
            }
        }
    }

    @Override
    public void onExtraListResult(List data, int total, String searchStr, String searchType) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(searchStr, "searchStr");
        Intrinsics.checkNotNullParameter(searchType, "searchType");
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onSearchError(String errCode, String searchStr, String searchType) {
        PanelSearchDiagnostics.nativeError();
        if ( !PanelSearch.isCurrent(this, searchStr) ) {
            return;
        }
        Intrinsics.checkNotNullParameter(errCode, "errCode");
        Intrinsics.checkNotNullParameter(searchStr, "searchStr");
        int page = this.pageNumber;
        // After a failed first page the query is forgotten, so search() with the same text is no
        // longer treated as a repeat and can retry.
        if (page <= 1) {
            this.searchString = "";
        }

        // Undoes the increment: an error on page 3 leaves pageNumber at 2, so the next loadMore
        // requests page 3 again. An error on page 1 drops it to 0.
        this.pageNumber = page - 1;
        this.view.hideLoading();
        this.view.showError(errCode);
    }

    @Override
    public void loadMore() {
        // The increment happens before the request, so onResourceResult sees a value above 1 and
        // appends the reply.
        ++this.pageNumber;
        this.view.showLoading();
        this.getSearcher().search(this.searchString, "4", this.pageNumber, this.pageSize);
    }

   /**
    * Supplies the lazy initializer; invoke builds a Searcher that reports back to the enclosing
    * presenter.
    */
   final class SearcherFactory extends Lambda implements Function0 {
      SearcherFactory() {
         super(0);
      }

      @Override
      public final Searcher invoke() {
         return new Searcher(SearchPresenter.this);
      }
   }
}

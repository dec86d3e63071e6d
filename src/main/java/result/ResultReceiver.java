package result;

import com.request.result.PersonSearchResult;
import com.request.result.ResourceSearchResult;
import com.request.result.SearchROrPData;

import java.util.List;

import observable.StateObservable;

/** Receives the answers of a model.Searcher on the main thread. */
public interface ResultReceiver {
    void onResourceOrPersonResult(SearchROrPData data, String searchStr, String searchType);

    void onPersonResult(PersonSearchResult data, String searchStr, String searchType);

    void onResourceResult(ResourceSearchResult data, String searchStr, String searchType);

    void onListResult(List data, int total, String searchStr, String searchType);

    void onExtraListResult(List data, int total, String searchStr, String searchType);

    /** The search failed: errCode is the portal's refusal ("portal" + returnCode) or the failure's text. */
    void onSearchError(String errCode, String searchStr, String searchType);

    /** Ends a request's answers once the receiver's screen is destroyed. */
    StateObservable bindUntilDestroy();
}

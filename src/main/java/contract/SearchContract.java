package contract;

/** What the search screen asks of its presenter. */
public interface SearchContract {
    void onAttach();

    void onDetach();

    /** Starts a search for this text. */
    void search(String query);

    /** Asks for the next page of the current search. */
    void loadMore();

    String getSearchString();
}

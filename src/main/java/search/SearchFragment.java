/*
 * Runs a search screen: the field's search action sends the trimmed query to a SearchPresenter,
 * which reports back through the SearchPanel methods. The presenter drives the loading line, the
 * first page (showResults), later pages (appendResults), and the empty or error messages. The
 * fragment keeps the shown rows and the total found, so that grid selection can decide when to ask
 * for the next page. The presenter is attached once the views exist and detached when they are
 * destroyed.
 */
package search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.adapter.FilterAdapter;

import base.BaseFragment;

import com.quavilio.brasiliptv.R;
import com.tordemex.adamantium.ui.PanelSearchDiagnostics;

import contract.SearchPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field over a six-column grid of results. Reaching the grid's last row asks for the
 * next page while fewer results are shown than the search found.
 */
public final class SearchFragment extends BaseFragment implements SearchPanel {
    private static final int COLUMNS = 6;
    private final FilterAdapter adapter = new FilterAdapter();
    private final List<Object> rows = new ArrayList<>();
    private SearchPresenter presenter;
    private EditText input;
    private TextView state;
    private int total;
    /**
     * True between showLoading and hideLoading, which stops a second loadMore while a page is
     * still on its way.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        input = view.findViewById(R.id.mEtSearch);
        state = view.findViewById(R.id.mTvSearchState);
        VerticalGridView grid = view.findViewById(R.id.mGridResults);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        presenter = new SearchPresenter(this, this);
        presenter.onAttach();
        input.setOnEditorActionListener((v, action, event) -> {
            // Both the keyboard's search action and a hardware Enter key start a search. For a key
            // event only ACTION_DOWN runs it, so one press searches once, while the up event is
            // still consumed.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (action != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                PanelSearchDiagnostics.begin();
                presenter.search(input.getText().toString().trim());
            }
            return true;
        });
        grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
                    int position, int subposition) {
                // Asks for more once the selected position is in the last COLUMNS slots. For
                // example, with 18 rows shown of 40 found, selecting position 12 or later calls
                // loadMore.
                if (!loading && rows.size() < total && position >= rows.size() - COLUMNS) presenter.loadMore();
            }
        });
    }

    @Override
    public void onDestroyView() {
        presenter.onDetach();
        super.onDestroyView();
    }

    private void state(int text, Object... args) {
        state.setText(getString(text, args));
        state.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        loading = true;
        state(R.string.search_loading);
    }

    @Override
    public void hideLoading() {
        loading = false;
        state.setVisibility(View.GONE);
    }

    @Override
    public void clearResults() {
        // Setting total to zero also keeps loadMore from firing until the next showResults.
        rows.clear();
        total = 0;
        adapter.setData(rows);
    }

    @Override
    public void showResults(List found, int total) {
        rows.clear();
        rows.addAll(found);
        this.total = total;
        adapter.setItemTotal(total);
        adapter.setData(rows);
    }

    @Override
    public void appendResults(List more) {
        rows.addAll(more);
        adapter.setData(rows);
    }

    @Override
    public void showEmpty() {
        state(R.string.search_empty);
    }

    @Override
    public void showError(String message) {
        state(R.string.search_error, message);
    }
}

/*
 * Shows one VOD column of the home screen in a VerticalGridView. newInstance stores the column
 * code in the fragment's arguments. onCreateView builds the adapter, gives it that code, and
 * starts the portal request, whose rows replace the adapter's data on the main thread. onResume
 * has PanelCatalog refresh the grid, and onDestroyView disposes the request.
 */
package home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;

import app.vod.adapter.VodProgramsAdapter;

import com.main.ui.activity.HomeActivity;
import com.quavilio.brasiliptv.R;
import com.tordemex.adamantium.ui.PanelCatalog;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import portal.PortalHelper;

/** A VOD column of the home screen: its rows from the portal, with the panel's titles merged in. */
public final class HomeVodFragment extends Fragment {
    private static final String CODE = "column_code";
    private VerticalGridView grid;
    private Disposable loading;

    /**
     * The code goes into the arguments so that it is still there when the system re-creates the
     * fragment.
     */
    public static HomeVodFragment newInstance(String columnCode) {
        HomeVodFragment fragment = new HomeVodFragment();
        Bundle arguments = new Bundle();
        arguments.putString(CODE, columnCode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_home_vod, container, false);
        grid = view.findViewById(R.id.mListView);
        // The adapter's callback opens the host's menu; the cast means this fragment only works
        // inside a HomeActivity.
        final VodProgramsAdapter adapter = new VodProgramsAdapter(requireContext(), () -> {
            ((HomeActivity) requireActivity()).showMenu();
            return Unit.INSTANCE;
        });
        String code = requireArguments().getString(CODE);
        adapter.setColumnCode(code);
        grid.setAdapter(adapter);
        // A failed request is only logged, and the grid keeps what the adapter already held.
        loading = PortalHelper.Companion.get().getHomeColumn(code).subscribe(adapter::replaceBeans,
                error -> Log.w("HomeVodFragment", "Columna " + code + " no disponible", error));
        return view;
    }

    /** The panel's catalogue may have changed while the page was away. */
    @Override
    public void onResume() {
        super.onResume();
        PanelCatalog.refreshView(grid);
    }

    @Override
    public void onDestroyView() {
        // The check covers the case where onCreateView never ran; disposing stops the rows from
        // reaching a torn-down view.
        if (loading != null) loading.dispose();
        super.onDestroyView();
    }
}

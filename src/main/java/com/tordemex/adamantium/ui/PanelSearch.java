/*
 * Merges search results from the panel catalog with rows the wrapped search view receives from its
 * own source, then passes the deduplicated, filtered list on to that view. start resets state and
 * bumps a generation counter. search runs PanelSearchIndex on a shared daemon thread and posts
 * converted rows back to the main thread, where a mismatched generation discards stale work.
 * showResults, appendResults, showEmpty and showError record remote state and call render, which
 * picks among results, empty and error. catalogChanged reruns the search for every live wrapper
 * with a non-empty query.
 */
package com.tordemex.adamantium.ui;

import android.os.Handler;
import android.os.Looper;

import com.request.result.AssetList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import contract.SearchPanel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps another SearchPanel. Panel catalog matches (local) are merged with rows received through showResults and appendResults
 * (remote) before being passed on. The wrapped view is held weakly so it can be collected.
 */
public final class PanelSearch implements SearchPanel {
    /**
     * One index shared by all wrappers; its cached entries are rebuilt only when a different
     * catalog array object is passed.
     */
    private static final PanelSearchIndex INDEX = new PanelSearchIndex();
    /**
     * Weak keys let wrappers drop out once nothing else holds them; all access is synchronized on
     * the map itself.
     */
    private static final Map<PanelSearch, Boolean> ACTIVE =
            new WeakHashMap<PanelSearch, Boolean>();
    /**
     * A single worker runs searches one after another; as a daemon thread it does not keep the
     * process alive.
     */
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AdamantiumSearch");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final WeakReference<SearchPanel> target;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Incremented by start and by each search; background tasks compare their captured token with
     * it to learn they were superseded.
     */
    private volatile long generation;
    private String query = "";
    private List<Object> local = new ArrayList<Object>();
    private final List<Object> remote = new ArrayList<Object>();
    /**
     * ready means local matches have arrived; remoteFinished means the wrapped source reported
     * results, empty or error. render shows the empty or error state only when both are true.
     */
    private boolean ready;
    private boolean remoteFinished;
    private boolean remoteFailed;
    private String remoteError = "";
    private int remoteTotal;

    private PanelSearch(SearchPanel fallback) {
        target = new WeakReference<SearchPanel>(fallback);
        synchronized (ACTIVE) {
            ACTIVE.put(this, Boolean.TRUE);
        }
    }

    /**
     * If construction throws, the unwrapped view is returned, so search still works without panel
     * matches.
     */
    public static SearchPanel wrap(SearchPanel fallback) {
        try {
            return new PanelSearch(fallback);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    public static void begin(SearchPanel view, String query) {
        if (view instanceof PanelSearch) ((PanelSearch) view).start(query);
    }

    /**
     * True when the object has no PanelSearch in field "view", or when that wrapper holds this exact
     * query.
     */
    public static boolean isCurrent(Object visible, String query) {
        // Reads the wrapper through PanelBridge.get on the field named "view"; anything other than
        // a PanelSearch counts as current.
        Object delegate = PanelBridge.get(visible, "view");
        return !(delegate instanceof PanelSearch)
                || ((PanelSearch) delegate).query.equals(query);
    }

    public static void catalogChanged() {
        final List<PanelSearch> views;
        synchronized (ACTIVE) {
            // Copying under the lock avoids holding it while posting to each wrapper's handler.
            views = new ArrayList<PanelSearch>(ACTIVE.keySet());
        }
        for (final PanelSearch view : views) {
            if (view == null) continue;
            view.main.post(new Runnable() {@Override public void run() {
                // Runs on the main thread; an empty query means no search was started, so nothing
                // reruns.
                if (!view.query.isEmpty()) view.search();
            }});
        }
    }

    private void start(String raw) {
        query = raw == null ? "" : raw;
        generation++;
        local.clear();
        remote.clear();
        remoteTotal = 0;
        ready = false;
        remoteFinished = false;
        remoteFailed = false;
        remoteError = "";
        search();
    }

    private void search() {
        // Each run gets a fresh token; any later start or search changes generation, so this run's
        // cancellation checks and its main-thread post both become no-ops.
        final long token = ++generation;
        final String text = query;
        // Captured on the calling thread, so the worker searches one snapshot even if
        // PanelBridge.additions is replaced meanwhile.
        final JSONArray catalog = PanelBridge.additions;
        WORK.execute(new Runnable() {@Override public void run() {
            List<Object> results = new ArrayList<Object>();
            try {
                // When access is denied, the empty list is still posted, so ready becomes true and
                // the empty state can show.
                if (PanelAccess.isAllowed()) {
                List<JSONObject> matches = INDEX.find(catalog, text,
                        new PanelSearchIndex.Cancelled() {@Override public boolean get() {
                            return generation != token;
                        }});
                for (JSONObject item : matches) {
                    if (generation != token) return;
                    try {
                        // Each match is converted to an "AssetList" DTO; rows that fail conversion
                        // or yield another type are skipped.
                        Object dto = PanelCatalog.dto(PanelCatalog.data(item, false), "AssetList");
                        if (dto instanceof AssetList) results.add(dto);
                    } catch (Exception ignored) {
                    }
                }
                }
            } catch (RuntimeException ignored) {
            }
            main.post(new Runnable() {@Override public void run() {
                // Stale results or a collected view are dropped here on the main thread, where
                // local and ready are written.
                if (generation != token || target.get() == null) return;
                local = results;
                ready = true;
                render();
            }});
        }});
    }

    private static String id(Object row) {
        return row instanceof AssetList ? ((AssetList) row).getContentId() : "";
    }

    /**
     * Local rows come first, then remote; a row whose id was already seen is dropped, while rows
     * without an id are always kept. Local [A,B] and remote [B,C] give [A,B,C].
     */
    private List<Object> combinedLegacy() {
        List<Object> rows = new ArrayList<Object>();
        Set<String> ids = new HashSet<String>();
        for (List<Object> source : new List[]{local, remote}) {
            for (Object row : source) {
                String current = id(row);
                if (current == null || current.isEmpty() || ids.add(current)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private void render() {
        PanelSearchDiagnostics.render();
        SearchPanel view = target.get();
        if (view == null) return;
        List<Object> rows = combined();
        try {
            if (!rows.isEmpty()) {
                view.clearResults();
                // The overlap counts rows removed by dedup and the general filter. With local 2,
                // remote 3, remoteTotal 50 and 4 combined rows, the overlap is 1 and the total is
                // 50+2−1=51. Math.max keeps the total no smaller than the rows shown.
                int duplicateTwoWayOverlap = local.size() + remote.size() - rows.size();
                int totalItems = remoteTotal + local.size() - duplicateTwoWayOverlap;
                view.showResults(rows, Math.max(rows.size(), totalItems));
                // Loading hides once either side has answered and at least one row exists.
                if (ready || remoteFinished) view.hideLoading();
            } else if (ready && remoteFinished) {
                view.hideLoading();
                if (remoteFailed && !remoteError.isEmpty()) {
                    view.showError(remoteError);
                } else {
                    view.showEmpty();
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    @Override public void showLoading() {
        SearchPanel view = target.get();
        if (view != null) try { view.showLoading(); } catch (RuntimeException ignored) {}
    }

    @Override public void hideLoading() {
        SearchPanel view = target.get();
        if (view != null) try { view.hideLoading(); } catch (RuntimeException ignored) {}
    }

    @Override public void clearResults() {
        SearchPanel view = target.get();
        if (view != null) try { view.clearResults(); } catch (RuntimeException ignored) {}
    }

    /**
     * Remote results replace earlier ones, and the total is raised to at least the row count.
     * render then merges them with local matches.
     */
    @Override public void showResults(List rows, int total) {
        remote.clear();
        if (rows != null) remote.addAll(rows);
        remoteTotal = Math.max(total, remote.size());
        remoteFinished = true;
        remoteFailed = false;
        render();
    }

    @Override public void appendResults(List rows) {
        // Appended rows pass the same general filter and are deduplicated against everything
        // already combined. Only new rows go to the view and into remote, so later renders include
        // them.
        List visibleRows = PanelAdultCatalog.general(rows);
        SearchPanel view = target.get();
        if (view == null) return;
        Set<String> ids = new HashSet<String>();
        for (Object row : combined()) {
            String current = id(row);
            if (current != null && !current.isEmpty()) ids.add(current);
        }
        List<Object> added = new ArrayList<Object>();
        if (visibleRows != null) for (Object row : visibleRows) {
            String current = id(row);
            if (current == null || current.isEmpty() || ids.add(current)) {
                remote.add(row);
                added.add(row);
            }
        }
        try {
            view.appendResults(added);
            view.hideLoading();
        } catch (RuntimeException ignored) {
        }
    }

    @Override public void showEmpty() {
        remoteFinished = true;
        remoteFailed = false;
        // Keeps the earlier total when remote rows are already held.
        if (remote.isEmpty()) remoteTotal = 0;
        render();
    }

    @Override public void showError(String message) {
        remoteFinished = true;
        remoteFailed = true;
        remoteError = message == null ? "" : message;
        // After an error, the total falls back to the number of rows already held.
        remoteTotal = remote.size();
        render();
    }

    private List combined() {
        return PanelAdultCatalog.general(combinedLegacy());
    }
}

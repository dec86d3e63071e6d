package init;

import android.app.Application;

import app.download.DownloadManager;

import core.AppContext;

import app.download.DownloadRepository;

/** Start-up steps: preInit in every process, init in the main one. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void preInit(Application application) {
        AppContext.Companion.setContext(application);
    }

    /** The main process's own services: the downloads an earlier run left are restored and resumed. */
    public static void init(Application application) {
        DownloadManager.resetActiveTasks();
        DownloadManager.toTasks(DownloadRepository.getInstance().getAll());
        DownloadManager.getInstance().startAllTasks();
    }
}

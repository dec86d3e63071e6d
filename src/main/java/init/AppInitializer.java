package init;

import android.app.Application;

import core.AppContext;

/** Start-up steps: preInit in every process, init in the main one. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void preInit(Application application) {
        AppContext.Companion.setContext(application);
    }

    /** The main process's own services; this build has none beyond the context set in preInit. */
    public static void init(Application application) {
    }
}

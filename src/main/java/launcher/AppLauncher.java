package launcher;

import android.app.Application;

/** Start of the user interface: the launcher activity opens it, so nothing is started here. */
public final class AppLauncher {
    public static final AppLauncher INSTANCE = new AppLauncher();

    private AppLauncher() {
    }

    public void start(Application application) {
    }
}

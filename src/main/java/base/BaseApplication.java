package base;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import process.ProcessUtils;

/**
 * The app's Application base: the event bus first, then the main process's start-up, then the
 * extras every process runs.
 */
public abstract class BaseApplication extends Application {
    private final Map<String, String> config = new HashMap<>();

    /** The package name of the main process. */
    public abstract String getApplicationId();

    /** Installs the default event bus; it must run before anything calls EventBus.getDefault(). */
    public abstract void initEventBus();

    protected void initMainProcess() {
    }

    protected abstract void initExtras();

    @Override
    public void onCreate() {
        super.onCreate();
        initEventBus();
        if (getApplicationId().equals(ProcessUtils.getProcessName())) {
            initMainProcess();
        }
        initExtras();
    }

    public void putConfig(String key, String value) {
        config.put(key, value);
    }
}

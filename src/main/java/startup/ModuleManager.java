package startup;

import android.os.SystemClock;
import android.util.Log;

/** Times the application's start-up, from start to finish. */
public final class ModuleManager {
    public static final ModuleManager INSTANCE = new ModuleManager();

    private long startedAt;

    private ModuleManager() {
    }

    /** Kotlin's default-argument form of start(tag = null), kept for its callers. */
    public static void start$default(ModuleManager manager, Object tag, int mask, Object marker) {
        manager.startedAt = SystemClock.elapsedRealtime();
    }

    /** Kotlin's default-argument form of finish(tag = null), kept for its callers. */
    public static void finish$default(ModuleManager manager, Object tag, int mask, Object marker) {
        Log.i("ModuleManager", "start-up took " + (SystemClock.elapsedRealtime() - manager.startedAt) + " ms");
    }
}

package settings;

import android.content.Context;

import core.AppContext;

/** Playback settings of this device. */
public final class AppSettings {
    public static final Companion Companion = new Companion();
    private static final AppSettings instance = new AppSettings();

    public static final class Companion {
        private Companion() {
        }

        public AppSettings getInstance() {
            return instance;
        }
    }

    private AppSettings() {
    }

    /** Whether 4K streams are chosen in the settings (preference "enable_4k", off by default). */
    public boolean is4kEnabled() {
        Context context = AppContext.Companion.getContext();
        return context != null && context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getBoolean("enable_4k", false);
    }
}

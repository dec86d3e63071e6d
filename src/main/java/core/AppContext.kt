package core

import android.content.Context

/** The application context, set at start-up (init.AppInitializer). */
class AppContext {
    companion object {
        @Volatile
        var context: Context? = null
    }
}

package settings

import android.content.Context
import core.AppContext

/** The player's settings, kept in the app_settings preferences. */
class AppSettings private constructor() {

    /** Whether 4K streams are offered (the "support_4k" setting; off until set). */
    fun is4kEnabled(): Boolean =
        AppContext.context?.getSharedPreferences("app_settings", Context.MODE_PRIVATE)?.getBoolean("support_4k", false) ?: false

    companion object {
        private val instance = AppSettings()

        fun getInstance(): AppSettings = instance
    }
}

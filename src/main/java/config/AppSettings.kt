package config

import android.content.Context
import core.AppContext
import java.io.File

/** Settings of this device's account. */
object AppSettings {
    private val suPaths = arrayOf("/system/xbin/su", "/system/bin/su", "/sbin/su")

    /** The signed-in portal user, or "" when none is stored. */
    fun getUserId(): String =
        AppContext.context?.getSharedPreferences("app_settings", Context.MODE_PRIVATE)?.getString("user_id", "") ?: ""

    /** Path of the su binary on a rooted box, or null. */
    fun getSuPath(): String? = suPaths.firstOrNull { File(it).exists() }
}

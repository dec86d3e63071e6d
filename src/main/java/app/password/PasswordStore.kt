package app.password

import android.content.Context
import core.AppContext

/** The parental PIN of this device and the time it last unlocked adult content. */
object PasswordStore {
    private fun prefs() = AppContext.context!!.getSharedPreferences("password_store", Context.MODE_PRIVATE)

    /** The stored PIN, or "" when none has been set. */
    fun getPassword(): String = prefs().getString("password", "") ?: ""

    fun setPassword(password: String) {
        prefs().edit().putString("password", password).apply()
    }

    /** When adult content was last unlocked (epoch ms); 0 locks it. */
    fun setUnlockTime(time: Long) {
        prefs().edit().putLong("unlock_time", time).apply()
    }
}

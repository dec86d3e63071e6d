/*
 * Force-stops a package by name through ActivityManager's forceStopPackage, called by reflection,
 * only when an su path is set, the device runs below Android O and skipping is off.
 */
package app.process

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import config.AppSettings

private class ForceStopAction(private val context: Context, private val skipForceStop: Boolean) : (String) -> Boolean {
    
    override fun invoke(packageName: String): Boolean {
        // If any of the three conditions fails, nothing is called, but the result is still true.
        if (!TextUtils.isEmpty(AppSettings.getSuPath()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !skipForceStop) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // forceStopPackage is a hidden API, reached through reflection
            try {
                val forceStopPackage = activityManager.javaClass.getDeclaredMethod(
                    "forceStopPackage",
                    String::class.java
                )
                // Lifts Java access checks so invoke can reach the method; any failure is caught
                // and printed.
                forceStopPackage.isAccessible = true
                forceStopPackage.invoke(activityManager, packageName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Always true, so callers cannot tell whether a stop ran or succeeded.
        return true
    }
}

package version;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version. */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** The versionCode of the app, or 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

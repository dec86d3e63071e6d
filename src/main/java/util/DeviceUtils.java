package util;

import android.os.Build;

/** The box's hardware identity. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The hardware serial, or null when the app may not read it. */
    public static String getSerial() {
        try {
            return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return null;
        }
    }
}

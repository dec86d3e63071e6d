/*
 * Returns the current process's name, from the platform API on Android 9 and later and otherwise
 * from /proc/self/cmdline, or "" if that file can't be read.
 */
package process;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Name of the running process. */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName();
        try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            // cmdline holds NUL-separated arguments, so the name is the bytes before the first NUL
            // among at most 256 read; a -1 read gives length 0 and an empty name.
            int length = Math.max(0, in.read(buffer));
            int end = 0;
            while (end < length && buffer[end] != 0) end++;
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}

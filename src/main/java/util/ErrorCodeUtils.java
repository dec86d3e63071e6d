package util;

import java.io.IOException;

/** The code a view shows for a request that failed. */
public final class ErrorCodeUtils {
    private ErrorCodeUtils() {
    }

    /** prefix + networkCode when the server could not be reached or read, else prefix + otherCode. */
    public static String getErrorCode(Throwable error, String prefix, String networkCode, String otherCode) {
        return prefix + (error instanceof IOException ? networkCode : otherCode);
    }
}

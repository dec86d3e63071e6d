/*
 * Router collects a path, a Bundle of extras and launch flags through chained with-calls that each
 * return the same instance. build is the only way to make one, and the getters hand the collected
 * values to whatever starts the screen.
 */
package app.router;

import android.os.Bundle;

/** A route to a screen and the extras and flags it is opened with; app.navigation.navigate starts it. */
public final class Router {
    private final String path;
    private final Bundle extras = new Bundle();
    private int flags;

    private Router(String path) {
        this.path = path;
    }

    public static Router build(String path) {
        return new Router(path);
    }

    public Router withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Router withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /**
     * Replaces any flags set before instead of combining with them; when never called, the flags
     * stay 0.
     */
    public Router withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }
}

/*
 * Singleton that keeps the version resolver and component handler passed to it at start-up; each
 * register call replaces the value set before, and passing null clears it.
 */
package registry;

import handler.AppComponentHandler;
import version.AppVersionResolver;

/** Holds the components the application registers at start-up. */
public final class ComponentRegistry {
    public static final ComponentRegistry INSTANCE = new ComponentRegistry();

    private AppVersionResolver versionResolver;
    private AppComponentHandler handler;

    private ComponentRegistry() {
    }

    public void registerVersionResolver(AppVersionResolver resolver) {
        versionResolver = resolver;
    }

    public void registerHandler(AppComponentHandler componentHandler) {
        handler = componentHandler;
    }
}

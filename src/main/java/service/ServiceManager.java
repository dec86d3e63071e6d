package service;

import java.util.ServiceLoader;

/** Finds a module's service through java.util.ServiceLoader. */
public final class ServiceManager {
    private ServiceManager() {
    }

    /** The first provider of the service, or null when no module provides it. */
    public static <T> T getService(Class<T> service) {
        for (T provider : ServiceLoader.load(service, service.getClassLoader())) {
            return provider;
        }
        return null;
    }
}

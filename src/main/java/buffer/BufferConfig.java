/*
 * Holds the buffer version resolver in a volatile static field, so a resolver set on one thread is
 * seen by the others.
 */
package buffer;

import resolver.BufferVersionResolver;

/** Settings of the playback buffer. */
public final class BufferConfig {
    private static volatile BufferVersionResolver versionResolver;

    private BufferConfig() {
    }

    public static void setVersionResolver(BufferVersionResolver resolver) {
        versionResolver = resolver;
    }
}

package resolver;

/** The version resolver of the playback buffer, set at start-up. */
public class BufferVersionResolver {
}

package version;

/** The application's version resolver, registered at start-up. */
public class AppVersionResolver {
}

package naming;

/** The name a title is shown by. */
public final class NameResolver {
    private NameResolver() {
    }

    /** The name, or the alias when the name is blank; "" when both are. */
    public static String resolve(String name, String alias) {
        if (name != null && !name.trim().isEmpty()) return name;
        return alias == null ? "" : alias;
    }
}

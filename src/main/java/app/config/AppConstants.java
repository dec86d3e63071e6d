package app.config;

public final class AppConstants {
    private AppConstants() {
    }

    /** The portal's content type of a topic (a themed list; a programme is "1"). */
    public static String topicType() {
        return "3";
    }
}

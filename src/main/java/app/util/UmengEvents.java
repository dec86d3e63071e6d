package app.util;

/** The analytics event keys the screens pass on to the screens they open. */
public final class UmengEvents {
    private UmengEvents() {
    }

    public static final class VodDetail {
        private VodDetail() {
        }

        public static String eventKey() {
            return "vod_detail";
        }
    }
}

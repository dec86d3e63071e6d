package app.user;

import config.AppSettings;
import config.DeviceInfo;

/** Who is using the app: the device's id (sn) and the signed-in portal user. */
public final class UserSession {
    public static final UserSession instance = new UserSession();

    private UserSession() {
    }

    /** The id this device is known by (also sent as X-Device-Id). */
    public String getSn() {
        return DeviceInfo.INSTANCE.getDeviceId();
    }

    public String getUserId() {
        return AppSettings.INSTANCE.getUserId();
    }
}

/*
 * Gives the device a lasting random id: the first call makes a UUID and stores it in the
 * "device_info" preferences, and later calls read the same one back.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import core.AppContext;

/** Identity of this device: a random id made on first use and kept. */
public final class DeviceInfo {
    public static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    /**
     * Synchronized so that two threads making the first call at once do not each store a different
     * id.
     */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = AppContext.Companion.getContext()
                .getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}

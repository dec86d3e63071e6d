package com.tordemex.adamantium.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.favorite.FavoriteManager;
import app.util.ClickGuard;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PanelServer;

/**
 * Runs the app (its Application from the manifest) under Robolectric, with the panel server's
 * stand-in on 127.0.0.1. Accounts marked "paid" here are paid: only test code makes them so.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PanelServer server;

    protected static JSONObject account(String user, String password, boolean paid) throws Exception {
        return new JSONObject().put("username", user).put("password", password).put("name", "Ana Souza")
                .put("plan", "Premium").put("expires_at", 1893456000L).put("max_devices", 2).put("paid", paid);
    }

    /** Serves these accounts and catalogue; the app is pointed at it through panel.api.base. */
    protected void serve(JSONObject catalog, JSONObject... accounts) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject account : accounts) list.put(account);
        server = new PanelServer(list, catalog) {
            @Override protected boolean paid(JSONObject account) {
                return account.optBoolean("paid");
            }
        };
        System.setProperty("panel.api.base", server.start());
    }

    protected static JSONObject emptyCatalog() throws Exception {
        return new JSONObject().put("revision", "r0").put("added", new JSONArray()).put("overrides", new JSONArray());
    }

    /** Signs in through PanelAccess and waits for the answer. */
    protected static boolean login(String user, String password) {
        final boolean[] result = new boolean[2];
        PanelAccess.login(user, password, (allowed, message) -> { result[0] = true; result[1] = allowed; });
        waitFor(() -> result[0]);
        return result[1];
    }

    /** Runs the main looper until the condition holds, while the worker and server answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each test is a new process: the next Application installs its event bus and the panel anew. */
    @After
    public void stopProcess() throws Exception {
        if (server != null) server.stop();
        System.clearProperty("panel.api.base");
        reset(EventBus.class, "defaultInstance", null);
        reset(PanelAdultUi.class, "installed", false);
        reset(PanelContinue.class, "installed", false);
        reset(PanelFeedback.class, "installed", false);
        reset(ClickGuard.class, "last", -1000L);
        FavoriteManager.instance.clearFavorites();
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

/*
 * Tests the account screen and the playback lease under Robolectric against a local panel server.
 * Before each test one paid account is served and signed in through PanelAccess. The tests then
 * read the screen's texts, press its logout text, and move the simulated clock to see when the
 * lease is renewed and when it runs out.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

public class AccessTest extends AppTest {

    @Before
    public void signIn() throws Exception {
        serve(emptyCatalog(), account("ana", "clave123", true));
        PanelBridge.init(RuntimeEnvironment.getApplication());
        assertTrue(login("ana", "clave123"));
    }

    @Test
    public void accountScreenShowsTheAccountAndLogsOut() {
        PanelAccountActivity screen = Robolectric.buildActivity(PanelAccountActivity.class).setup().get();
        List<TextView> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        List<String> shown = new ArrayList<>();
        for (TextView text : texts) shown.add(text.getText().toString());
        assertTrue(shown.toString(), shown.contains("ana"));
        assertTrue(shown.contains("Premium"));
        assertTrue(shown.contains("Dispositivos: 1 de 2"));

        // Clicks each TextView whose text is the logout label. The screen must then finish and
        // start the login screen, and access must drop while the user name is kept and the account
        // data is emptied.
        for (TextView text : texts) if (text.getText().toString().equals("CERRAR SESIÓN")) text.performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PanelLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PanelAccess.hasToken());
        assertFalse(PanelAccess.isAllowed());
        assertEquals("ana", PanelAccess.username());
        assertEquals(0, PanelAccess.account().length());
    }

    @Test
    public void leaseIsRenewedWhileStaleAndLostWhenItRunsOut() {
        // At 91 s the lease is stale but still valid, so guardPlayback allows play; the loop then
        // runs the looper until the private verifying flag is cleared.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(91));
        assertTrue("stale but valid still plays", PanelAccess.guardPlayback());
        waitFor(() -> !verifying());
        // Renewed at 91 s: still valid at 91 + 250 s, past the first lease's 300 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(250));
        assertTrue(PanelAccess.isAllowed());

        // After 51 s more the clock stands at 392 s, past the renewed lease's end at 91 + 300 =
        // 391 s, so access is gone and guardPlayback sends the app to the login screen with a
        // message.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(51));
        assertFalse(PanelAccess.isAllowed());
        assertFalse(PanelAccess.guardPlayback());
        Application app = RuntimeEnvironment.getApplication();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PanelLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.hasExtra("message"));
    }

    /**
     * Reads PanelAccess's private static verifying flag by reflection; if the field is missing,
     * the test fails rather than passing by mistake.
     */
    private static boolean verifying() {
        try {
            java.lang.reflect.Field flag = PanelAccess.class.getDeclaredField("verifying");
            flag.setAccessible(true);
            return flag.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gathers every TextView in the tree depth-first, hidden ones included.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

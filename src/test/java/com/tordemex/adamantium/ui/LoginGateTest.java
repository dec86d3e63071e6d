/*
 * Drives the login activity under Robolectric against a stub with one paid and one unpaid account.
 * Each test fills the fields and clicks buttons reached through PanelBridge by field name, then
 * reads the status text and the PanelAccess state. openGate starts the stub before the activity is
 * built. Server replies are awaited with waitFor, either on the status text or on the activity
 * finishing. The cases are blank input, a wrong password, an expired membership with retry, a
 * successful login and resuming a stored session at a later start.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginGateTest extends AppTest {
    private PanelLoginActivity gate;

    @Before
    public void openGate() throws Exception {
        // The last argument of account marks the membership as paid: the second account, marked
        // false, is the one refused as expired below.
        serve(emptyCatalog(), account("ana", "clave123", true), account("beto", "clave456", false));
        gate = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
    }

    /**
     * Sets both fields and clicks enter without waiting, so callers follow with waitFor whenever
     * the answer comes from the server.
     */
    private void submit(String user, String password) {
        ((EditText) PanelBridge.get(gate, "user")).setText(user);
        ((EditText) PanelBridge.get(gate, "password")).setText(password);
        ((Button) PanelBridge.get(gate, "enter")).performClick();
    }

    private String status() {
        return ((TextView) PanelBridge.get(gate, "status")).getText().toString();
    }

    private int retryVisibility() {
        return ((Button) PanelBridge.get(gate, "retry")).getVisibility();
    }

    @Test
    public void emptyFieldsAreNotSent() {
        // A blank password is caught before anything is sent: the message is already there without
        // waitFor, and no token is stored.
        submit("ana", "");
        assertEquals("Completa el usuario y la contraseña.", status());
        assertFalse(PanelAccess.hasToken());
    }

    @Test
    public void wrongPasswordIsRefusedWithoutRetry() {
        submit("ana", "otra");
        // After the server's refusal the retry button stays hidden and enter is enabled again, so
        // the user corrects the password by submitting once more.
        waitFor(() -> status().equals("Usuario o contraseña incorrectos."));
        assertEquals(View.GONE, retryVisibility());
        assertTrue(((Button) PanelBridge.get(gate, "enter")).isEnabled());
    }

    @Test
    public void unpaidMembershipKeepsTheGateAndOffersRetry() {
        submit("beto", "clave456");
        waitFor(() -> status().startsWith("Tu membresía venció"));
        assertEquals(View.VISIBLE, retryVisibility());
        // An expired membership leaves the user on the gate: no access lease, the activity not
        // finishing and no next activity started.
        assertFalse(PanelAccess.isAllowed());
        assertFalse(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        // Retrying re-verifies the stored session, which the server still refuses.
        ((Button) PanelBridge.get(gate, "retry")).performClick();
        // The reconnecting message is set at once on the click, before the server answers again.
        assertEquals("Reconectando con tu sesión guardada…", status());
        waitFor(() -> status().startsWith("Tu membresía venció"));
        assertFalse(PanelAccess.isAllowed());
    }

    @Test
    public void paidAccountContinuesToTheWelcomeScreen() {
        // Spaces around the user name are trimmed, since the stored username is the bare name; the
        // password field is cleared after success.
        submit(" ana ", "clave123");
        waitFor(() -> gate.isFinishing());
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals("com.quavilio.brasiliptv.ui.activity.WelcomeActivity", next.getComponent().getClassName());
        assertTrue(PanelAccess.isAllowed());
        assertEquals("ana", PanelAccess.username());
        assertEquals("", ((EditText) PanelBridge.get(gate, "password")).getText().toString());
    }

    @Test
    public void savedSessionIsResumedAtTheNextStart() {
        submit("ana", "clave123");
        waitFor(() -> gate.isFinishing());
        PanelAccess.start(); // a new process: the token is kept, the lease is not
        assertFalse(PanelAccess.isAllowed());
        // A fresh gate prefills the stored user and finishes by itself once the kept token is
        // accepted again, which restores the lease.
        PanelLoginActivity next = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        assertEquals("ana", ((EditText) PanelBridge.get(next, "user")).getText().toString());
        waitFor(() -> next.isFinishing());
        assertTrue(PanelAccess.isAllowed());
    }
}

/*
 * Opens the feedback dialog for a logged-in user on a bare activity and drives it through the form
 * object that the dialog's root view carries as its tag. Login comes first because the stored
 * report must carry the username. One test picks a problem, adds notes and submits, then checks
 * the status text, the relabelled button and the single report on the stub server. The other
 * submits with nothing picked and expects a prompt and no report.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import app.feedback.FeedbackDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTest {
    private PanelFeedback.Form form;

    @Before
    public void openDialog() throws Exception {
        serve(emptyCatalog(), account("ana", "clave123", true));
        assertTrue(login("ana", "clave123"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // showNow attaches the fragment at once, so getView() is already non-null when the tag is
        // read on the next lines.
        FeedbackDialogFragment dialog = FeedbackDialogFragment.INSTANCE.create("vod", "");
        dialog.showNow(screen.getSupportFragmentManager(), "feedback");
        form = (PanelFeedback.Form) dialog.getView().getTag();
    }

    /**
     * Reads the form's status label, which both tests compare against exact user-facing text.
     */
    private String status() {
        return form.status.getText().toString();
    }

    @Test
    public void reportIsSavedAndItsReferenceShown() throws Exception {
        for (int i = 0; i < form.problem.getChildCount(); i++) {
            RadioButton option = (RadioButton) form.problem.getChildAt(i);
            // Options are matched by their visible label; only the matching button is clicked.
            if (option.getText().toString().equals("Sin sonido")) option.performClick();
        }
        form.notes.setText("Se corta a los 5 minutos");
        form.submit.performClick();
        // Submitting finishes off the calling thread; the wait ends when the form clears its
        // sending flag.
        waitFor(() -> !form.sending);
        assertEquals("Reporte guardado. El envío del correo está pendiente. Referencia: R-1", status());
        assertEquals("Nuevo reporte", form.submit.getText().toString());
        JSONArray reports = server.reports();
        assertEquals(1, reports.length());
        JSONObject saved = reports.getJSONObject(0);
        // The request id shown by the form must equal the one the server stored, which ties the
        // on-screen reference to the saved report.
        assertEquals(form.requestId, saved.getString("request_id"));
        assertEquals("no_sound", saved.getString("problem"));
        // The section is "canales" although the dialog was created with "vod".
        assertEquals("canales", saved.getString("section"));
        assertEquals("Se corta a los 5 minutos", saved.getString("notes"));
        assertEquals("ana", saved.getString("username"));
    }

    @Test
    public void reportWithoutProblemIsNotSent() throws Exception {
        form.submit.performClick();
        assertEquals("Selecciona un problema.", status());
        // After a failed check the button stays enabled, so the user can pick a problem and try
        // again.
        assertTrue(form.submit.isEnabled());
        assertEquals(0, server.reports().length());
    }
}

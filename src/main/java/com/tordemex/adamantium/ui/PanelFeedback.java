package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.feedback.FeedbackDialogFragment;

/**
 * The panel's problem report. It fills the host's feedback dialog with its own form (a problem, the
 * section it happened in, optional notes) and posts the report to the panel server's "feedback"
 * action on the worker; the answer shows in the form. The section follows the screen in use.
 */
public final class PanelFeedback {
    static final Handler main = new Handler(Looper.getMainLooper());
    private static final String SEND = "ENVIAR REPORTE";
    /** The section the user is in, set by the panel's screens as they change. */
    private static volatile String current = "canales";
    private static boolean installed;

    /**
     * One dialog's report and the views that show it; kept as the tag of the dialog's root, so it
     * lives as long as that view. Touched on the main thread only.
     */
    static class Form {
        String base;
        String requestId = UUID.randomUUID().toString();
        String section;
        /** The host hands the dialog a title only, so no content id is known. */
        String contentId = "";
        String title;
        boolean sending, finished;
        RadioGroup problem;
        PanelFeedbackEditText notes;
        Button submit;
        TextView status;
    }

    private PanelFeedback() {}

    /** Once per process: the first report of a new process is about the channels. */
    static void install(Application app) {
        if (installed) return;
        installed = true;
        current = "canales";
    }

    static void section(String value) {
        current = value;
    }

    /** The host's page index, mapped to the panel's section names. */
    static void nativePage(int page) {
        section(PanelFeedbackPolicy.nativeSection(page));
    }

    /** Builds the form inside the dialog's root; the submit button calls the fragment's onClick. */
    public static void dialog(FeedbackDialogFragment fragment, View root) {
        final Activity activity = fragment.requireActivity();
        final Form form = new Form();
        form.section = current;
        form.title = PanelBridge.string(fragment, "programName");
        root.setTag(form);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(AccessTheme.dp(activity, 26), AccessTheme.dp(activity, 16),
                AccessTheme.dp(activity, 26), AccessTheme.dp(activity, 18));
        card.setBackgroundDrawable(AccessTheme.panel(0xF208111B, 0xFF7A929E));
        card.addView(AccessTheme.text(activity, "Reportar un problema", 20, 0xFFE7F8FF));
        if (!form.title.isEmpty()) card.addView(AccessTheme.text(activity, form.title, 13, 0xFFA5BAC8));
        LinearLayout columns = new LinearLayout(activity);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        card.addView(columns);

        // Left: the problems, one to choose.
        ScrollView list = new ScrollView(activity);
        form.problem = new RadioGroup(activity);
        for (String label : PanelFeedbackPolicy.LABELS) {
            RadioButton option = new RadioButton(activity);
            option.setId(View.generateViewId());
            option.setText(label);
            option.setTextSize(15);
            option.setTextColor(0xFFE7F8FF);
            option.setFocusable(true);
            form.problem.addView(option);
        }
        list.addView(form.problem);
        columns.addView(list, new LinearLayout.LayoutParams(0, AccessTheme.dp(activity, 300), 1));

        // Right: section, notes, submit and the answer.
        LinearLayout side = new LinearLayout(activity);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setPadding(AccessTheme.dp(activity, 20), 0, 0, 0);
        columns.addView(side, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        side.addView(label(activity, "Sección"));
        final Button section = AccessTheme.action(activity, side,
                PanelFeedbackPolicy.SECTION_LABELS[PanelFeedbackPolicy.sectionIndex(form.section)]);
        section.setId(View.generateViewId());
        section.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new AlertDialog.Builder(activity).setTitle("Sección")
                        .setSingleChoiceItems(PanelFeedbackPolicy.SECTION_LABELS,
                                PanelFeedbackPolicy.sectionIndex(form.section), new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface chooser, int which) {
                                form.section = PanelFeedbackPolicy.SECTIONS[which];
                                section.setText(PanelFeedbackPolicy.SECTION_LABELS[which]);
                                chooser.dismiss();
                            }
                        }).show();
            }
        });
        side.addView(label(activity, "Detalles (opcional)"));
        form.notes = new PanelFeedbackEditText(activity);
        form.notes.setMinLines(3);
        form.notes.setGravity(Gravity.TOP | Gravity.LEFT);
        form.notes.setTextSize(15);
        form.notes.setTextColor(0xFFF0F8FF);
        form.notes.setHintTextColor(0xFF7D919E);
        form.notes.setHint("Qué pasó y en qué momento");
        int pad = AccessTheme.dp(activity, 12);
        form.notes.setPadding(pad, pad, pad, pad);
        form.notes.setBackgroundDrawable(AccessTheme.field());
        side.addView(form.notes, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        form.submit = AccessTheme.action(activity, side, SEND);
        form.submit.setId(View.generateViewId());
        form.submit.setOnClickListener(fragment);
        form.notes.navigation(section, form.submit, form.submit);
        form.status = AccessTheme.text(activity, "", 13, 0xFFA9BFCB);
        form.status.setMinHeight(AccessTheme.dp(activity, 35));
        side.addView(form.status);
        side.addView(AccessTheme.text(activity, "También puedes escribirnos a " + PanelFeedbackPolicy.EMAIL, 12, 0xFF8FA3B0));

        int width = Math.min(AccessTheme.dp(activity, 760),
                activity.getResources().getDisplayMetrics().widthPixels - AccessTheme.dp(activity, 44));
        ((ViewGroup) root).addView(card, new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        form.problem.getChildAt(0).requestFocus();
    }

    private static TextView label(Activity activity, String value) {
        TextView text = AccessTheme.text(activity, value, 13, 0xFFC3D4DD);
        text.setGravity(Gravity.LEFT);
        return text;
    }

    /**
     * Sends the dialog's report. After a saved one the same button starts a new report; after a
     * failure it retries with the same request_id, so the server keeps one report.
     */
    public static void submit(FeedbackDialogFragment fragment) {
        View root = fragment.getView();
        Form form = root != null && root.getTag() instanceof Form ? (Form) root.getTag() : null;
        if (form == null || form.sending) return;
        if (form.finished) {
            form.finished = false;
            form.requestId = UUID.randomUUID().toString();
            form.problem.clearCheck();
            form.notes.setText("");
            form.submit.setText(SEND);
            form.status.setText("");
            return;
        }
        JSONObject data;
        try {
            int problem = form.problem.indexOfChild(form.problem.findViewById(form.problem.getCheckedRadioButtonId()));
            data = PanelFeedbackPolicy.report(form.requestId, form.section, problem, form.contentId, form.title,
                    form.notes.getText().toString());
        } catch (Exception e) {
            form.status.setText(e instanceof IllegalArgumentException ? e.getMessage() : "Reporte inválido.");
            return;
        }
        form.base = PanelBridge.base();
        form.sending = true;
        form.submit.setEnabled(false);
        form.status.setText("Enviando reporte…");
        // The session as it is now: the worker must not read it while it changes.
        HashMap<String, String> auth = new HashMap<String, String>(PanelAccess.headers());
        PanelBridge.worker.execute(new SubmitTask(form, data, auth));
    }

    /** POSTs the report as JSON to base + "feedback"; throws on I/O or a status other than 2xx. */
    static JSONObject post(String base, JSONObject data, HashMap auth) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "feedback").openConnection();
        try {
            PanelTls.configure(connection);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            for (Object header : auth.entrySet()) {
                Map.Entry entry = (Map.Entry) header;
                connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) throw new IOException("HTTP " + status);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new JSONObject(out.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}

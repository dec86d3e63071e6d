/*
 * Records how far a search got and saves a readable report when the search seems to have ended the
 * app or led to the login screen. begin() opens a two-minute window, keeping the start time in
 * memory and in preferences. Inside that window, the stage hooks update the stage text, and the
 * crash handler or the login checks save a report. install(), at the next process start, treats a
 * leftover start stamp as a search that never finished. resumed() tracks the visible screen and,
 * 800 ms later, shows any stored report in a dialog. State lives in static fields and in the
 * shared preferences that install() opens.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class PanelSearchDiagnostics {
    /**
     * The same 120000 ms (two minutes) limit applies to the in-memory window in recent() and to
     * the saved wall-clock stamp in install().
     */
    private static final long WINDOW_MS = 120000L;
    private static volatile long started;
    private static volatile String stage = "sin búsqueda";
    private static volatile String screen = "";
    private static volatile String accessCode = "";
    /**
     * Stays null until install() runs; save() and begin() skip writing to storage while it is
     * null.
     */
    static volatile SharedPreferences prefs;
    /**
     * displaying and shown are only read and written from main-looper callbacks: the posted
     * runnable and the dismiss listener.
     */
    private static boolean displaying;
    private static String shown = "";

    private PanelSearchDiagnostics() {}

    public static synchronized void install(Application application) {
        try {
            // Once prefs is set, later calls return here, so the startup check runs at most once
            // per process.
            if (prefs != null) return;
            prefs = application.getSharedPreferences("adamantium_search_diagnostics_v1",
                    Context.MODE_PRIVATE);
            long lastStart = prefs.getLong("search_wall", 0L);
            long age = System.currentTimeMillis() - lastStart;
            // A start stamp inside the time window with no saved report means the previous
            // process ended during or just after a search. A negative age, from the clock moving
            // back, is ignored.
            if (lastStart > 0L && age >= 0L && age <= WINDOW_MS
                    && prefs.getString("report", "").isEmpty()) {
                String report = PanelSearchReport.format(
                        "nuevo proceso después de buscar; causa sin determinar",
                        Build.VERSION.SDK_INT,
                        prefs.getString("last_stage", "búsqueda enviada"),
                        "proceso anterior", "", null);
                prefs.edit().putString("report", report).remove("search_wall").commit();
            } else {
                // Drops any stale stamp so that a later start does not read it as an interrupted
                // search.
                prefs.edit().remove("search_wall").apply();
            }
            installHandler();
        } catch (Throwable ignored) {
        }
    }

    private static synchronized void installHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Nothing is wrapped when no default handler exists, and the instanceof check keeps
        // repeated calls from wrapping Recorder inside itself.
        if (current == null || current instanceof Recorder) return;
        Thread.setDefaultUncaughtExceptionHandler(new Recorder(current));
    }

    public static void begin() {
        try {
            // The in-process window uses the monotonic clock, while the stamp saved for the next
            // process uses wall time.
            started = SystemClock.elapsedRealtime();
            stage = "botón Buscar pulsado";
            accessCode = "";
            if (prefs != null) {
                // commit() makes sure the stamp is on disk even if the process is killed right
                // after the search starts.
                prefs.edit().putLong("search_wall", System.currentTimeMillis())
                        .putString("last_stage", stage).commit();
            }
            installHandler();
        } catch (Throwable ignored) {
        }
    }

    private static boolean recent() {
        long elapsed = SystemClock.elapsedRealtime() - started;
        // Example: with started = 1000, a time of 61000 gives an elapsed time of 60000, which is
        // recent. A time of 122000 gives 121000, which is not. A value of 0 means begin() was
        // never called.
        return started > 0L && elapsed >= 0L && elapsed <= WINDOW_MS;
    }

    private static void mark(String value) {
        try {
            // Outside the window, calls change nothing, so late callbacks cannot overwrite the
            // stage of a finished search.
            if (!recent()) return;
            stage = value;
            if (prefs != null) prefs.edit().putString("last_stage", value).apply();
        } catch (Throwable ignored) {
        }
    }

    public static void request() { mark("consulta de catálogo iniciada"); }

    public static void render() { mark("mostrando resultados"); }

    public static void nativeError() {
        mark("respuesta de error del catálogo original");
    }

    public static void authCode(String value) {
        try {
            if (!recent()) return;
            String safe = PanelSearchReport.authCode(value);
            // An empty result keeps any code captured earlier.
            if (!safe.isEmpty()) accessCode = safe;
        } catch (Throwable ignored) {
        }
    }

    public static void loginTransition() {
        try {
            // A new Throwable records the current call stack in the report.
            if (recent()) save("el control de acceso abrió el login", new Throwable());
        } catch (Throwable ignored) {
        }
    }

    private static void save(String event, Throwable throwable) {
        SharedPreferences local = prefs;
        if (local == null) return;
        String report = PanelSearchReport.format(event, Build.VERSION.SDK_INT, stage,
                screen, accessCode, throwable);
        // commit() escribe el informe de forma síncrona.
        local.edit().putString("report", report).remove("search_wall").commit();
    }

    public static void resumed(Activity activity) {
        try {
            screen = activity.getClass().getName();
            // The login screen is matched by class-name suffix. A report is saved only if none is
            // stored, so an earlier crash report is kept.
            if (recent() && screen.endsWith("LoginActivity")) {
                SharedPreferences local = prefs;
                if (local != null && local.getString("report", "").isEmpty()) {
                    save("pantalla de login después de buscar; causa sin determinar", new Throwable());
                }
            }
            final WeakReference<Activity> owner = new WeakReference<Activity>(activity);
            // The weak reference avoids holding an activity that has closed. If it has been
            // collected, no dialog appears.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    Activity current = owner.get();
                    if (current != null) show(current);
                }
            }, 800L);
        } catch (Throwable ignored) {
        }
    }

    private static void show(final Activity activity) {
        SharedPreferences local = prefs;
        String report = local == null ? "" : local.getString("report", "");
        // shown stops the same report from reappearing on every resume, and displaying stops
        // dialogs from stacking.
        if (report.isEmpty() || displaying || report.equals(shown)) return;
        displaying = true;
        shown = report;
        new AlertDialog.Builder(activity).setTitle("Diagnóstico de búsqueda").setMessage(report)
                .setPositiveButton("Copiar", new CopyReport(activity, report))
                .setNegativeButton("Descartar", new DiscardReport())
                .setOnDismissListener(new ClearDisplaying()).show();
    }

    private static final class Recorder implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler original;

        Recorder(Thread.UncaughtExceptionHandler original) {
            this.original = original;
        }

        @Override public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                // The report is written before the chained handler runs, because on Android that
                // handler normally ends the process.
                if (recent()) save("excepción no controlada", throwable);
            } catch (Throwable ignored) {
            }
            original.uncaughtException(thread, throwable);
        }
    }

    private static final class CopyReport implements DialogInterface.OnClickListener {
        final Activity activity; final String report;
        CopyReport(Activity activity, String report) {
            this.activity = activity;
            this.report = report;
        }
        @Override public void onClick(DialogInterface dialog, int which) {
            try {
                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service, nothing is copied and no toast appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(
                            "Diagnóstico de búsqueda", report));
                    Toast.makeText(activity, "Informe copiado", Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static final class DiscardReport implements DialogInterface.OnClickListener {
        @Override public void onClick(DialogInterface dialog, int which) {
            try {
                // Removing the report means later resumes find nothing to show.
                prefs.edit().remove("report").remove("search_wall").apply();
            } catch (Throwable ignored) {
            }
        }
    }

    private static final class ClearDisplaying implements DialogInterface.OnDismissListener {
        /**
         * Runs on every dismissal, whichever button closed the dialog, so a new report can be
         * shown later.
         */
        @Override public void onDismiss(DialogInterface dialog) { displaying = false; }
    }
}

/*
 * Resolves app-owned directories and files that need no storage permissions, and hands update APKs
 * to the system installer. Methods without a Context argument need init to have run first, or they
 * throw IllegalStateException. Caller-supplied names pass through segment before becoming path
 * parts. ensure creates directories on a best-effort basis, so a returned path may not exist.
 * installUpdate opens only files that resolve inside the private updates folder and shares them
 * through a FileProvider content URI.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/** Storage allowed by scoped storage without write permissions. */
public final class ScopedStorage {
    /** Application context set through init. */
    private static volatile Context application;

    /**
     * No instances; every member is static.
     */
    private ScopedStorage() {}

    /**
     * A null argument leaves any earlier context in place; the application context is stored in
     * preference to the one passed.
     */
    public static void init(Context context) {
        if (context == null) return;
        Context attached = context.getApplicationContext();
        application = attached != null ? attached : context;
    }

    private static Context context() {
        Context attached = application;
        if (attached == null) throw new IllegalStateException("Application context not attached");
        return attached;
    }

    private static File ensure(File directory) {
        // mkdirs failures and SecurityException are ignored, so callers must check isDirectory
        // themselves.
        try { if (!directory.isDirectory()) directory.mkdirs(); } catch (SecurityException ignored) { }
        return directory;
    }

    /**
     * Example: "my show/2" becomes "my_show_2", while null, empty, "." and ".." become "default";
     * results are cut to 80 characters.
     */
    private static String segment(String value) {
        if (value == null || value.length() == 0) return "default";
        value = value.replaceAll("[^A-Za-z0-9._-]", "_");
        if (value.equals(".") || value.equals("..")) return "default";
        return value.length() > 80 ? value.substring(0, 80) : value;
    }

    /**
     * Recreated on each call if it has been deleted.
     */
    public static File root() {
        return ensure(new File(context().getFilesDir(), "adamantium"));
    }

    /**
     * Only the path is built; the file itself is not created.
     */
    public static String propertiesPath() {
        return new File(root(), ".properties").getAbsolutePath();
    }

    /**
     * The trailing separator lets callers append a file name directly.
     */
    public static String directory(String name) {
        return ownedDirectory(context(), name).getAbsolutePath() + File.separator;
    }

    /** Prefers the app's external files directory and falls back to internal app-owned storage. */
    private static File ownedDirectory(Context context, String name) {
        String category = segment(name);
        try {
            File external = context.getExternalFilesDir(category);
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // directory must also exist and be writable, or internal storage is used.
            if (external != null && ensure(external).isDirectory() && external.canWrite()) return external;
        } catch (RuntimeException ignored) { }
        // The internal fallback is returned even if it could not be created.
        return ensure(new File(context.getFilesDir(), category));
    }

    /**
     * Returns the app-owned Download folder used for downloaded files.
     */
    public static File downloadsRoot(Context context) {
        // A subfolder is created inside the Download directory, but the Download directory itself
        // is what is returned.
        File root = ownedDirectory(context, Environment.DIRECTORY_DOWNLOADS);
        ensure(new File(root, "BrasilTV"));
        return root;
    }

    /**
     * Returns the app-owned Download folder using the already-initialized application context.
     */
    public static File downloadsRoot() {
        return downloadsRoot(context());
    }

    /** Returns the path for an update APK in the app's private updates folder. */
    public static String updatePath(Context context, String version) {
        // Example: version "1.2/beta" resolves to updates/v_1.2_beta/release.apk under the files
        // directory; only the folders are created.
        File directory = ensure(new File(new File(context.getFilesDir(), "updates"),
                "v_" + segment(version)));
        return new File(directory, "release.apk").getAbsolutePath();
    }

    /** Whether the private updates folder exists and is writable. */
    public static boolean available(Context context) {
        try {
            File directory = ensure(new File(context.getFilesDir(), "updates"));
            // Any runtime failure while creating or checking the folder counts as unavailable.
            return directory.isDirectory() && directory.canWrite();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /** Opens the installer for an update stored in the app-owned updates directory only. */
    public static boolean installUpdate(Context context, String apkPath, boolean noUserAction) {
        if (context == null) return false;
        try {
            // Canonical paths resolve ".." parts and symbolic links before the prefix comparison;
            // an IOException here is handled by the catch below.
            File apk = new File(apkPath).getCanonicalFile();
            File updates = new File(context.getFilesDir(), "updates").getCanonicalFile();
            // Reject sibling paths such as "updates2" that a plain prefix match would accept.
            if (!apk.getPath().startsWith(updates.getPath() + File.separator)
                    || !apk.isFile() || !apk.canRead()) {
                message(context, "Vuelve a descargar la actualización desde el panel.");
                return false;
            }
            // getUriForFile throws if the file is not covered by the provider's configured paths,
            // which the catch below turns into a message.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".downloadFileProvider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI; the ClipData carries the
            // same URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("Actualización", uri));
            // startActivity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (noUserAction) intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            message(context, "No se pudo abrir el instalador. Revisa la descarga y vuelve a intentar.");
            return false;
        }
    }

    private static void message(Context context, String text) {
        // Failures while showing the toast are ignored so that reporting a problem never throws.
        try { Toast.makeText(context, text, Toast.LENGTH_LONG).show(); } catch (RuntimeException ignored) { }
    }
}

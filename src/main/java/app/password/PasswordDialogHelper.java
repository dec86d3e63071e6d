/*
 * Holds one shared helper that builds a new set-PIN or verify-PIN dialog, attaches the caller's
 * listener and shows it in the given FragmentManager.
 */
package app.password;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.dialog.SetPasswordDialog;
import app.dialog.VerifyPasswordDialog;

/** Opens the parental PIN dialogs. */
public final class PasswordDialogHelper {
    private static final PasswordDialogHelper instance = new PasswordDialogHelper();

    private PasswordDialogHelper() {
    }

    public static PasswordDialogHelper getInstance() {
        return instance;
    }

    /** Asks for a new PIN (none is stored yet). */
    public void showSetPasswordDialog(FragmentManager manager, SetPasswordDialog.Listener listener) {
        // A new dialog on each call, with the listener set before show() so every callback reaches
        // it.
        SetPasswordDialog dialog = new SetPasswordDialog();
        dialog.setListener(listener);
        dialog.show(manager, "set_password");
    }

    /** Asks for the stored PIN. */
    public void showVerifyPasswordDialog(FragmentManager manager, VerifyPasswordDialog.Listener listener) {
        // Shown under its own tag, apart from the set-PIN dialog.
        VerifyPasswordDialog dialog = new VerifyPasswordDialog();
        dialog.setListener(listener);
        dialog.show(manager, "verify_password");
    }

    /**
     * Static, so it needs no instance; shows the text as a short toast.
     */
    public static void showTip(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

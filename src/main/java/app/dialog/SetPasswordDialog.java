/*
 * Shows a PIN form with a second confirm field. Accept stores the PIN through PasswordStore only
 * when both fields match and hold 4 to 8 digits, then closes the dialog and tells the listener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.password.PasswordStore;

/** Creates the parental PIN: 4 to 8 digits, typed twice. */
public final class SetPasswordDialog extends PinDialog {
    /**
     * A Cancel press reaches onCancel and then onDismiss, because a cancelled dialog is also
     * dismissed.
     */
    public interface Listener {
        void onCancel();

        void onDismiss();

        void onPasswordSet();
    }

    private Listener listener;
    EditText confirm;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The confirm field is added after the PIN field, before withButtons appends the error
        // line and buttons.
        LinearLayout body = form("Crea el PIN de control parental.");
        confirm = field("Confirmar PIN");
        body.addView(confirm);
        return withButtons(body);
    }

    @Override
    void accept() {
        String entered = pin.getText().toString();
        // "123" fails the digit rule, and "1234" with "1243" fails the match; either way the
        // dialog stays open with the error line.
        if (!entered.matches("[0-9]{4,8}") || !entered.equals(confirm.getText().toString())) {
            error.setText("Usa de 4 a 8 dígitos y confirma el mismo PIN.");
            return;
        }
        PasswordStore.INSTANCE.setPassword(entered);
        // Dismiss comes before onPasswordSet, so the listener acts on a closed dialog.
        dismiss();
        if (listener != null) listener.onPasswordSet();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }
}

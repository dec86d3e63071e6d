/*
 * Shows the PIN form alone and compares the entry with the PIN PasswordStore holds. A match closes
 * the dialog and reports onVerified; a mismatch keeps it open for another try.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.password.PasswordStore;

/** Asks for the parental PIN; a wrong one is refused and the dialog stays open. */
public final class VerifyPasswordDialog extends PinDialog {
    public interface Listener {
        void cancel();

        void onVerified();

        void onDismiss();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return withButtons(form("Introduce el PIN de control parental."));
    }

    @Override
    void accept() {
        // An exact text comparison with the stored string. On a mismatch the field is emptied, so
        // the next try starts blank.
        if (!pin.getText().toString().equals(PasswordStore.INSTANCE.getPassword())) {
            error.setText("PIN incorrecto");
            pin.setText("");
            return;
        }
        // Closing first, then reporting, so the listener never sees the dialog still open.
        dismiss();
        if (listener != null) listener.onVerified();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }
}

package db;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mine.R;

/**
 * A yes/no dialog on a layout holding dialog_message and the buttons dialog_positive and
 * dialog_negative. A button dismisses the dialog, then runs its listener.
 */
public class ConfirmDialog extends Dialog {
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public ConfirmDialog(Context context, int layout) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        message = findViewById(R.id.dialog_message);
        positive = findViewById(R.id.dialog_positive);
        negative = findViewById(R.id.dialog_negative);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positive, text, listener, BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negative, text, listener, BUTTON_NEGATIVE);
    }

    /** The button the remote starts on: Cancel, so a stray OK press deletes nothing. */
    public View getDefaultFocusView() {
        return negative;
    }

    private void bind(Button button, String text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            listener.onClick(this, which);
        });
    }
}

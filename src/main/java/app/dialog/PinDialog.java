package app.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/** The PIN dialogs' form: a message, PIN fields, an error line, Accept and Cancel. */
abstract class PinDialog extends DialogFragment {
    EditText pin;
    TextView error;
    Button accept;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /** Builds the form with this message and the PIN field; the subclass may add fields after it. */
    LinearLayout form(String message) {
        LinearLayout body = new LinearLayout(requireContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(48, 32, 48, 32);
        TextView text = new TextView(requireContext());
        text.setText(message);
        body.addView(text);
        pin = field("PIN");
        body.addView(pin);
        return body;
    }

    EditText field(String hint) {
        EditText field = new EditText(requireContext());
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setSingleLine(true);
        field.setHint(hint);
        return field;
    }

    /** Adds the error line and the buttons: Accept runs accept(), Cancel cancels the dialog. */
    View withButtons(LinearLayout body) {
        error = new TextView(requireContext());
        error.setTextColor(0xffff6b6b);
        body.addView(error);
        LinearLayout buttons = new LinearLayout(requireContext());
        accept = new Button(requireContext());
        accept.setText("Aceptar");
        accept.setOnClickListener(v -> accept());
        Button cancel = new Button(requireContext());
        cancel.setText("Cancelar");
        cancel.setOnClickListener(v -> getDialog().cancel());
        buttons.addView(accept);
        buttons.addView(cancel);
        body.addView(buttons);
        pin.requestFocus();
        return body;
    }

    abstract void accept();
}

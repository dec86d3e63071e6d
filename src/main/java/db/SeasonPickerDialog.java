package db;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.request.result.SeasonSeries;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Picks one of a series' seasons; the arrow beside the picker turns while it is open. */
public class SeasonPickerDialog {
    private final Context context;

    public SeasonPickerDialog(Context context) {
        this.context = context;
    }

    /** Lists the seasons with the selected one checked; onPick gets the chosen season entry. */
    public void show(final View anchor, final List seasons, int selected, final View arrow, final Function1 onPick) {
        String[] labels = new String[seasons.size()];
        for (int i = 0; i < labels.length; i++) {
            int number = ((SeasonSeries) seasons.get(i)).getSeasonNumber();
            labels[i] = number == 0 ? "Especiales" : "Temporada " + number;
        }
        if (arrow != null) arrow.setRotation(180f);
        new AlertDialog.Builder(context).setTitle("Temporadas")
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    dialog.dismiss();
                    onPick.invoke(seasons.get(which));
                })
                .setOnDismissListener(dialog -> {
                    if (arrow != null) arrow.setRotation(0f);
                    anchor.requestFocus();
                }).show();
    }
}

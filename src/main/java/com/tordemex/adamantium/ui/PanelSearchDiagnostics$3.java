/*
 * Copy-button handler that puts the given report on the clipboard as plain text and shows a short
 * toast. Nothing happens when the clipboard service is unavailable, and failures are ignored.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

class PanelSearchDiagnostics$3 implements DialogInterface.OnClickListener {
/**
 * Set once by the constructor; the report is the exact text shown in the dialog.
 */
final Activity activity; final String report;
	PanelSearchDiagnostics$3(Activity activity, String report) {
		this.activity = activity;
		this.report = report;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
		try {
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setPrimaryClip(ClipData.newPlainText(
						"Diagnóstico de búsqueda", report));
				Toast.makeText(activity, "Informe copiado", Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable ignored) {
		}
	}
}

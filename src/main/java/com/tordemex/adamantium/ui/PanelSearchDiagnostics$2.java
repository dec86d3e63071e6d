/*
 * Dismiss-button handler that deletes the saved search report and the search start stamp, ignoring
 * any failure.
 */
package com.tordemex.adamantium.ui;

import android.content.DialogInterface;

class PanelSearchDiagnostics$2 implements DialogInterface.OnClickListener {
	@Override public void onClick(DialogInterface dialog, int which) {
		try {
			PanelSearchDiagnostics.prefs.edit().remove("report").remove("search_wall").apply();
		} catch (Throwable ignored) {
		}
	}
}

/*
 * Clears the displaying flag when the report dialog closes, so another report can be shown.
 */
package com.tordemex.adamantium.ui;

import android.content.DialogInterface;

class PanelSearchDiagnostics$4 implements DialogInterface.OnDismissListener {
	@Override public void onDismiss(DialogInterface dialog) { PanelSearchDiagnostics.displaying = false; }
}

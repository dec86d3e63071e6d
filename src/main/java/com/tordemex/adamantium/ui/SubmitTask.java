/*
 * Posts the report data and auth map to the form's base address, turns the JSON reply or any
 * exception into an outcome, and passes a SubmitResult to PanelFeedback.main.
 */
package com.tordemex.adamantium.ui;

import java.util.HashMap;

import org.json.JSONObject;

class SubmitTask implements Runnable {
        final PanelFeedback.Form form;
		private final JSONObject data;
		private final HashMap auth;

		SubmitTask(PanelFeedback.Form form, JSONObject data, HashMap auth) {
			this.form = form;
			this.data = data;
			this.auth = auth;
		}

		@Override
		public void run() {
			boolean ok = false;
			String message;
			try {
				JSONObject response = PanelFeedback.post(form.base, data, auth);
				ok = response.optBoolean("ok");
				String id = response.optString("report_id");
				// A saved report whose mail_status is not "sent" still counts as ok; on failure
				// the reply's error text is shown, or a default message when it has none.
				message = ok ? "sent".equals(response.optString("mail_status"))
					? "Reporte enviado. Referencia: " + id
					: "Reporte guardado. El envío del correo está pendiente. Referencia: " + id
					: response.optString("error", "No se pudo guardar el reporte.");
			} catch (Exception e) {
				message = "No se pudo enviar. Revisa la conexión e inténtalo de nuevo.";
			}
			PanelFeedback.main.post(new SubmitResult(this, ok, message));
		}
	}

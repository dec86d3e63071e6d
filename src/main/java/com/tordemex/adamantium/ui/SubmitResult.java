/*
 * Applies a finished submission's outcome to its form, clearing the sending flag and re-enabling
 * submit, labelled for a new report on success or a retry on failure.
 */
package com.tordemex.adamantium.ui;

class SubmitResult implements Runnable {
		final SubmitTask task;
		private final boolean ok;
		private final String message;

		SubmitResult(SubmitTask task, boolean ok, String message) {
			this.task = task;
			this.ok = ok;
			this.message = message;
		}

		@Override
		public void run() {
			task.form.sending = false;
			task.form.finished = ok;
			task.form.submit.setEnabled(true);
			task.form.submit.setText(ok ? "Nuevo reporte" : "Reintentar envío");
			task.form.status.setText(message);
		}
	}

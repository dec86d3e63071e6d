/*
 * A login screen that gates entry to the rest of the app: it builds its form in code and either
 * submits the typed credentials or re-verifies a saved token through PanelAccess. On success it
 * opens WelcomeActivity by class name and finishes. While the screen is in the foreground, a
 * one-second tick polls PanelAccess; it moves on as soon as access is allowed and otherwise starts
 * a new verify whenever a retry is due. The busy flag lets only one request run at a time,
 * continuing stops the next screen from being launched twice, and foreground holds navigation back
 * while the screen is paused.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class PanelLoginActivity extends Activity {
	/**
	 * Delay between reconnect ticks; 1000 ms means at most one poll per second while the screen is
	 * visible.
	 */
	private static final int RECONNECT_INTERVAL_MS = 1000;

	private EditText user;
	private EditText password;
	private Button enter;
	private Button retry;
	private TextView status;
	/**
	 * True while a login or verify request is pending; submit and resumeSession return early while
	 * it is set.
	 */
	private boolean busy;
	/**
	 * Set by continueToApp before it starts the next screen, so a later tick or callback cannot
	 * launch it again.
	 */
	private boolean continuing;
	/**
	 * True between onResume and onPause; both the tick and the callback navigate only while it is
	 * set.
	 */
	private boolean foreground;
	private final Handler reconnectHandler = new Handler();
	private final Runnable reconnectTick = new Runnable() {
		@Override public void run() {
			// Returning here before postDelayed ends the polling chain, so with no saved token
			// nothing polls until the next onResume posts a fresh tick.
			if (!foreground || isFinishing() || continuing || !PanelAccess.hasToken()) return;
			if (PanelAccess.isAllowed()) {
				continueToApp();
				return;
			}
			// A new verify starts only when no request is pending and PanelAccess reports a retry
			// is due; the tick reschedules itself either way.
			if (!busy && PanelAccess.retryDue()) resumeSession();
			reconnectHandler.postDelayed(this, RECONNECT_INTERVAL_MS);
		}
	};

	@Override protected void onResume() {
		super.onResume();
		foreground = true;
		reconnectHandler.post(reconnectTick);
	}

	@Override protected void onPause() {
		foreground = false;
		// Callbacks are removed before super.onPause so that no tick runs while the screen is
		// paused.
		reconnectHandler.removeCallbacks(reconnectTick);
		super.onPause();
	}

	@Override protected void onDestroy() {
		reconnectHandler.removeCallbacks(reconnectTick);
		super.onDestroy();
	}

	@Override protected void onCreate(Bundle state) {
		super.onCreate(state);
		// PanelBridge is initialised with the application before any PanelAccess call below reads
		// the saved username or token.
		PanelBridge.init(getApplication());
		LinearLayout root = AccessTheme.shell(this, "Bienvenido", "Accede con tu usuario y contraseña");
		user = AccessTheme.input(this, root, "Usuario");
		user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		user.setHint("Tu usuario");
		user.setText(PanelAccess.username());
		user.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		password = AccessTheme.input(this, root, "Contraseña");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		password.setHint("Tu contraseña");
		password.setImeOptions(EditorInfo.IME_ACTION_GO);
		// The helper added the field to root; it is detached here so it can sit in a horizontal
		// row beside the toggle (-1 is MATCH_PARENT, and width 0 with weight 1 fills what the 116
		// dp toggle leaves).
		root.removeView(password);
		LinearLayout passwordRow = new LinearLayout(this);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1,
				AccessTheme.dp(this, 48));
		rowLp.bottomMargin = AccessTheme.dp(this, 8);
		root.addView(passwordRow, rowLp);
		passwordRow.addView(password, new LinearLayout.LayoutParams(0, -1, 1));
		final Button toggle = new Button(this);
		toggle.setText("MOSTRAR");
		toggle.setTextSize(13);
		toggle.setTextColor(0xffe7fbff);
		toggle.setBackgroundDrawable(AccessTheme.button());
		toggle.setFocusable(true);
		toggle.setContentDescription("Mostrar contraseña");
		LinearLayout.LayoutParams toggleLp = new LinearLayout.LayoutParams(
				AccessTheme.dp(this, 116), -1);
		toggleLp.leftMargin = AccessTheme.dp(this, 8);
		passwordRow.addView(toggle, toggleLp);
		toggle.setOnClickListener(new View.OnClickListener() {
			// Starts false, which matches the masked state the field was given above.
			private boolean visible;
			@Override public void onClick(View v) {
				// The selection is captured before the transformation is swapped and restored
				// afterwards, clamped to 0..length, so a value of -1 (no selection) becomes 0.
				int start = password.getSelectionStart(), end = password.getSelectionEnd();
				visible = !visible;
				password.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() :
						PasswordTransformationMethod.getInstance());
				password.setSelection(Math.max(0, Math.min(start, password.length())),
						Math.max(0, Math.min(end, password.length())));
				toggle.setText(visible ? "OCULTAR" : "MOSTRAR");
				toggle.setContentDescription(visible ? "Ocultar contraseña" : "Mostrar contraseña");
			}
		});
		enter = AccessTheme.action(this, root, "INICIAR SESIÓN");
		enter.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { submit(); } });
		// An optional "message" extra from the launching intent replaces the default status text.
		String message = getIntent().getStringExtra("message");
		status = AccessTheme.text(this, message == null ? "Tu acceso se valida de forma segura." : message, 13, 0xffa9bfcb);
		status.setMinHeight(AccessTheme.dp(this, 35));
		root.addView(status);
		retry = AccessTheme.action(this, root, "REINTENTAR CONEXIÓN");
		retry.setVisibility(View.GONE);
		retry.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { resumeSession(); } });
		Button subscription = AccessTheme.action(this, root, "Adquirir Membresía");
		subscription.setContentDescription("Adquirir Membresía en el sitio web");
		subscription.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// If no app can open the link, a dialog gives the address instead; a
					// SecurityException falls back to a toast.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/")));
				} catch (ActivityNotFoundException e) {
					new AlertDialog.Builder(PanelLoginActivity.this)
							.setTitle("Adquirir Membresía")
							.setMessage("Abre https://store.example/ desde el navegador de tu móvil o computadora para adquirir tu membresía.")
							.setPositiveButton("Entendido", null)
							.show();
				} catch (SecurityException e) {
					Toast.makeText(PanelLoginActivity.this,
							"Abre https://store.example/ para adquirir tu membresía.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int action, KeyEvent event) {
				// Handles both the soft keyboard's GO action and a hardware Enter key-down, and
				// consumes the event so the field does not act on it again.
				if (action == EditorInfo.IME_ACTION_GO || (event != null &&
						event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submit();
					return true;
				}
				return false;
			}
		});
		// With a stored token the screen re-verifies at once instead of waiting for credentials.
		if (PanelAccess.hasToken()) resumeSession();
		else user.requestFocus();
	}

	/**
	 * Disables both buttons and both fields while a request runs; the failure path calls this with
	 * false to re-enable them.
	 */
	private void setBusy(boolean value, String message) {
		busy = value;
		enter.setEnabled(!value);
		retry.setEnabled(!value);
		user.setEnabled(!value);
		password.setEnabled(!value);
		status.setText(message);
	}

	private void submit() {
		if (busy) return;
		// The username is trimmed but the password is taken exactly as typed; if either is empty,
		// no request is sent.
		String username = user.getText().toString().trim();
		String secret = password.getText().toString();
		if (username.length() == 0 || secret.length() == 0) {
			status.setText("Completa el usuario y la contraseña.");
			return;
		}
		setBusy(true, "Validando tu acceso…");
		PanelAccess.login(username, secret, callback());
	}

	private void resumeSession() {
		if (busy) return;
		setBusy(true, "Reconectando con tu sesión guardada…");
		PanelAccess.verify(callback());
	}

	/**
	 * Each request gets its own callback, and its result is dropped once the activity is
	 * finishing.
	 */
	private PanelAccess.Callback callback() {
		return new PanelAccess.Callback() {
			@Override public void done(boolean allowed, String message) {
				if (isFinishing()) return;
				if (allowed) {
					password.setText("");
					// On success the controls are left disabled because the screen is about to
					// leave; if it is paused, the tick after the next onResume performs the
					// navigation.
					busy = false;
					if (foreground) continueToApp();
					return;
				}
				setBusy(false, message);
				// The retry button is shown only when a token is still stored, since resumeSession
				// can only verify a saved session.
				retry.setVisibility(PanelAccess.hasToken() ? View.VISIBLE : View.GONE);
			}
		};
	}

	private void continueToApp() {
		// Checks isAllowed again so that a stale call cannot open the app without access.
		if (continuing || !PanelAccess.isAllowed()) return;
		continuing = true;
		Intent intent = new Intent();
		intent.setClassName(this, "com.quavilio.brasiliptv.ui.activity.WelcomeActivity");
		startActivity(intent);
		finish();
	}

	@Override public void onBackPressed() {
		// Back sends the whole task to the background rather than closing this screen, so the
		// login cannot be dismissed.
		moveTaskToBack(true);
	}
}

/*
 * Builds a scrolling account card in code and keeps it current. The constructor lays out a title,
 * a focusable username line, name, plan, expiry, device and session lines and a logout button,
 * then fills them once via refresh. refresh rereads the account JSON from PanelAccess and rewrites
 * every line. While the view is attached, a self-reposting task calls refresh every ten seconds,
 * and the owning fragment also calls refresh and focusDetails.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

final class PanelAccountView extends ScrollView {
    private final Activity activity;
    private final TextView username;
    private final TextView name;
    private final TextView plan;
    private final TextView expiration;
    private final TextView devices;
    private final TextView session;
    /**
     * Each run refreshes and then reposts itself 10000 ms later, so the loop continues until its
     * callbacks are removed on detach.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override public void run() { refresh(); postDelayed(this, 10000L); }
    };

    PanelAccountView(Activity ctx) {
        super(ctx);
        activity = ctx;
        setFillViewport(true);
        setFocusable(false);
        setBackgroundColor(-16248549);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(AccessTheme.dp(ctx, 32.0F), AccessTheme.dp(ctx, 24.0F), AccessTheme.dp(ctx, 32.0F), AccessTheme.dp(ctx, 24.0F));
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(AccessTheme.dp(ctx, 24.0F), AccessTheme.dp(ctx, 20.0F), AccessTheme.dp(ctx, 24.0F), AccessTheme.dp(ctx, 22.0F));
        card.setBackgroundDrawable(AccessTheme.panel(-267378643, -9205098));
        root.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = AccessTheme.text(ctx, "Mi cuenta", 27, -1443585);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        card.addView(title);
        card.addView(AccessTheme.text(ctx, "TORDEMEX ADAMANTIUM", 14, -7477005));

        username = AccessTheme.text(ctx, "", 21, -1574657);
        // Made focusable so focusDetails can move focus here, since the scroll view itself is set
        // non-focusable.
        username.setFocusable(true);
        username.setBackgroundDrawable(AccessTheme.field());
        username.setPadding(AccessTheme.dp(ctx, 12.0F), AccessTheme.dp(ctx, 12.0F), AccessTheme.dp(ctx, 12.0F), AccessTheme.dp(ctx, 12.0F));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = AccessTheme.dp(ctx, 18.0F); p.bottomMargin = AccessTheme.dp(ctx, 12.0F);
        card.addView(username, p);

        name = AccessTheme.text(ctx, "", 18, -2627346);
        card.addView(name);
        plan = AccessTheme.text(ctx, "", 19, -2627346);
        card.addView(plan);
        expiration = AccessTheme.text(ctx, "", 17, -4402981);
        card.addView(expiration);
        devices = AccessTheme.text(ctx, "", 17, -4402981);
        card.addView(devices);
        session = AccessTheme.text(ctx, "", 14, -7416398);
        card.addView(session);

        AccessTheme.action(ctx, card, "CERRAR SESIÓN").setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { PanelAccess.logout(activity); }
        });
        refresh();
    }

    void refresh() {
        JSONObject account = PanelAccess.account();
        username.setText("Usuario: " + account.optString("username"));
        String displayName = account.optString("name");
        name.setText(displayName);
        // optString gives "" for a missing name, so the line is hidden rather than left blank.
        name.setVisibility(displayName.length() == 0 ? GONE : VISIBLE);
        plan.setText("Plan: " + account.optString("plan"));
        long exp = account.optLong("expires_at");
        // A zero or missing expires_at shows a dash. Otherwise the seconds value is scaled to
        // milliseconds (60 becomes 60000) and formatted as a medium date with a short time in
        // Spanish.
        String expLabel = exp > 0L
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, new Locale("es")).format(new Date(exp * 1000L))
                : "—";
        expiration.setText("Vencimiento: " + expLabel);
        // Missing counts read as 0, giving "0 de 0".
        devices.setText("Dispositivos: " + account.optInt("assigned_devices") + " de " + account.optInt("max_devices"));
        session.setText(PanelAccess.isAllowed() ? "Sesión validada" : "Pendiente de validar la sesión");
    }

    void focusDetails() { username.requestFocus(); }

    /**
     * Removing any pending run before posting keeps a repeated attach from starting a second
     * ten-second loop.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); removeCallbacks(refreshTask); post(refreshTask); }
    /**
     * Removing callbacks here stops the self-reposting loop so it cannot keep running against a
     * detached view.
     */
    @Override protected void onDetachedFromWindow() { removeCallbacks(refreshTask); super.onDetachedFromWindow(); }
}

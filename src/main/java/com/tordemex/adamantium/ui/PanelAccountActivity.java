/*
 * Builds a simple account screen in code. It reads the account JSON from PanelAccess once in
 * onCreate and adds text rows for username, plan, expiry and device count to the shell layout from
 * AccessTheme. It also wires two action buttons: one closes this activity and one hands logout to
 * PanelAccess. The values are not refreshed while the screen stays open.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class PanelAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout root = AccessTheme.shell(this, "Mi cuenta", "");
        JSONObject account = PanelAccess.account();
        root.addView(AccessTheme.text(this, account.optString("username"), 23, -7345933));
        root.addView(AccessTheme.text(this, account.optString("plan"), 19, -1115649));
        // optLong yields 0 when the key is absent. The value is treated as seconds and multiplied
        // by 1000 for Date, so 90 becomes 90000 ms.
        long exp = account.optLong("expires_at");
        root.addView(AccessTheme.text(this, "Vence: " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, new Locale("es")).format(new Date(exp * 1000L)), 16, -4403239));
        root.addView(AccessTheme.text(this, "Dispositivos: " + account.optInt("assigned_devices") + " de " + account.optInt("max_devices"), 16, -4403239));
        AccessTheme.action(this, root, "VOLVER").setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });
        AccessTheme.action(this, root, "CERRAR SESIÓN").setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { PanelAccess.logout(PanelAccountActivity.this); }
        });
    }
}

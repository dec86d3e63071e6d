package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordemex.adamantium.ui.PanelRoutes;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Opens the VOD screens; the panel may send the intent to its own screen instead. */
public final class VodNavigator {
    public static final VodNavigator INSTANCE = new VodNavigator();

    private VodNavigator() {
    }

    /** Kotlin's default-argument form of startActivity (extras default to none). */
    public static void launch(VodNavigator navigator, Context context, Class<?> target, Object extras,
            Function1 setup, int mask, Object marker) {
        navigator.startActivity(context, target, (mask & 2) != 0 ? null : (Bundle) extras, setup);
    }

    /** Starts the screen with the extras and the values setup puts in the map. */
    public static void startActivity(Context context, Class<?> target, Bundle extras,
            Function1<? super Map<String, Object>, Unit> setup) {
        Intent intent = new Intent(context, target);
        if (extras != null) intent.putExtras(extras);
        Map<String, Object> values = new LinkedHashMap<>();
        if (setup != null) setup.invoke(values);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Object v = value.getValue();
            if (v instanceof String) intent.putExtra(value.getKey(), (String) v);
            else if (v instanceof Integer) intent.putExtra(value.getKey(), (Integer) v);
            else if (v instanceof Boolean) intent.putExtra(value.getKey(), (Boolean) v);
            else if (v instanceof Serializable) intent.putExtra(value.getKey(), (Serializable) v);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(PanelRoutes.rewrite(context, intent));
    }
}

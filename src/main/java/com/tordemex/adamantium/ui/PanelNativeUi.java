/*
 * Finds resources and views by name at runtime, calls methods by reflection, and builds dynamic
 * proxies for interfaces loaded by class name. The view helpers resolve a view id through resource
 * and then change its visibility, text or click handling. An unknown name throws
 * IllegalArgumentException, which callers can pass to error for logging.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Low-level native reflection and view helpers. */
public final class PanelNativeUi {
    /**
     * getIdentifier returns 0 when nothing in the app's own package matches the name and type, so
     * a misspelled name fails at once instead of passing id 0 on.
     */
    static int resource(Activity activity, String type, String name) {
        int id = activity.getResources().getIdentifier(name, type,
                activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("Missing native " + type + "/" + name);
        }
        return id;
    }

    static View view(Activity activity, String idName) {
        return activity.findViewById(resource(activity, "id", idName));
    }

    /**
     * getMethod finds only public methods whose parameter types match exactly; exceptions thrown
     * by the target arrive wrapped in InvocationTargetException.
     */
    static Object call(Object target, String name, Class[] parameters,
            Object... arguments) throws Exception {
        return target.getClass().getMethod(name, parameters).invoke(target, arguments);
    }

    static Object call(Object target, String name) throws Exception {
        return call(target, name, new Class[0]);
    }

    static Object callback(String type, final InvocationHandler handler)
            throws Exception {
        final Class<?> iface = Class.forName(type);
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[]{iface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method,
                            Object[] arguments) throws Throwable {
                        // Object methods are answered here so the caller's handler sees only
                        // interface methods: equals compares identity and toString returns a fixed
                        // label.
                        if (method.getDeclaringClass() == Object.class) {
                            if (method.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            }
                            if (method.getName().equals("equals")) {
                                return proxy == arguments[0];
                            }
                            return "Panel native callback";
                        }
                        return handler.invoke(proxy, method, arguments);
                    }
                });
    }

    /**
     * Loading kotlin.Unit by name avoids a compile-time reference and throws if Kotlin is absent
     * at runtime.
     */
    static Object unit() throws Exception {
        return Class.forName("kotlin.Unit").getField("INSTANCE").get(null);
    }

    static void visible(Activity activity, String idName, boolean visible) {
        View item = view(activity, idName);
        // The null check covers an id that exists but is not in the current layout; an unknown
        // name has already thrown.
        if (item != null) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    static void text(Activity activity, String idName, String value) {
        View item = view(activity, idName);
        // Views that are not TextViews are skipped silently.
        if (item instanceof TextView) {
            ((TextView) item).setText(value);
        }
    }

    static void click(Activity activity, String idName,
            View.OnClickListener listener) {
        View item = view(activity, idName);
        if (item != null) {
            item.setClickable(true);
            item.setFocusable(true);
            item.setOnClickListener(listener);
        }
    }

    static void background(Activity activity, View target) {
        target.setBackgroundResource(resource(activity, "mipmap", "bg_home"));
    }

    static void error(Activity activity, Exception error) {
        Log.e("PanelNativeUi", "No se pudo preparar la vista nativa", error);
    }
}

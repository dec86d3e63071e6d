/*
 * Drives the app from launch to its first screen in a 960x540 dp landscape configuration. Native
 * graphics mode is used so that the window can be drawn into real pixels. The launcher activity is
 * found through the package manager's launch intent rather than by name. The server is kept in the
 * inherited field so that AppTest's teardown stops it.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilio.brasiliptv.app.AppWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.PanelServer;

/**
 * The program's start, as README's start command runs it: the panel stand-in on its shipped
 * data, the Application, then the launcher activity. Prints the first screen's texts and saves
 * it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStartTest extends AppTest {

    @Test
    public void startsAtTheLoginGate() throws Exception {
        server = PanelServer.fromFolder(new File("stubs/server"));
        System.setProperty("panel.api.base", server.start());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppWrapper);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws at once if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collect(first.getWindow().getDecorView(), texts);
        System.out.println("First screen (" + launcher.getSimpleName() + "):");
        for (String text : texts) System.out.println("  " + text);
        assertTrue(texts.toString(), texts.contains("Bienvenido") && texts.contains("INICIAR SESIÓN"));

        View root = first.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the layout that setup() performed.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped together with its whole subtree. An empty TextView is listed by
        // its hint in brackets, so a blank field without a hint prints as [null].
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            out.add(text.length() > 0 ? text.toString() : "[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

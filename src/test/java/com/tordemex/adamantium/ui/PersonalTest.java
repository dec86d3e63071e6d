/*
 * Exercises the personal centre opened from the home screen, against two stubs. One is the panel
 * stub from serve; the other is a PortalServer whose address is published through the
 * portal.api.base system property. Each test starts logged in with the panel loaded and clicks the
 * home account button. It then builds the started activity from its intent, keeping the controller
 * so tests can pause, resume or recreate it. Views are found by walking the tree for TextView
 * text, and pages by fragment tag or by the favourites container. stopPortal clears the property
 * and locks the adult session, so a grant made in one test does not carry into the next.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.password.PasswordStore;

import com.main.ui.activity.HomeActivity;
import com.mine.R;
import com.mine.ui.activity.PersonalActivity;
import com.module.event.ClosePersonalEvent;
import com.vod.ui.activity.TopicActivity;
import com.vod.ui.activity.VodDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** Home's "Mi cuenta" button opens the personal centre: its menu, the account page and the favourites. */
@Config(qualifiers = "w960dp-h540dp-land")
public class PersonalTest extends AppTest {
    private PortalServer portal;
    /**
     * Kept for pause, resume and recreate; after recreate, personal must be read from it again.
     */
    private ActivityController<PersonalActivity> controller;
    private PersonalActivity personal;

    @Before
    public void openFromHome() throws Exception {
        serve(emptyCatalog(), account("ana", "clave123", true));
        portal = PortalServer.fromFolder(new File("stubs/server"));
        // start returns the stub's base address; stopPortal clears the property again.
        System.setProperty("portal.api.base", portal.start());
        // Login must succeed and the panel must finish loading before home is built.
        assertTrue(login("ana", "clave123"));
        waitFor(PanelBridge::loaded);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mIvPersonal).performClick();
        // Under Robolectric the click only records the intent, so the centre is built from it
        // here.
        Intent next = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(PersonalActivity.class, next).setup();
        personal = controller.get();
    }

    @After
    public void stopPortal() {
        portal.stop();
        System.clearProperty("portal.api.base");
        PanelAdultUi.session.lock();
    }

    @Test
    public void miCuentaShowsTheFilteredMenuAndTheAccount() {
        // Both "Mis favoritos" and "Favoritos +18" open their page in the same favourites
        // container.
        assertEquals(Arrays.asList("Mi cuenta", "Mis suscripciones", "Compartir la app", "Control parental",
                "Reportar un problema", "Acerca de", "Mis pedidos", "Mis favoritos", "Favoritos +18"),
                texts(personal.findViewById(R.id.mMenu)));
        // Pages are tagged f201, f206 and so on; the account page fills in later with the served
        // user and plan.
        waitFor(() -> page("f201") != null && texts(page("f201").getView()).contains("Usuario: ana"));
        assertTrue(texts(page("f201").getView()).contains("Plan: Premium"));
        controller.pause().resume();

        open("Reportar un problema");
        waitFor(() -> page("f206") != null && page("f206").getView() != null);
        // Clicking the report page's root view opens the feedback form as a child fragment tagged
        // feedback.
        page("f206").getView().performClick();
        waitFor(() -> page("f206").getChildFragmentManager().findFragmentByTag("feedback") != null);
        // A recreated centre keeps the panel it shows, with the form opened in it.
        personal = controller.recreate().get();
        waitFor(() -> page("f206") != null && page("f206").getChildFragmentManager().findFragmentByTag("feedback") != null);

        open("Mi cuenta");
        // Signing out starts the login activity, finishes the centre and drops the stored token.
        find(page("f201").getView(), "CERRAR SESIÓN").performClick();
        assertEquals(PanelLoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(personal.isFinishing());
        assertFalse(PanelAccess.hasToken());
    }

    @Test
    public void favouritesAreListedOpenedAndDeleted() {
        View favorites = favourites("Mis favoritos");
        View grid = favorites.findViewById(R.id.mGridView);
        // The two served favourites arrive in this order, and the total label counts them.
        waitFor(() -> texts(grid).equals(Arrays.asList("Rescate", "La casa")));
        assertEquals("2", text(favorites, R.id.mTotalText));

        ((ViewGroup) grid).getChildAt(0).performClick();
        // Clicking the first item opens its detail screen with content id 1002 in the extra.
        Intent detail = shadowOf(personal).getNextStartedActivity();
        assertEquals(VodDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("extra_content_id"));

        // Edit mode prefixes each label with "Borrar: "; settle lets the clock run so the grid's
        // animations end before it is read.
        favorites.findViewById(R.id.mEditLayout).performClick();
        settle(() -> texts(grid).equals(Arrays.asList("Borrar: Rescate", "Borrar: La casa")));
        favorites.findViewById(R.id.mDeleteLayout).performClick();
        // Clear-all is refused with a toast while edit mode is on.
        assertEquals("Sal primero del modo de edición", ShadowToast.getTextOfLatestToast());
        // In edit mode a click deletes; a second click straight after it is ignored.
        ((ViewGroup) grid).getChildAt(0).performClick();
        ((ViewGroup) grid).getChildAt(1).performClick();
        // One item is left, and the total falls from 2 to 1.
        settle(() -> texts(grid).equals(Arrays.asList("Borrar: La casa")));
        assertEquals("1", text(favorites, R.id.mTotalText));
        // The deleted favourite stays gone when the screen pauses and resumes.
        controller.pause().resume();
        settle(() -> texts(grid).equals(Arrays.asList("Borrar: La casa")));

        // Back ends edit mode instead of closing the centre, restoring the plain labels.
        personal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(() -> texts(grid).equals(Arrays.asList("La casa")));
        assertFalse(personal.isFinishing());

        View reopened = favourites("Mis favoritos");
        waitFor(() -> texts(reopened.findViewById(R.id.mGridView)).equals(Arrays.asList("La casa")));
        reopened.findViewById(R.id.mDeleteLayout).performClick();
        // The latest dialog is reached through the root of its message view.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message).getRootView();
        assertTrue(texts(dialog).contains("¿Borrar todos los favoritos?"));
        find(dialog, "Aceptar").performClick();
        // After confirming, the empty-state text shows and the total reads 0.
        waitFor(() -> reopened.findViewById(R.id.mTextNoRecords).getVisibility() == View.VISIBLE);
        assertEquals("Aún no tienes favoritos", text(reopened, R.id.mTextNoRecords));
        assertEquals("0", text(reopened, R.id.mTotalText));
    }

    @Test
    public void topicFavouriteOpensItsTitles() throws Exception {
        // The portal is rebuilt from the same JSON with a type 3 favourite appended, whose content
        // id is 501.
        portal.stop();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/portal.json").toPath()), "UTF-8"));
        data.getJSONArray("favorites").put(new JSONObject().put("id", 14).put("contentId", "501").put("name", "Navidad")
                .put("type", "3").put("restricted", 0));
        portal = new PortalServer(data);
        System.setProperty("portal.api.base", portal.start());
        View grid = favourites("Mis favoritos").findViewById(R.id.mGridView);
        waitFor(() -> texts(grid).contains("Navidad"));
        ((ViewGroup) grid).getChildAt(2).performClick();
        Intent topic = shadowOf(personal).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The topic screen, built from that intent, must list the topic's name and its titles from
        // the portal.
        View screen = Robolectric.buildActivity(TopicActivity.class, topic).setup().get().getWindow().getDecorView();
        waitFor(() -> texts(screen).containsAll(Arrays.asList("Navidad", "Nieve en diciembre", "La cena de Nochebuena")));
    }

    @Test
    public void adultFavouritesAskForTheParentalPin() {
        // With no PIN stored, the adult page opens the set_password dialog and keeps the grid
        // invisible until a PIN is saved.
        View favorites = favourites("Favoritos +18");
        FragmentManager dialogs = favouritesPage().getChildFragmentManager();
        waitFor(() -> dialogs.findFragmentByTag("set_password") != null);
        Fragment create = dialogs.findFragmentByTag("set_password");
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.mGridView).getVisibility());
        pin(create, "12", "12");
        // A two-digit PIN is refused, and a mismatched confirmation leaves the stored password
        // empty.
        assertEquals("Usa de 4 a 8 dígitos y confirma el mismo PIN.", error(create));
        pin(create, "1234", "4321");
        assertEquals("", PasswordStore.INSTANCE.getPassword());
        pin(create, "1234", "1234");
        assertEquals("1234", PasswordStore.INSTANCE.getPassword());
        assertEquals("PIN guardado", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.mGridView).getVisibility());
        // Locked adult section: the restricted page lists nothing.
        waitFor(() -> favorites.findViewById(R.id.mTextNoRecords).getVisibility() == View.VISIBLE);

        // After grant, reopening the adult page asks to verify the saved PIN instead of creating
        // one.
        PanelAdultUi.session.grant();
        View again = favourites("Favoritos +18");
        FragmentManager verify = favouritesPage().getChildFragmentManager();
        waitFor(() -> verify.findFragmentByTag("verify_password") != null);
        Fragment check = verify.findFragmentByTag("verify_password");
        pin(check, "9999", null);
        assertEquals("PIN incorrecto", error(check));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.mGridView).getVisibility());
        pin(check, "1234", null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.mGridView).getVisibility());
        // Only after the right PIN does the grid show the restricted favourite.
        waitFor(() -> texts(again.findViewById(R.id.mGridView)).equals(Arrays.asList("Noche roja")));

        // A ClosePersonalEvent posted on the default bus finishes the centre.
        EventBus.getDefault().post(new ClosePersonalEvent());
        assertTrue(personal.isFinishing());
    }

    @Test
    public void unreachablePortalIsReported() {
        // With the portal stopped, the load fails: a toast reports it and the loading view is
        // hidden.
        portal.stop();
        View favorites = favourites("Mis favoritos");
        // String.valueOf turns a missing toast into the text "null", so startsWith never runs on
        // null.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se pudo completar la solicitud ("));
        assertEquals(View.GONE, favorites.findViewById(R.id.mLoadingView).getVisibility());
    }

    private Fragment page(String tag) {
        return personal.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Fragment favouritesPage() {
        return personal.getSupportFragmentManager().findFragmentById(R.id.mFavoriteContainer);
    }

    private void open(String entry) {
        find(personal.findViewById(R.id.mMenu), entry).performClick();
    }

    /**
     * Returns the view of the container's current fragment; requireView throws if that page has no
     * view yet.
     */
    private View favourites(String entry) {
        open(entry);
        return favouritesPage().requireView();
    }

    /** Types into the PIN dialog's fields and presses Accept. */
    private static void pin(Fragment dialog, String pin, String confirm) {
        ((EditText) PanelBridge.get(dialog, "pin")).setText(pin);
        // The verify_password dialog is called with a null confirm, so only the pin field is
        // filled.
        if (confirm != null) ((EditText) PanelBridge.get(dialog, "confirm")).setText(confirm);
        ((View) PanelBridge.get(dialog, "accept")).performClick();
        waitFor(() -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(Fragment dialog) {
        return ((TextView) PanelBridge.get(dialog, "error")).getText().toString();
    }

    /** Like waitFor, while the clock moves on (the grid's item animations end). */
    private static void settle(BooleanSupplier condition) {
        // Each poll moves the main looper on by 100 ms before testing, so time-driven animations
        // can finish.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Depth-first search for the first TextView, in tree order, whose whole text equals the given
     * string; null if none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects every TextView text depth-first, a parent before its children, so the list order
     * follows the view tree.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}

/*
 * Adds two locked entries, adult live channels and adult movies, to a host TV home screen. It
 * finds the host's views by resource name and drives the host's objects through reflection.
 * Lifecycle callbacks registered once by install track the current home activity and relock the
 * session when the user changes, when session.stopped reports it, or when home is destroyed
 * outside a configuration change. The menu buttons run requirePin before showLive or showMovies.
 * Channel lists are prepared on one background worker and applied on the main handler, where a
 * request counter drops stale results. All switching is coordinated through shared static flags
 * (live, entering, autoPlayPending, generalChannel, nativeSelection), so these methods are meant
 * to run on the main thread.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Secuencia separada de PIN, navegación, canales adultos y películas XXX. */
public final class PanelAdultUi {
    /**
     * View ids given to the two injected buttons. They are used by setNextFocusUpId/DownId in
     * attach and alignMenu, so the D-pad moves between the native tabs and these buttons.
     */
    private static final int ADULT_BUTTON = 11343873;
    private static final int MOVIE_BUTTON = 11343874;

    /**
     * Shared unlock state: every path that shows adult channels, movies or playback checks
     * session.allowed() first.
     */
    static final PanelAdultSession session = new PanelAdultSession();
    /**
     * One thread, so catalog preparations run one at a time in the order they were submitted;
     * their results are always posted back to main.
     */
    private static final ExecutorService catalogWorker = Executors.newSingleThreadExecutor();
    static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Current home screen, held weakly. Most entry points return early when they are given a
     * different activity. The static views below belong to this activity and are dropped whenever
     * it changes or is destroyed.
     */
    static WeakReference<Activity> home = new WeakReference<>(null);
    /**
     * Username seen at the last resume; a different name on a later resume locks the session
     * before it is stored.
     */
    static String user = "";
    /**
     * Keeps install from registering the lifecycle callbacks a second time.
     */
    private static boolean installed;
    /**
     * True while the adult channel list is the active section. applyChannels discards any result
     * whose adult flag differs from it.
     */
    private static volatile boolean live;
    /**
     * Set while this class switches pager pages itself, so nativeFocus and nativeClick ignore the
     * tab events that this switch produces. It is cleared in a runnable posted after the switch.
     */
    private static boolean entering;
    /**
     * Requests one autoplay of the first adult channel. showLive sets it; autoPlayFirst clears it
     * once a click succeeds; lock, general and showMovies cancel it.
     */
    private static boolean autoPlayPending;
    /**
     * Increments on every loadChannels call. For example, if loads 3 and 4 are queued and result 3
     * arrives after 4 was issued, applyChannels drops result 3 because 3 != channelRequest.
     */
    private static int channelRequest;
    /**
     * Wrong PIN entries since the last success or lockout; the fifth one starts a 30 second block
     * and resets the count to 0.
     */
    private static int failures;
    /**
     * Native tab position that was focused while an adult section was open, or -1. A later click
     * on that same position is still handled by nativeClick after general mode has been restored.
     */
    private static int nativeSelection = -1;
    /**
     * Screen that currently shows the PIN dialog, so a second dialog is not opened over it.
     */
    private static WeakReference<Activity> prompt = new WeakReference<>(null);
    /**
     * End of the PIN lockout in SystemClock.elapsedRealtime milliseconds. Because that clock
     * counts from boot, changing the wall clock does not shorten the block.
     */
    private static long blockedUntil;
    static View adultButton;
    static View movieButton;
    /**
     * The movie screen and its adapter are built lazily by showMovies, once per home activity.
     */
    static View movieScreen;
    static Object movieAdapter;
    static TextView expiry;
    /**
     * The list instance last passed to the movie adapter; refreshMovies compares it by identity to
     * skip redundant updates.
     */
    static ArrayList shownMovieRows;
    /**
     * Message laid over the movie grid; it is visible only while the row list is empty.
     */
    private static TextView empty;
    /**
     * Channel code queued by playGeneralChannel and consumed by playPendingGeneral after the
     * general list is applied. An empty string means nothing is pending.
     */
    private static String generalChannel = "";

    /**
     * Repeats every 10 seconds while home is alive: it refreshes the expiry label, recenters the
     * action bar and reattaches favorites. It stops rescheduling once home is gone or finishing.
     * attach removes it before posting, so only one chain runs.
     */
    private static final Runnable tick = new Runnable() {
        @Override public void run() {
            Activity activity = home.get();
            if (activity == null || activity.isFinishing()) return;
            expiration(activity);
            centerActions(activity);
            PanelChannelFavorites.attach(activity);
            main.postDelayed(this, 10_000L);
        }
    };

    /**
     * Reloads the adult list after the host reports a channel change, but only while adult live
     * mode is active and unlocked; otherwise it does nothing.
     */
    private static final Runnable nativeRefresh = new Runnable() {
        @Override public void run() {
            Activity activity = home.get();
            if (activity != null && !activity.isFinishing() && live && session.allowed()) {
                loadChannels(activity, true);
            }
        }
    };

    /**
     * Wraps refreshMovies so it can be reposted and removed by identity while the grid is
     * computing its layout.
     */
    private static final Runnable movieRefresh = new Runnable() {
        @Override public void run() { refreshMovies(); }
    };

    public static boolean unlocked() { return session.allowed(); }
    public static boolean liveMode() { return live; }
    /**
     * True only for the current home activity and only while the movie screen exists and is
     * VISIBLE.
     */
    public static boolean moviesVisible(Activity activity) {
        return activity == home.get() && movieScreen != null && movieScreen.getVisibility() == View.VISIBLE;
    }
    public static boolean anyMoviesVisible() { return moviesVisible(home.get()); }
    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. For example, at density
     * 1.5, 24 dp gives 36.5, which becomes 36.
     */
    private static int dp(Context context, float value) { return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f); }
    /**
     * Looks up a host resource id by its name in the app's own package; getIdentifier returns 0
     * when no such name exists.
     */
    private static int res(Context context, String type, String name) { return context.getResources().getIdentifier(name, type, context.getPackageName()); }
    private static View find(Activity activity, String name) { return activity.findViewById(res(activity, "id", name)); }
    /**
     * Calls a public method, including an inherited one, that matches the exact parameter types.
     * Any reflection failure or exception thrown by the target propagates, and every caller
     * catches it.
     */
    private static Object call(Object target, String name, Class[] types, Object... values) throws Exception { return target.getClass().getMethod(name, types).invoke(target, values); }
    /**
     * Reads the static INSTANCE field, which is how a Kotlin object declaration exposes its single
     * instance.
     */
    private static Object singleton(String type) throws Exception { return Class.forName(type).getField("INSTANCE").get(null); }
    private static Object pinStore() throws Exception { return singleton("app.password.PasswordStore"); }

    /**
     * Stamps the current time as the unlock time in the host's PIN store, keeping the host's own
     * check in step with this session; lock writes 0 instead.
     */
    private static void nativeGrant() {
        try { call(pinStore(), "setUnlockTime", new Class[]{long.class}, System.currentTimeMillis()); }
        catch (Exception ignored) {}
    }

    /**
     * Idempotent because of installed. Besides the lifecycle callbacks, it also installs
     * PanelContinue and PanelFeedback, so it should run before any activity resumes.
     */
    public static void install(Application app) {
        if (installed) return;
        installed = true;
        PanelContinue.install(app);
        PanelFeedback.install(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) { session.started(); }
            // A user change is checked first, so the previous user's unlock never carries over to
            // the new one.
            @Override public void onActivityResumed(Activity activity) {
                String current = PanelAccess.username();
                if (!current.equals(user)) { lock(); user = current; }
                if (activity.getClass().getName().equals("com.main.ui.activity.HomeActivity")) {
                    // A new home instance invalidates every cached view, because those views
                    // belong to the old activity.
                    if (home.get() != activity) {
                        home = new WeakReference<>(activity);
                        adultButton = null; movieButton = null; movieScreen = null; movieAdapter = null; shownMovieRows = null; expiry = null;
                    }
                    // Posted so attach runs after resume returns; attach also retries on its own
                    // until the tab grid has a width.
                    activity.getWindow().getDecorView().post(new Runnable() { @Override public void run() {
                        attach(activity, 0);
                        PanelChannelFavorites.resumed(activity);
                    }});
                }
                // Cierra cualquier pantalla adulta abierta sin una sesión válida.
                if (!session.allowed() && protectedActivity(activity)) activity.finish();
            }
            @Override public void onActivityPaused(Activity activity) {}
            // protectedActivity is read before lock, and the screen is finished afterwards, so an
            // adult screen does not stay open behind a locked session.
            @Override public void onActivityStopped(Activity activity) {
                if (session.stopped(activity.isChangingConfigurations())) {
                    boolean own = protectedActivity(activity);
                    lock();
                    if (own) activity.finish();
                }
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            // Only the home activity clears the shared views here; other screens are handled in
            // onActivityStopped.
            @Override public void onActivityDestroyed(Activity activity) {
                if (home.get() == activity) {
                    // Al rotar no se bloquea la sesión.
                    if (!activity.isChangingConfigurations()) lock();
                    home.clear(); adultButton = null; movieButton = null; movieScreen = null; movieAdapter = null; expiry = null;
                }
            }
        });
    }

    /**
     * Reads the content id from "adamantium_content_id" and falls back to "id". The screen is
     * protected if the catalog marks that item adult or if the category starts with the adult
     * category prefix. A missing intent counts as not protected.
     */
    static boolean protectedActivity(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) return false;
        String id = intent.getStringExtra("adamantium_content_id");
        if (id == null) id = intent.getStringExtra("id");
        String category = intent.getStringExtra("category");
        return PanelAdultCatalog.adult(PanelAdultCatalog.item(id))
            || category != null && category.startsWith("adm_category:adultos:");
    }

    /**
     * Order: stop the native adult feed, lock the session, clear the live and autoplay flags, and
     * zero the host unlock time. Then, if home exists, hide the movies, stop any adult playback
     * and reload the general list (adult=false).
     */
    public static void lock() {
        PanelAdultNative.stop();
        session.lock(); live = false; autoPlayPending = false;
        try { call(pinStore(), "setUnlockTime", new Class[]{long.class}, 0L); } catch (Exception ignored) {}
        Activity activity = home.get();
        if (activity != null) { hideMovies(activity); stopAdult(activity); loadChannels(activity, false); }
    }

    private static void stopAdult(Activity activity) {
        try {
            Object columns = singleton("app.favorite.LiveColumnManager");
            // Returns early when LiveColumnManager.getCurrentChannel() is not adult. In that case the
            // player and label are left as they are.
            if (!PanelAdultCatalog.adultObject(call(columns, "getCurrentChannel", new Class[0]))) return;
            // Leaves full screen before stopping, then clears the static currentChannel field (set
            // with a null target), so the host no longer treats the adult channel as current.
            Object manager = PanelBridge.get(activity, "liveManager");
            if (manager != null) { call(manager, "setFullScreen", new Class[]{boolean.class}, false); call(manager, "stopPlay", new Class[0]); }
            Field field = columns.getClass().getDeclaredField("currentChannel");
            field.setAccessible(true); field.set(null, null);
            View label = find(activity, "mTvChannel"); if (label instanceof TextView) ((TextView) label).setText("");
            // The black cover is created once per preview, found again by its tag, and reused;
            // clearCover hides it again.
            View preview = find(activity, "mFlMainLive");
            if (preview instanceof ViewGroup) {
                View cover = ((ViewGroup) preview).findViewWithTag("adult_privacy_cover");
                if (cover == null) {
                    cover = new View(activity); cover.setTag("adult_privacy_cover"); cover.setBackgroundColor(0xff000000);
                    ((ViewGroup) preview).addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                cover.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns true to block the host from playing the channel. A non-adult channel hides the cover
     * and is allowed. An adult channel is blocked while locked, leaving the cover in place. An
     * adult channel with a session refreshes the host unlock time, hides the cover and is allowed.
     */
    public static boolean guard(Object channel) {
        if (!PanelAdultCatalog.adultObject(channel)) { clearCover(); return false; }
        if (!session.allowed()) return true;
        nativeGrant(); clearCover(); return false;
    }

    private static void clearCover() {
        Activity activity = home.get();
        if (activity == null) return;
        View preview = find(activity, "mFlMainLive");
        if (preview instanceof ViewGroup) {
            View cover = ((ViewGroup) preview).findViewWithTag("adult_privacy_cover");
            if (cover != null) cover.setVisibility(View.GONE);
        }
    }

    /**
     * Screens that are not protected always pass; protected screens pass only while the session is
     * unlocked.
     */
    public static boolean playbackAllowed(Activity activity) {
        return !protectedActivity(activity) || session.allowed();
    }

    /**
     * Returns without any message when the activity is finishing or when PanelAccess.guardPlayback
     * refuses. When the session is already open it runs the action directly. Otherwise it reads
     * the stored PIN, and an empty stored PIN switches the dialog into create mode, with a
     * confirmation field.
     */
    static void requirePin(Activity activity, Runnable action) {
        if (activity == null || activity.isFinishing() || !PanelAccess.guardPlayback()) return;
        if (session.allowed()) {
            // Ya autenticado: no se vuelve a pedir el PIN.
            nativeGrant(); action.run(); return;
        }
        Activity prompting = prompt.get();
        // Only one PIN dialog at a time; a prompt on a destroyed screen no longer counts.
        if (prompting != null && !prompting.isDestroyed()) return;
        String stored;
        try { stored = String.valueOf(call(pinStore(), "getPassword", new Class[0])); }
        catch (Exception ignored) { Toast.makeText(activity, "No se pudo abrir el control de adultos.", Toast.LENGTH_SHORT).show(); return; }
        boolean create = stored.length() == 0;
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(activity, 24), dp(activity, 16), dp(activity, 24), dp(activity, 16));
        body.setBackgroundColor(0xff101b24);
        TextView message = new TextView(activity);
        message.setText(create ? "Crea el PIN de adultos para este dispositivo." : "Introduce tu PIN de adultos.");
        message.setTextColor(0xffe4edf4);
        body.addView(message);
        final EditText pin = new EditText(activity); pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); pin.setSingleLine(true); pin.setHint("PIN"); pin.setTextColor(0xffffffff); pin.setHintTextColor(0xff91a8b5); body.addView(pin);
        final EditText confirm = new EditText(activity);
        if (create) { confirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); confirm.setSingleLine(true); confirm.setHint("Confirmar PIN"); confirm.setTextColor(0xffffffff); confirm.setHintTextColor(0xff91a8b5); body.addView(confirm); }
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(create ? "Crear PIN de adultos" : "Acceso para adultos · 18+")
            .setView(body).setNegativeButton("Cancelar", null).setPositiveButton("Entrar", null).create();
        // prompt, the screen showing the dialog, stops a second PIN dialog from opening. It is
        // cleared in the dismiss listener, so Cancel, Back and a successful entry all release it;
        // a screen destroyed under the dialog, which never dismisses it, releases it too.
        prompt = new WeakReference<>(activity); dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface ignored) { prompt.clear(); }});
        dialog.show(); final boolean firstUse = create;
        // The click listener is replaced after show because AlertDialog's default positive handler
        // always dismisses the dialog, and getButton returns null before show. This keeps the
        // dialog open when the PIN is rejected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View unused) {
            // During a lockout the tap is refused and is not counted as a failure.
            if (SystemClock.elapsedRealtime() < blockedUntil) { pin.setError("Espera 30 segundos e inténtalo de nuevo."); return; }
            String entered = pin.getText().toString();
            // In create mode the PIN must be 4 to 8 digits and must match the confirmation; "123"
            // or "12345" confirmed as "12346" are both rejected.
            if (firstUse && (!entered.matches("[0-9]{4,8}") || !entered.equals(confirm.getText().toString()))) { pin.setError("Usa de 4 a 8 dígitos y confirma el mismo PIN."); return; }
            if (!firstUse && !entered.equals(stored)) {
                // Example: the fifth wrong PIN sets blockedUntil to now plus 30000 ms and resets
                // failures to 0, so the next block needs five more failures.
                failures++; if (failures >= 5) { blockedUntil = SystemClock.elapsedRealtime() + 30_000; failures = 0; }
                pin.setError("PIN incorrecto"); pin.setText(""); return;
            }
            // The PIN is saved before the session is granted, so a failed save grants nothing. Any
            // exception in this block relocks the session and shows an error on the field.
            try {
                if (firstUse) call(pinStore(), "setPassword", new Class[]{String.class}, entered);
                session.grant(); failures = 0; nativeGrant(); dialog.dismiss(); action.run();
            } catch (Exception ignored) { session.lock(); pin.setError("No se pudo guardar el PIN."); }
        }});
        pin.requestFocus();
    }

    /**
     * Waits until mGridTab exists, sits in a FrameLayout and has a width, checking every 100 ms
     * for up to 30 retries (about 3 s); after that it gives up silently. The first successful pass
     * shrinks the grid to 515 dp and places the two 62 dp buttons at tops 515 and 577 (515 + 62),
     * directly under it. Every pass then realigns, refreshes the labels, warms the catalog and
     * restarts tick.
     */
    static void attach(final Activity activity, final int attempt) {
        if (activity.isFinishing() || home.get() != activity) return;
        View source = find(activity, "mGridTab");
        if (source == null || !(source.getParent() instanceof FrameLayout) || source.getWidth() == 0) {
            if (attempt < 30) activity.getWindow().getDecorView().postDelayed(new Runnable() { @Override public void run() { attach(activity, attempt + 1); }}, 100);
            return;
        }
        FrameLayout parent = (FrameLayout) source.getParent();
        if (adultButton == null) {
            source.setPadding(source.getPaddingLeft(), dp(activity, 81), source.getPaddingRight(), 0);
            ViewGroup.LayoutParams layout = source.getLayoutParams(); layout.height = dp(activity, 515); source.setLayoutParams(layout);
            adultButton = button(activity, parent, "ADULTOS 18+", ADULT_BUTTON, 515, new Runnable() { @Override public void run() { requirePin(activity, new Runnable() { @Override public void run() { showLive(activity); }}); }});
            movieButton = button(activity, parent, "PELÍCULAS XXX", MOVIE_BUTTON, 577, new Runnable() { @Override public void run() { requirePin(activity, new Runnable() { @Override public void run() { showMovies(activity); }}); }});
            adultButton.setNextFocusDownId(MOVIE_BUTTON); movieButton.setNextFocusUpId(ADULT_BUTTON);
            // The global layout listener realigns on every host relayout, because the host can
            // rebind its tab views and reset icons and focus links.
            source.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { @Override public void onGlobalLayout() { alignMenu(activity); }});
        }
        alignMenu(activity); centerActions(activity); expiration(activity); warmChannels();
        PanelChannelFavorites.attach(activity);
        main.removeCallbacks(tick); main.postDelayed(tick, 10_000);
    }

    /**
     * Reuses the host's own tab item layout, so the buttons match the native tabs. Focusing a
     * button shows the menu. A click and a D-pad right press both run the action, so moving right
     * into a section opens it.
     */
    private static View button(final Activity activity, FrameLayout parent, String label, int id, int top, final Runnable action) {
        View view = activity.getLayoutInflater().inflate(res(activity, "layout", "item_tab_recyclerview"), parent, false);
        view.setId(id); view.setFocusable(true); view.setClickable(true);
        TextView text = view.findViewById(res(activity, "id", "mTextTitle")); text.setText(label); text.setTextSize(16); text.setPadding(dp(activity, 45), 0, dp(activity, 3), 0);
        ImageView icon = view.findViewById(res(activity, "id", "mIvTitle")); icon.setImageResource(res(activity, "drawable", "live_tab_lock")); icon.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams iconLayout = (FrameLayout.LayoutParams) icon.getLayoutParams(); iconLayout.leftMargin = dp(activity, 12); icon.setLayoutParams(iconLayout);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(dp(activity, 236), dp(activity, 62)); layout.topMargin = dp(activity, top);
        parent.addView(view, layout);
        if (view instanceof ViewGroup) ((ViewGroup) view).setClipChildren(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View unused, boolean focused) { if (focused) { menu(activity, true); } syncCustomIcons(activity); }});
        view.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View unused) { action.run(); }});
        view.setOnKeyListener(new View.OnKeyListener() { @Override public boolean onKey(View unused, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { action.run(); return true; }
            return false;
        }});
        return view;
    }

    /**
     * Every native tab gets a 12 dp icon margin. The tab whose title contains "EXPLOR" links down
     * to the adult button, and the adult button links back up to it. Margins and widths are set
     * only when they differ, because setLayoutParams requests a new layout and this method runs
     * from a global layout listener.
     */
    static void alignMenu(Activity activity) {
        View source = find(activity, "mGridTab");
        if (!(source instanceof ViewGroup)) return;
        ViewGroup grid = (ViewGroup) source;
        for (int index = 0; index < grid.getChildCount(); index++) {
            View child = grid.getChildAt(index);
            View icon = child.findViewById(res(activity, "id", "mIvTitle"));
            if (icon != null && icon.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) icon.getLayoutParams();
                if (layout.leftMargin != dp(activity, 12)) {
                    layout.leftMargin = dp(activity, 12); icon.setLayoutParams(layout);
                }
            }
            TextView title = child.findViewById(res(activity, "id", "mTextTitle"));
            if (title != null && title.getText().toString().toUpperCase(Locale.ROOT).contains("EXPLOR")) {
                child.setNextFocusDownId(ADULT_BUTTON);
                if (adultButton != null) adultButton.setNextFocusUpId(child.getId());
            }
        }
        // The custom buttons follow the grid's visibility and width, so they hide and resize along
        // with the native menu.
        boolean visible = source.getVisibility() == View.VISIBLE;
        if (adultButton != null) adultButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (movieButton != null) movieButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        int width = source.getLayoutParams().width;
        for (View child : new View[]{adultButton, movieButton}) if (child != null && child.getLayoutParams().width != width) {
            ViewGroup.LayoutParams layout = child.getLayoutParams(); layout.width = width; child.setLayoutParams(layout);
        }
        syncCustomIcons(activity);
    }

    /** Sigue el foco real del menú y apaga los iconos nativos mientras un apartado propio está visible. */
    private static void syncCustomIcons(Activity activity) {
        // The adult button is marked selected while live is true, and the movie button while the
        // movie screen is visible. While either custom section is active, every native tab is
        // deselected so only one entry looks current.
        boolean movies = moviesVisible(activity);
        View[] custom = {adultButton, movieButton};
        boolean[] expected = {live, movies};
        for (int index = 0; index < custom.length; index++) {
            View button = custom[index]; if (button == null) continue;
            button.setSelected(expected[index]);
            View icon = button.findViewById(res(activity, "id", "mIvTitle"));
            if (icon instanceof ImageView) {
                ImageView image = (ImageView) icon;
                image.setSelected(expected[index]); image.setActivated(expected[index]);
                // Con selección o foco se tiñe el icono; si no, se quita el filtro.
                if (expected[index] || button.hasFocus()) image.setColorFilter(0xff4cb9ed, PorterDuff.Mode.SRC_IN);
                else image.clearColorFilter();
            }
        }
        if (live || movies) {
            View source = find(activity, "mGridTab");
            if (source instanceof ViewGroup) {
                ViewGroup grid = (ViewGroup) source;
                for (int index = 0; index < grid.getChildCount(); index++) {
                    View child = grid.getChildAt(index);
                    child.setSelected(false);
                    View icon = child.findViewById(res(activity, "id", "mIvTitle"));
                    if (icon != null) icon.setSelected(false);
                }
            }
        }
    }

    /**
     * Passes !visible to the host's menuController.setHidden, when present, and to the activity's
     * private hideMenu. Any failure skips the remaining steps, including alignMenu.
     */
    private static void menu(Activity activity, boolean visible) {
        try {
            Object hider = PanelBridge.get(activity, "menuController");
            if (hider != null) call(hider, "setHidden", new Class[]{boolean.class}, !visible);
            Method method = activity.getClass().getDeclaredMethod("hideMenu", boolean.class); method.setAccessible(true); method.invoke(activity, !visible);
            alignMenu(activity);
        } catch (Exception ignored) {}
    }

    /**
     * Restores the pager. The live layout comes back only when the pager's current item is the
     * position of the TV page in pageNames.
     */
    private static void hideMovies(Activity activity) { if (movieScreen != null) movieScreen.setVisibility(View.GONE); View pager = find(activity, "mViewPager"); if (pager != null) pager.setVisibility(View.VISIBLE);
        // The live layout comes back only on the TV page.
        try { find(activity, "mLiveLayout").setVisibility(((List) PanelBridge.get(activity, "pageNames")).indexOf(call(singleton("home.HomePages"), "getTvPage", new Class[0])) == ((Number) call(pager, "getCurrentItem", new Class[0])).intValue() ? View.VISIBLE : View.GONE); } catch (Exception ignored) {}
    }

    /** Centra abajo la barra de botones rápidos. */
    static void centerActions(Activity activity) {
        // PanelHomePolish.bottom runs first; then the bar's gravity and margins are overwritten so
        // it stays centered at the bottom.
        PanelHomePolish.bottom(activity);
        View source = find(activity, "mLlFastBtn");
        if (source != null && source.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) source.getLayoutParams();
            layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM; layout.leftMargin = 0; layout.rightMargin = 0; source.setLayoutParams(layout);
        }
    }

    /**
     * Creates the label once and inserts it as the first child of the search bar, 40 dp tall.
     * expires_at is read in seconds and multiplied by 1000. For example, 1000 becomes 1000000 ms;
     * a missing or zero value shows "—".
     */
    private static void expiration(Activity activity) {
        if (expiry == null) {
            View bar = find(activity, "mSearchAndFilter"); if (!(bar instanceof LinearLayout)) return;
            expiry = new TextView(activity); expiry.setTextColor(0xffe7eef5); expiry.setTextSize(17); expiry.setGravity(Gravity.CENTER_VERTICAL);
            expiry.setPadding(0, 0, dp(activity, 6), 0); ((LinearLayout) bar).addView(expiry, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(activity, 40)));
        }
        long expiresAt = PanelAccess.account().optLong("expires_at", 0);
        String date = expiresAt > 0 ? new SimpleDateFormat("dd/MM/yy HH:mm", new Locale("es")).format(new Date(expiresAt * 1000L)) : "—";
        expiry.setText("Expira: " + date); expiry.setContentDescription("La cuenta expira: " + date); PanelHomePolish.attach(activity, expiry);
    }

    public static void navigation(View channel) {}

    /** Al enfocar una pestaña nativa desde un apartado adulto se vuelve al modo general. */
    public static void nativeFocus(Activity activity, int position) {
        // Ignored while this class is switching pages itself. Focusing a native tab from an adult
        // section remembers the position and returns to general mode. Focusing any other position
        // without an adult section forgets the stored position. The section is always reported to
        // PanelFeedback.
        if (entering || activity != home.get()) return;
        if (live || moviesVisible(activity)) {
            nativeSelection = position;
            general(activity);
        } else if (nativeSelection != position) nativeSelection = -1;
        PanelFeedback.section(PanelFeedbackPolicy.nativeSection(position));
    }

    /**
     * Returns true when it handled the click itself. Example: adult live is open and tab 2 gains
     * focus, so nativeFocus stores 2 and clears live. A click on 2 then matches nativeSelection,
     * and this method switches the pager to 2, hides the menu and selects tab 2. With no adult
     * section open and no stored match it returns false and leaves the click to the host.
     */
    public static boolean nativeClick(Activity activity, int position) {
        if (entering || activity != home.get()) return false;
        PanelFeedback.section(PanelFeedbackPolicy.nativeSection(position));
        if (!live && !moviesVisible(activity) && nativeSelection != position) return false;
        general(activity);
        nativeSelection = -1;
        try {
            call(find(activity, "mViewPager"), "setCurrentItem", new Class[]{int.class, boolean.class}, position, false);
            menu(activity, false);
            Object tabs = PanelBridge.get(activity, "tabAdapter");
            if (tabs != null) call(tabs, "select", new Class[]{int.class}, position);
        } catch (Exception ignored) {}
        return true;
    }

    static void leaveForFavorites(Activity activity) { general(activity); }

    /**
     * Arms the host player before a channel click, unless adult live mode is active while locked.
     * The armed field is checked so an already armed player is not armed again.
     */
    public static void prepareChannelClick(Object manager) {
        if (!live || session.allowed()) try {
            Object player = PanelBridge.get(manager, "player");
            if (player != null && !Boolean.TRUE.equals(PanelBridge.get(player, "armed"))) call(player, "arm", new Class[0]);
        } catch (Exception ignored) {}
    }

    /**
     * Leaves any adult section, queues the channel code and switches to the TV page with entering
     * set. A posted runnable clears entering and loads the general list, whose apply step calls
     * playPendingGeneral. If the TV page cannot be found, the queue is cleared and a message is
     * shown.
     */
    static void playGeneralChannel(final Activity activity, String channelCode) {
        if (activity != home.get() || channelCode == null || channelCode.isEmpty()) return;
        general(activity);
        generalChannel = channelCode; entering = true; PanelFeedback.section("canales");
        try {
            Object pages = PanelBridge.get(activity, "pageNames");
            Object channels = call(singleton("home.HomePages"), "getTvPage", new Class[0]);
            int target = pages instanceof List ? ((List) pages).indexOf(channels) : -1;
            if (target < 0) throw new IllegalStateException();
            call(find(activity, "mViewPager"), "setCurrentItem", new Class[]{int.class, boolean.class}, target, false);
            activity.getWindow().getDecorView().post(new Runnable() { @Override public void run() { entering = false; loadChannels(activity, false); }});
        } catch (Exception ignored) {
            entering = false; generalChannel = "";
            Toast.makeText(activity, "No se pudo abrir el canal.", Toast.LENGTH_SHORT).show();
        }
    }

    private static void playPendingGeneral(final Activity activity, final int attempt) {
        // Does nothing when no code is queued, when an adult section is open or when the activity
        // is finishing.
        if (generalChannel.isEmpty() || live || moviesVisible(activity) || activity.isFinishing()) return;
        View source = find(activity, "mLvChannelList"); if (!(source instanceof ListView)) return; ListView list = (ListView) source;
        try {
            Object manager = PanelBridge.get(activity, "liveManager"); Object player = PanelBridge.get(manager, "player");
            // El reproductor puede no estar listo todavía; se reintenta.
            if (player == null) { if (attempt < 40) main.postDelayed(new Runnable() { @Override public void run() { playPendingGeneral(activity, attempt + 1); }}, 100); return; }
            // The channel is matched by channelCode in the list that is shown. A code that is not
            // found drops the queue with a message instead of retrying.
            int selected = -1;
            for (int index = 0; index < list.getAdapter().getCount(); index++) if (generalChannel.equals(PanelBridge.first(list.getAdapter().getItem(index), "channelCode"))) { selected = index; break; }
            if (selected < 0) { generalChannel = ""; Toast.makeText(activity, "Este canal ya no está disponible.", Toast.LENGTH_SHORT).show(); return; }
            call(player, "arm", new Class[0]);
            Object provider = singleton("app.favorite.LiveColumnManager"); PanelBridge.set(provider, "currentChannel", null); call(provider, "setCurrentIndex", new Class[]{int.class}, -1); list.setSelection(selected);
            // A click that is not handled throws, so the catch below retries it. After 40 failed
            // attempts, about 4 s, the queued code is dropped.
            if (!list.performItemClick(list, selected, list.getAdapter().getItemId(selected))) throw new IllegalStateException();
            generalChannel = ""; call(manager, "setFullScreen", new Class[]{boolean.class}, false); list.requestFocus(); menu(activity, false);
        } catch (Exception ignored) { if (attempt < 40) main.postDelayed(new Runnable() { @Override public void run() { playPendingGeneral(activity, attempt + 1); }}, 100); else generalChannel = ""; }
    }

    /**
     * Returns to native mode. Adult playback is stopped and the general list reloaded only when
     * adult live or movies was active, which avoids a reload when nothing changed. It then reports
     * the current pager page.
     */
    private static void general(Activity activity) {
        PanelAdultNative.stop();
        autoPlayPending = false; generalChannel = ""; boolean wasAdult = live; boolean hadMovies = movieScreen != null && movieScreen.getVisibility() == View.VISIBLE; live = false; hideMovies(activity); if (wasAdult || hadMovies) { stopAdult(activity); loadChannels(activity, false); }
        if (adultButton != null) adultButton.setSelected(false); if (movieButton != null) movieButton.setSelected(false);
        syncCustomIcons(activity);
        try {
            int page = ((Number) call(find(activity, "mViewPager"), "getCurrentItem", new Class[0])).intValue();
            PanelFeedback.nativePage(page);
        } catch (Exception ignored) {}
    }

    /**
     * Requires an open session. It switches the pager to the TV page with entering set, marks the
     * adult button selected, and posts the adult list load and PanelAdultNative.start. On any
     * failure it reverts entering and live and shows a message.
     */
    static void showLive(final Activity activity) {
        if (!session.allowed()) return; entering = true; autoPlayPending = true; nativeSelection = -1; generalChannel = "";
        try {
            hideMovies(activity); live = true; nativeGrant(); View pager = find(activity, "mViewPager");
            Object pages = PanelBridge.get(activity, "pageNames"); Object tvPage = call(singleton("home.HomePages"), "getTvPage", new Class[0]);
            int target = pages instanceof List ? ((List) pages).indexOf(tvPage) : -1; if (target < 0) throw new IllegalStateException("Missing TV page");
            call(pager, "setCurrentItem", new Class[]{int.class, boolean.class}, target, false);
            adultButton.setSelected(true); movieButton.setSelected(false); PanelFeedback.section("adultos18"); syncCustomIcons(activity);
            activity.getWindow().getDecorView().post(new Runnable() { @Override public void run() { entering = false; loadChannels(activity, true); PanelAdultNative.start(); }});
        } catch (Exception ignored) { entering = false; live = false; Toast.makeText(activity, "No se pudo abrir la sección de canales.", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Prepares the catalog in the background ahead of time, so later loads find it ready.
     */
    private static void warmChannels() { catalogWorker.execute(new Runnable() { @Override public void run() { PanelAdultCatalog.prepareChannels(); }}); }
    /**
     * Runs when the catalog is ready. It reapplies favorites and reloads the adult list while live
     * and unlocked; otherwise it reloads the general list only when a general channel is queued.
     */
    public static void channelsReady() { final Activity activity = home.get(); if (activity != null) main.post(new Runnable() { @Override public void run() { PanelChannelFavorites.attach(activity); if (live && session.allowed()) loadChannels(activity, true); else if (!generalChannel.isEmpty()) loadChannels(activity, false); }}); }
    /**
     * Debounces host change reports: each call cancels the pending refresh, so a burst of changes
     * triggers one refresh 60 ms after the last.
     */
    public static void nativeChannelsChanged() { main.removeCallbacks(nativeRefresh); main.postDelayed(nativeRefresh, 60); }

    private static void autoPlayFirst(final Activity activity, final int attempt) {
        // Stops when autoplay was cancelled, adult mode was left, the session is locked, the
        // activity is finishing or the list is empty; none of these cases retries.
        if (!autoPlayPending || !live || !session.allowed() || activity.isFinishing()) return;
        View source = find(activity, "mLvChannelList"); if (!(source instanceof ListView)) return;
        ListView list = (ListView) source; if (list.getAdapter() == null || list.getAdapter().getCount() == 0) return;
        try {
            nativeGrant();
            Object provider = singleton("app.favorite.LiveColumnManager"); Object manager = PanelBridge.get(activity, "liveManager");
            // Solo se reproduce cuando existen ambos objetos; si no, se reintenta.
            if (manager == null || PanelBridge.get(manager, "player") == null) { if (attempt < 40) main.postDelayed(new Runnable() { @Override public void run() { autoPlayFirst(activity, attempt + 1); }}, 100); return; }
            // When PanelAdultPlayback.arm refuses the player, autoplay stops here without a retry
            // and autoPlayPending stays set.
            if (!PanelAdultPlayback.arm(PanelBridge.get(manager, "player"))) return;
            // autoPlayPending is cleared before the click and restored if the click is not
            // handled, so exactly one successful autoplay happens per showLive.
            PanelBridge.set(provider, "currentChannel", null); call(provider, "setCurrentIndex", new Class[]{int.class}, -1); list.setSelection(0); autoPlayPending = false;
            View target = list.getChildCount() > 0 ? list.getChildAt(0) : list; long id = list.getAdapter().getItemId(0);
            if (!list.performItemClick(target, 0, id)) { autoPlayPending = true; if (attempt < 40) main.postDelayed(new Runnable() { @Override public void run() { autoPlayFirst(activity, attempt + 1); }}, 100); return; }
            call(manager, "setFullScreen", new Class[]{boolean.class}, false); list.requestFocus(); menu(activity, false);
        } catch (Exception ignored) { if (attempt < 40) main.postDelayed(new Runnable() { @Override public void run() { autoPlayFirst(activity, attempt + 1); }}, 100); }
    }

    /**
     * Captures a new request number, prepares the catalog on the worker and applies the result on
     * main with attempt 0. Every earlier request still in flight becomes stale.
     */
    private static void loadChannels(final Activity activity, final boolean adult) {
        final int request = ++channelRequest;
        catalogWorker.execute(new Runnable() { @Override public void run() { PanelAdultCatalog.prepareChannels(); main.post(new Runnable() { @Override public void run() { applyChannels(activity, adult, request, 0); }}); }});
    }

    static void applyChannels(final Activity activity, final boolean adult, final int request, final int attempt) {
        // Drops the result when home changed, a newer request exists, the mode no longer matches
        // live, or adult content would be shown while locked.
        if (activity.isFinishing() || activity != home.get() || request != channelRequest || adult != live || adult && !session.allowed()) return;
        View source = find(activity, "mLvChannelList");
        // Waits for the host list and adapter, checking every 100 ms for up to 50 retries (about 5
        // s).
        if (!(source instanceof ListView) || ((ListView) source).getAdapter() == null) { if (attempt < 50) main.postDelayed(new Runnable() { @Override public void run() { applyChannels(activity, adult, request, attempt + 1); }}, 100); return; }
        try {
            ListView list = (ListView) source; ArrayList channels = PanelAdultCatalog.cachedChannels(adult);
            // Keeps the channel that is playing selected if it is in the new list; otherwise
            // position 0. Example: the current code is found at position 3, so index is 3. An
            // empty list sets the host index to -1.
            Object columns = singleton("app.favorite.LiveColumnManager"); String current = PanelBridge.first(call(columns, "getCurrentChannel", new Class[0]), "channelCode"); int index = 0;
            for (int item = 0; item < channels.size(); item++) if (current.equals(PanelBridge.first(channels.get(item), "channelCode"))) { index = item; break; }
            call(list.getAdapter(), "setChannels", new Class[]{ArrayList.class}, channels); call(columns, "setCurrentChannels", new Class[]{List.class}, channels);
            call(columns, "setCurrentIndex", new Class[]{int.class}, channels.isEmpty() ? -1 : index); list.setSelection(index); list.setVisibility(View.VISIBLE); list.setFocusable(true);
            // Once applied, adult mode tries autoplay and general mode plays any queued channel.
            PanelChannelFavorites.attach(activity); if (adult) autoPlayFirst(activity, 0); else playPendingGeneral(activity, 0);
        } catch (Exception ignored) {}
    }

    static void showMovies(Activity activity) {
        if (!session.allowed()) return;
        // If the movies are already open, it only hides the menu.
        if (moviesVisible(activity)) { menu(activity, false); return; }
        PanelAdultNative.stop();
        entering = true; live = false; autoPlayPending = false; generalChannel = ""; nativeSelection = -1;
        stopAdult(activity);
        try {
            // The screen is built once: the host VOD layout is inserted right after the pager, so
            // it draws above it, with a 93 dp top margin. It gets a new adapter and an empty-state
            // message on top.
            if (movieScreen == null) {
                View pager = find(activity, "mViewPager"); ViewGroup parent = (ViewGroup) pager.getParent();
                ViewGroup screen = (ViewGroup) activity.getLayoutInflater().inflate(res(activity, "layout", "fragment_home_vod"), parent, false);
                FrameLayout.LayoutParams placement = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); placement.topMargin = dp(activity, 93);
                parent.addView(screen, parent.indexOfChild(pager) + 1, placement); movieScreen = screen; View movies = screen.findViewById(res(activity, "id", "mListView")); movies.setVisibility(View.VISIBLE);
                // The adapter takes a Kotlin Function0. This proxy answers it by showing the menu,
                // focusing the movie button and returning Unit.
                Object callback = PanelNativeUi.callback("kotlin.jvm.functions.Function0", new InvocationHandler() {
                    @Override public Object invoke(Object proxy, Method method, Object[] values) throws Throwable { menu(activity, true); if (movieButton != null) movieButton.requestFocus(); return PanelNativeUi.unit(); }
                });
                movieAdapter = Class.forName("app.vod.adapter.VodProgramsAdapter").getConstructor(Context.class, Class.forName("kotlin.jvm.functions.Function0")).newInstance(activity, callback);
                PanelBridge.set(movieAdapter, "columnCode", "adamantium_adult_vod"); call(movies, "setAdapter", new Class[]{Class.forName("androidx.recyclerview.widget.RecyclerView$Adapter")}, movieAdapter); movies.setTag("adult_movie_grid");
                empty = new TextView(activity); empty.setText("No hay contenido marcado para adultos en el panel."); empty.setTextColor(0xffc5d6e4); empty.setTextSize(20); empty.setGravity(Gravity.CENTER); screen.addView(empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            Object manager = PanelBridge.get(activity, "liveManager"); if (manager != null) call(manager, "stopPlay", new Class[0]);
            // The pager is made INVISIBLE and the live layout GONE here; hideMovies restores them.
            find(activity, "mViewPager").setVisibility(View.INVISIBLE); find(activity, "mLiveLayout").setVisibility(View.GONE); refreshMovies(); movieScreen.setVisibility(View.VISIBLE); adultButton.setSelected(false); movieButton.setSelected(true); PanelFeedback.section("peliculasxxx"); syncCustomIcons(activity);
            View moviesList = movieScreen.findViewWithTag("adult_movie_grid"); if (moviesList != null) { moviesList.requestFocus(); menu(activity, false); }
        } catch (Exception ignored) { hideMovies(activity); Toast.makeText(activity, "No se pudo abrir el catálogo adulto.", Toast.LENGTH_SHORT).show(); }
        // entering is cleared on both the success and the failure path.
        entering = false;
    }

    private static void refreshMovies() {
        // Nothing happens before the adapter exists or while the session is locked.
        if (movieAdapter == null || !session.allowed()) return;
        try {
            View grid = movieScreen == null ? null : movieScreen.findViewWithTag("adult_movie_grid");
            // RecyclerView rejects adapter changes while it computes a layout, so the refresh is
            // retried about one frame (16 ms) later.
            if (grid != null && Boolean.TRUE.equals(call(grid, "isComputingLayout", new Class[0]))) { main.removeCallbacks(movieRefresh); main.postDelayed(movieRefresh, 16); return; }
            ArrayList rows = PanelAdultCatalog.adultRows();
            // The same list instance means the rows have not changed.
            if (rows == shownMovieRows) return;
            Activity activity = home.get();
            // Rows that are already shown are not replaced while the movie grid is open, so the
            // grid is not reset under the user. showMovies refreshes before making the screen
            // visible, so each opening picks up new rows.
            if (shownMovieRows != null && !shownMovieRows.isEmpty() && activity != null && moviesVisible(activity)) return;
            call(movieAdapter, "replaceBeans", new Class[]{ArrayList.class}, rows); shownMovieRows = rows; if (empty != null) empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) { Log.w("AdultCatalog", "No se pudo actualizar la vista de películas"); }
    }

    /**
     * Oculta la cabecera adulta sin acceso o sin contenido; devuelve true cuando la fila
     * queda oculta y ya se le asignaron sus datos.
     */
    public static boolean header(View row, Object container) {
        // Only rows whose recommendCode starts with "adm_adult_header_" are handled. INVISIBLE
        // keeps the row's space in the layout. A hidden row still gets its container, and its
        // current content is set to null.
        if (!PanelBridge.string(container, "recommendCode").startsWith("adm_adult_header_")) return false;
        Object videos = PanelBridge.get(container, "contentList");
        boolean visible = session.allowed() && videos instanceof List && !((List) videos).isEmpty();
        row.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        row.setFocusable(visible);
        row.setClickable(visible);
        if (!visible) {
            PanelBridge.set(row, "recommend", container);
            PanelBridge.set(row, "currentContent", null);
            return true;
        }
        return false;
    }

    /**
     * Without a home activity it only warms the catalog. Otherwise it refreshes the movies;
     * outside adult live mode it also stops any adult playback, then it reloads the list for the
     * current mode.
     */
    public static void changed() { Activity activity = home.get(); if (activity == null) { warmChannels(); return; } refreshMovies(); boolean playAdult = live; if (!playAdult) stopAdult(activity); loadChannels(activity, playAdult); }

    /** Atrás y flechas entre el menú lateral y los apartados adultos. */
    public static boolean key(Activity activity, KeyEvent event) { if (activity != home.get()) return false; if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && live) { try { if (Boolean.TRUE.equals(call(PanelBridge.get(activity, "liveManager"), "isFullScreen", new Class[0]))) return false; } catch (Exception ignored) {} } if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && (live || movieScreen != null && movieScreen.getVisibility() == View.VISIBLE)) { general(activity); View menu = find(activity, "mGridTab"); if (menu != null) menu.requestFocus(); return true; } View current = activity.getCurrentFocus(); if (current == null) return false;
        // Before this, Back in full-screen adult live is left to the host, and Back in an adult
        // section returns to general mode with focus on the menu. Left from the leftmost movie
        // item, where FocusFinder finds nothing further left, returns focus to the movie button.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && inside(current, movieScreen) && FocusFinder.getInstance().findNextFocus((ViewGroup) movieScreen, current, View.FOCUS_LEFT) == null) { menu(activity, true); if (movieButton != null) movieButton.requestFocus(); return true; }
        // Down from the tab whose label contains "EXPLOR" moves to the adult button.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && inside(current, find(activity, "mGridTab")) && PanelBridge.label(current, 0).toUpperCase(Locale.ROOT).contains("EXPLOR")) { adultButton.requestFocus(); return true; }
        // Up from the adult button selects grid position 6 and then focuses the grid.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && inside(current, adultButton)) { View menu = find(activity, "mGridTab"); try { call(menu, "setSelectedPosition", new Class[]{int.class}, 6); } catch (Exception ignored) {} menu.requestFocus(); return true; }
        return false; }
    /**
     * Walks up the parent chain. A view counts as inside itself, and a null parent never matches.
     */
    private static boolean inside(View child, View parent) { while (child != null) { if (child == parent) return true; ViewParent next = child.getParent(); child = next instanceof View ? (View) next : null; } return false; }

    /**
     * Returns false for non-adult items, so the caller opens them normally. Adult items always
     * return true; they play after the PIN, or nothing opens when no activity is available.
     */
    public static boolean openMovie(Context context, String id) {
        final JSONObject item = PanelAdultCatalog.item(id); if (!PanelAdultCatalog.adult(item)) return false; final Activity activity = context instanceof Activity ? (Activity) context : home.get(); if (activity == null) return true; requirePin(activity, new Runnable() { @Override public void run() { play(activity, item, null); }}); return true;
    }

    private static void play(final Activity activity, final JSONObject item, JSONObject episode) {
        // An item without "enabled" counts as enabled (default 1).
        if (!session.allowed() || !PanelAccess.guardPlayback() || item.optInt("enabled", 1) == 0) return;
        final JSONArray episodes = item.optJSONArray("episodes");
        // An item with no stream_url but with episodes asks for an episode first; the choice calls
        // play again with that episode.
        if (episode == null && item.optString("stream_url").isEmpty() && episodes != null && episodes.length() > 0) {
            String[] choices = new String[episodes.length()];
            // Example labels: {season:2, title:"Piloto"} gives "T2 · Piloto"; a row with only
            // episode 3 gives "T1 · Episodio 3"; a null row at index 0 gives "Episodio 1".
            for (int index = 0; index < choices.length; index++) { JSONObject row = episodes.optJSONObject(index); choices[index] = row == null ? "Episodio " + (index + 1) : "T" + row.optInt("season", 1) + " · " + row.optString("title", "Episodio " + row.optInt("episode", index + 1)); }
            new AlertDialog.Builder(activity).setTitle("Seleccionar episodio").setItems(choices, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface ignored, int which) { play(activity, item, episodes.optJSONObject(which)); }}).setNegativeButton("Cancelar", null).show(); return;
        }
        // The episode's url is used when an episode was chosen, otherwise the item's stream_url;
        // anything rejected by PanelBridge.http stops here with a message.
        String url = episode == null ? item.optString("stream_url") : episode.optString("url");
        if (!PanelBridge.http(url)) { Toast.makeText(activity, "Falta un enlace de video válido en el panel.", Toast.LENGTH_SHORT).show(); return; }
        PanelMyList.remember(activity, item);
        activity.startActivity(PanelNativePlayer.intent(activity, item.optString("id"), url, item.optString("title")));
        // When called from the player screen, that screen is finished after the new player starts.
        if (activity.getClass().getName().equals("com.tordemex.adamantium.ui.PanelPlayerActivity")) activity.finish();
    }

    /**
     * Returns false for non-adult items. An adult item while locked closes the detail screen; with
     * a session it goes straight to play.
     */
    public static boolean detail(final Activity activity, final JSONObject item) {
        if (!PanelAdultCatalog.adult(item)) return false; if (!session.allowed()) { activity.finish(); return true; }
        play(activity, item, null); return true;
    }
}

/*
 * Turns a tap on a poster view into a playback request. The caller passes each MotionEvent for an
 * activity to touch. ACTION_DOWN reports the point to PanelBridge, finds the poster under the
 * finger by walking the decor view, and stores a Gesture for that activity. Later events feed the
 * gesture's Tap. ACTION_UP ends the gesture; if the Tap accepts the release and the same poster is
 * still under the finger, PanelBridge is asked for that poster's content and to play it.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Touch bridge that opens poster views on tap. */
public final class PanelTouchNavigation {
    /**
     * Weak keys let a destroyed activity be collected with its gesture; each activity holds one
     * gesture, and a new ACTION_DOWN replaces any unfinished one.
     */
    private static final WeakHashMap<Activity, Gesture> gestures = new WeakHashMap<Activity, Gesture>();

    /** Tracks finger input and opens the poster touched by a tap; returns whether playback started. */
    public static boolean touch(Activity activity, MotionEvent event) {
        if (activity == null || event == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            View decor = activity.getWindow().getDecorView();
            PanelBridge.trackTouch(decor, (int) event.getRawX(), (int) event.getRawY());
            // The gesture is stored even when no poster is under the finger; its target is then
            // null, so the later ACTION_UP returns false.
            gestures.put(activity, new Gesture(activity, event, poster(decor, event.getRawX(), event.getRawY())));
            return false;
        }
        Gesture gesture = gestures.get(activity);
        if (gesture == null) return false;
        // A second finger marks the tap cancelled but keeps the gesture until ACTION_UP; only
        // ACTION_CANCEL removes it at once.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
            gesture.tap.cancelled = true;
            if (action == MotionEvent.ACTION_CANCEL) gestures.remove(activity);
            return false;
        }
        // Every remaining action, including moves and ACTION_UP, updates the Tap with the current
        // raw position.
        gesture.tap.move(event.getRawX(), event.getRawY());
        if (action != MotionEvent.ACTION_UP) return false;

        // Removed before the checks so a finished gesture is never used by a later event.
        gestures.remove(activity);
        View start = gesture.target.get();
        // start is null when no poster was hit at ACTION_DOWN or when the view has since been
        // collected.
        if (start == null || !gesture.tap.release(event.getRawX(), event.getRawY(), event.getEventTime(),
                ViewConfiguration.getLongPressTimeout())) return false;
        View decor = activity.getWindow().getDecorView();
        // A second hit test means releasing over a different poster, or after the layout moved,
        // does not start playback.
        if (poster(decor, event.getRawX(), event.getRawY()) != start) return false;
        Object content = PanelBridge.posterContent(start);
        return content != null && PanelBridge.play(start, content);
    }

    /**
     * Compares raw screen coordinates with getLocationOnScreen; an invisible view hides its whole
     * subtree. Bounds are half-open, so a point at left plus width lies outside.
     */
    private static View poster(View view, float rawX, float rawY) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (rawX < location[0] || rawY < location[1]
                || rawX >= location[0] + view.getWidth() || rawY >= location[1] + view.getHeight()) return null;
        if (view.getClass().getName().equals("com.vod.view.PosterView")) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        // Children are searched from the last index, so the child added last, normally drawn on
        // top, wins an overlap.
        for (int index = group.getChildCount() - 1; index >= 0; index--) {
            View match = poster(group.getChildAt(index), rawX, rawY);
            if (match != null) return match;
        }
        return null;
    }

    private static final class Gesture {
        final PanelNavigationPolicy.Tap tap;
        final WeakReference<View> target;

        Gesture(Activity activity, MotionEvent event, View target) {
            // The touch slop comes from ViewConfiguration and is already scaled for the display's
            // density.
            tap = new PanelNavigationPolicy.Tap(event.getRawX(), event.getRawY(),
                    ViewConfiguration.get(activity).getScaledTouchSlop(), event.getEventTime());
            this.target = new WeakReference<View>(target);
        }
    }
}

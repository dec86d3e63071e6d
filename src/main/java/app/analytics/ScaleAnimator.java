package app.analytics;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/** Grows a focused tile and shrinks it back. */
public final class ScaleAnimator {
    private static final float FOCUSED = 1.1f;
    private static final long DURATION_MS = 150;

    /** Kotlin's default-argument form of zoomIn (scale defaults to 1.1). */
    public static void zoomInDefault(ScaleAnimator animator, View view, float scale, int mask, Object marker) {
        animator.zoomIn(view, (mask & 2) != 0 ? FOCUSED : scale);
    }

    /** Kotlin's default-argument form of zoomOut (scale defaults to 1.1). */
    public static void zoomOutDefault(ScaleAnimator animator, View view, float scale, int mask, Object marker) {
        animator.zoomOut(view, (mask & 2) != 0 ? FOCUSED : scale);
    }

    /** Grows a tile that takes the focus, by the usual 1.1. */
    public void scaleUp(View view) {
        zoomIn(view, FOCUSED);
    }

    /** Shrinks a tile that loses the focus back to its size. */
    public void scaleDown(View view) {
        zoomOut(view, FOCUSED);
    }

    public void zoomIn(View view, float scale) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
    }

    /** Back to the normal size from the given scale. */
    public void zoomOut(View view, float scale) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
    }

    /** A short sideways shake: the focus cannot go further that way. */
    public Animator shakeHorizontal(View view) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -12f, 12f, -6f, 0f).setDuration(300);
    }

    /** A short up-and-down shake: the focus cannot go further down. */
    public Animator shakeVertical(View view) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -12f, 12f, -6f, 0f).setDuration(300);
    }
}

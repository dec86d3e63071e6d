/*
 * Text field that moves focus out of itself on keyboard editor actions and on arrow, Tab, Back and
 * Escape keys. navigation() sets up to three neighbour views. Editor actions come through the
 * listener set in the constructor, and keys come through navigate(), which acts only on release.
 * Both paths end in leave(), which hides the soft keyboard and focuses the first usable neighbour.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public final class PanelFeedbackEditText extends EditText {
    private View previous;
    private View next;
    private View back;
    /**
     * Key code whose first ACTION_DOWN reached this view, or -1. It is cleared on every release
     * and on every focus change.
     */
    private int heldKey = -1;

    public PanelFeedbackEditText(Context context) {
        super(context);
        setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                if (action != EditorInfo.IME_ACTION_DONE
                        && action != EditorInfo.IME_ACTION_NEXT
                        && action != EditorInfo.IME_ACTION_PREVIOUS) return false;
                // When there is no key event, as from a soft keyboard action, focus moves at once.
                // With a hardware key it moves only on an uncancelled release, but the press is
                // still consumed.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    leave(action == EditorInfo.IME_ACTION_PREVIOUS ? previous : next);
                }
                return true;
            }
        });
    }

    /**
     * Null slots are allowed: they set no focus id here, and leave() skips them.
     */
    public void navigation(View previousSlot, View nextSlot, View hiddenSlot) {
        previous = previousSlot;
        next = nextSlot;
        back = hiddenSlot;
        if (previousSlot != null) setNextFocusUpId(previousSlot.getId());
        if (nextSlot != null) {
            setNextFocusDownId(nextSlot.getId());
            setNextFocusForwardId(nextSlot.getId());
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        InputConnection connection = super.onCreateInputConnection(info);
        // Clears the flag that hides the editor action, so the keyboard offers the Done action set
        // in the constructor and it reaches the listener.
        info.imeOptions = info.imeOptions & ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

    private void leave(View preferred) {
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (input != null) input.hideSoftInputFromWindow(getWindowToken(), 0);
        // Candidates are tried in this order, and the first that is shown, enabled, not this view
        // and accepts focus is scrolled on screen. If none qualifies, focus stays here, but the
        // keyboard is already hidden.
        View[] candidates = new View[] { preferred, back, next, previous };
        for (View candidate : candidates) {
            if (candidate == null || candidate == this || !candidate.isShown()
                    || !candidate.isEnabled() || !candidate.requestFocus()) continue;
            candidate.requestRectangleOnScreen(new Rect(0, 0,
                    candidate.getWidth(), candidate.getHeight()), false);
            break;
        }
    }

    private boolean navigate(int key, KeyEvent event) {
        boolean backKey = key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_ESCAPE;
        boolean vertical = key == KeyEvent.KEYCODE_DPAD_UP
                || key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_TAB;
        if (!backKey && !vertical) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Auto-repeat presses are consumed without changing the recorded key.
            if (event.getRepeatCount() == 0) heldKey = key;
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) return false;
        // A release whose press went to another view does not match, so it is consumed without
        // moving focus.
        boolean matched = heldKey == key;
        heldKey = -1;
        if (matched && !event.isCanceled()) {
            // Back and Escape go to back, Up or Shift+Tab go to previous, and Down or plain Tab go
            // to next.
            View destination = backKey ? back : key == KeyEvent.KEYCODE_DPAD_UP
                    || key == KeyEvent.KEYCODE_TAB && event.isShiftPressed() ? previous : next;
            leave(destination);
        }
        return true;
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // navigate() runs first, so handled keys never reach the field's own cursor handling.
        return navigate(event.getKeyCode(), event) || super.dispatchKeyEvent(event);
    }

    /**
     * Runs before the soft keyboard gets the key, so Back and Escape move focus instead of only
     * closing the keyboard.
     */
    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                && navigate(keyCode, event)) return true;
        return super.onKeyPreIme(keyCode, event);
    }

    @Override protected void onFocusChanged(boolean gained, int direction, Rect previousRect) {
        // Forgets a press that began before focus changed, so its later release cannot trigger a
        // move.
        heldKey = -1;
        super.onFocusChanged(gained, direction, previousRect);
    }
}

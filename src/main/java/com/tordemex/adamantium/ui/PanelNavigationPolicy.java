/*
 * Two small helpers with no shared state. canonical() renders a JSON value as text that is the
 * same for equal content whatever the key order. Tap decides whether a pointer down, move and up
 * sequence counts as a tap.
 */
package com.tordemex.adamantium.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Navigation helpers: canonical JSON text and tap detection. */
public final class PanelNavigationPolicy {
    private PanelNavigationPolicy() {
    }

    /**
     * Keys are sorted and every entry is followed by a comma. For example, an object with "b":1
     * and "a":[true] becomes {"a":[true,],"b":1,} whichever key was inserted first.
     */
    static String canonical(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            ArrayList<String> names = new ArrayList<String>();
            for (Iterator<String> iterator = object.keys();
                    iterator.hasNext();) {
                names.add(iterator.next());
            }
            Collections.sort(names);
            StringBuilder builder = new StringBuilder("{");
            for (String name : names) {
                builder.append(JSONObject.quote(name)).append(':')
                        .append(canonical(object.opt(name))).append(',');
            }
            return builder.append('}').toString();
        }
        if (value instanceof JSONArray) {
            StringBuilder builder = new StringBuilder("[");
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                builder.append(canonical(array.opt(index))).append(',');
            }
            return builder.append(']').toString();
        }
        // Java null and JSONObject.NULL both become null, strings are quoted with JSON escaping,
        // and numbers and booleans use their String.valueOf text.
        return value == null || value == JSONObject.NULL ? "null"
                : value instanceof String ? JSONObject.quote((String) value)
                : String.valueOf(value);
    }

    /**
     * Records the down point and time. The cancelled flag is never cleared, so a gesture that once
     * strays beyond the slop cannot become a tap.
     */
    static final class Tap {
        final float x;
        final float y;
        final float slop;
        final long time;
        boolean cancelled;

        Tap(float x, float y, float slop, long time) {
            this.x = x;
            this.y = y;
            this.slop = slop;
            this.time = time;
        }

        void move(float nextX, float nextY) {
            // Each axis is checked on its own against the slop, so the allowed area is a square
            // around the down point.
            if (Math.abs(nextX - x) > slop || Math.abs(nextY - y) > slop) {
                cancelled = true;
            }
        }

        /**
         * The release point is checked like a move. For example, with a down time of 1000 and a
         * maximum of 300, a release at 1299 is a tap but one at 1300 is not, and a release before
         * the down time is rejected.
         */
        boolean release(float nextX, float nextY, long releaseTime, long maximum) {
            move(nextX, nextY);
            return !cancelled && releaseTime >= time && releaseTime - time < maximum;
        }
    }

}

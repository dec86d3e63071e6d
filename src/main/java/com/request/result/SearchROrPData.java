package com.request.result;

import java.io.Serializable;

/** A combined programme-or-person search result (no member is read). */
public class SearchROrPData implements Serializable {
    public SearchROrPData() {
    }
}

package com.request.result;

import java.io.Serializable;

/** A person search result (no member is read). */
public class PersonSearchResult implements Serializable {
    public PersonSearchResult() {
    }
}

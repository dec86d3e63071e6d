package com.request.result;

import java.io.Serializable;

/** The child column of the current live column, known by its id. */
public class ChildColumn implements Serializable {
    private int id;

    public ChildColumn() {
    }

    public ChildColumn(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

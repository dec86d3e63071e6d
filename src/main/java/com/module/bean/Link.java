package com.module.bean;

import java.io.Serializable;

/** The play link kept beside a history album (no member is read). */
public class Link implements Serializable {
    public Link() {
    }
}

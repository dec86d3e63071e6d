package com.titan.ranger.bean;

import java.io.Serializable;

/** What a player plays: its name, origin, business and start position (ms). */
public class Program implements Serializable {
    private String name;
    private String from;
    private String buss;
    private long start;

    public Program() {
    }

    public Program(String name, String from, String buss) {
        this.name = name;
        this.from = from;
        this.buss = buss;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}

package com.module.event;

/** EventBus event: start playing on the named page (e.g. "HomeLive"). */
public class ToStartPlayEvent {
    private final String from;

    public ToStartPlayEvent(String from) {
        this.from = from;
    }
}

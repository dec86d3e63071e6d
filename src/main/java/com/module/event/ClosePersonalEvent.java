package com.module.event;

/** EventBus event: close the personal centre. */
public class ClosePersonalEvent {
    public ClosePersonalEvent() {
    }
}

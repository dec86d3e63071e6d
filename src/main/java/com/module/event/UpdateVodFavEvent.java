package com.module.event;

/** EventBus event: the VOD favourites changed. */
public class UpdateVodFavEvent {
    public UpdateVodFavEvent() {
    }
}

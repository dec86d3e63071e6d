package com.main.live;

import android.view.View;
import android.view.ViewGroup;

import com.request.result.Channel;

/** Runs the home screen's live preview: its player and whether it fills the screen. */
public final class LiveManager {
    public final LivePlayerFragment player;
    private final View preview;
    private final ViewGroup.LayoutParams small;
    private boolean fullScreen;

    public LiveManager(LivePlayerFragment player, View preview) {
        this.player = player;
        this.preview = preview;
        this.small = new ViewGroup.LayoutParams(preview.getLayoutParams());
    }

    /** Plays the channel when the player is armed; false when it is not. */
    public boolean play(Channel channel) {
        return player.play(channel);
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        params.width = full ? ViewGroup.LayoutParams.MATCH_PARENT : small.width;
        params.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : small.height;
        preview.setLayoutParams(params);
    }

    public Boolean isFullScreen() {
        return fullScreen;
    }

    public void stopPlay() {
        player.stop();
    }
}

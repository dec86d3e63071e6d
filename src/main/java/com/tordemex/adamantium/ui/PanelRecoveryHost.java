/*
 * Lets PanelNativeRetry watch any live player: it reads handler, program, pause, surface, player
 * and state, and calls recoveryOpen to reopen.
 */
package com.tordemex.adamantium.ui;

import android.os.Handler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Live-player surface watched by the retry policy. */
public interface PanelRecoveryHost {
    Handler recoveryHandler();
    Object recoveryProgram();
    boolean recoveryPaused();
    boolean recoverySurface();
    IMediaPlayer recoveryPlayer();
    int recoveryState();
    void recoveryOpen(Object program, String viewerUrl, String playLink);
}

/*
 * Plays one video full screen once the panel allows it. The title comes from the panel, with the
 * URI's last path segment as fallback, and the media path comes from the panel too. The
 * IjkVideoView reports three events: preparation, which lists the audio tracks; completion, which
 * tells the panel and closes the screen; and errors, which close it with a toast. Lifecycle calls
 * start, pause and release the view, and the menu key opens the feedback dialog for the title on
 * screen.
 */
package com.download.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.feedback.FeedbackDialogFragment;

import com.download.view.IjkVideoView;
import com.quavilio.brasiliptv.R;
import com.tordemex.adamantium.ui.PanelContinue;
import com.tordemex.adamantium.ui.PanelNativePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/** Full-screen player of a video: a downloaded file, or a stream the panel hands over. */
public class LocalPlayActivity extends FragmentActivity {
    /** Set once the player has listed the stream's tracks. */
    boolean tracksLoaded;
    private IjkVideoView mIvvPlayer;
    private final List<Integer> audioTracks = new ArrayList<>();
    private final List<String> audioLabels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // When the panel refuses, the activity closes before any layout or player is set up, so
        // mIvvPlayer stays null for the lifecycle calls that follow.
        if (!PanelNativePlayer.allow(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_local_play);
        Uri uri = getIntent().getData();
        String fallback = uri == null || uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        ((TextView) findViewById(R.id.mTvTitle)).setText(PanelNativePlayer.title(this, fallback));
        mIvvPlayer = findViewById(R.id.mIvvPlayer);
        // The listeners are set before setVideoPath because a failure to open the path is reported
        // through the error listener during that call.
        mIvvPlayer.setOnPreparedListener(mp -> {
            readTracks();
            PanelNativePlayer.ready(this);
        });
        mIvvPlayer.setOnCompletionListener(mp -> {
            PanelContinue.complete(this);
            finish();
        });
        mIvvPlayer.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, "No se pudo reproducir el video.", Toast.LENGTH_LONG).show();
            finish();
            return true;
        });
        String path = PanelNativePlayer.mediaPath(this, uri);
        // A null or empty path closes the screen without opening a player.
        if (path == null || path.isEmpty()) {
            finish();
            return;
        }
        mIvvPlayer.setVideoPath(path);
    }

    /**
     * Rebuilds the audio lists from the player's track info. audioTracks keeps each audio track's
     * index in that array and audioLabels its display name, both in the same order.
     */
    private void readTracks() {
        audioTracks.clear();
        audioLabels.clear();
        if (mIvvPlayer.getMediaPlayer() instanceof IjkMediaPlayer) {
            IjkTrackInfo[] tracks = ((IjkMediaPlayer) mIvvPlayer.getMediaPlayer()).getTrackInfo();
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() != IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) continue;
                String language = tracks[i].getLanguage();
                audioTracks.add(i);
                // A missing, empty or "und" language gets a numbered label; for example, the
                // second audio track without a language becomes Audio 2.
                audioLabels.add(language == null || language.isEmpty() || "und".equals(language)
                        ? "Audio " + (audioTracks.size()) : new Locale(language).getDisplayLanguage());
            }
        }
        tracksLoaded = true;
    }

    /** The stream's audio tracks to choose from, with the given one checked. */
    public void showAudioDialog(int checked) {
        // An empty list means readTracks found no audio track, or the player was not an
        // IjkMediaPlayer, or the stream is not prepared yet.
        if (audioTracks.isEmpty()) {
            Toast.makeText(this, "Este video tiene una sola pista de audio.", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Audio")
                .setSingleChoiceItems(audioLabels.toArray(new String[0]), checked, (dialog, which) -> {
                    ((IjkMediaPlayer) mIvvPlayer.getMediaPlayer()).selectTrack(audioTracks.get(which));
                    dialog.dismiss();
                }).show();
    }

    /** Menu reports a problem with the title playing. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event);
        // The feedback is labelled with the title currently shown on screen.
        FeedbackDialogFragment.INSTANCE.create("vod", ((TextView) findViewById(R.id.mTvTitle)).getText().toString())
                .show(getSupportFragmentManager(), "feedback");
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view starts or pauses the player only once the stream is prepared.
        if (mIvvPlayer != null) mIvvPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIvvPlayer != null) mIvvPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is released here because the view's surface callbacks never release it.
        if (mIvvPlayer != null) mIvvPlayer.release();
        super.onDestroy();
    }
}

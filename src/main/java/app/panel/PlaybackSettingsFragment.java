/*
 * A personal-centre panel that shows only its playback-settings title string.
 */
package app.panel;

import com.mine.R;

public final class PlaybackSettingsFragment extends TitlePanel {
    public PlaybackSettingsFragment() {
        super(R.string.personal_playback_settings);
    }
}

package app.favorite;

import android.os.Handler;
import android.os.Looper;

import com.request.result.Channel;
import com.request.result.ChildColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The live columns' channels, the list on screen and the channel the player is on. */
public final class LiveColumnManager {
    public static final LiveColumnManager INSTANCE = new LiveColumnManager();

    /** column id → its channels */
    private static final Map<Integer, List<Channel>> columnChannels = new HashMap<>();
    /** The list the player steps through, and its position in it. */
    private static List<Channel> playList = new ArrayList<>();
    private static int playIndex = -1;
    /** The list on screen, and its selection. */
    private static List<Channel> browseList = new ArrayList<>();
    private static int browseIndex = -1;
    private static Channel currentChannel;
    private static int currentColumnId = -1;
    private static ChildColumn childColumn;
    private static Runnable onChannelsChanged;

    private LiveColumnManager() {
    }

    public List<Channel> getColumnChannels(int columnId) {
        return columnChannels.get(columnId);
    }

    /** The TV page's column: it keeps these channels. */
    public void setColumnChannels(int columnId, List<Channel> channels) {
        columnChannels.put(columnId, channels);
    }

    /** The column the TV page shows, and the adult column below it. */
    public void setColumn(int columnId, ChildColumn child) {
        currentColumnId = columnId;
        childColumn = child;
    }

    public int getCurrentColumnId() {
        return currentColumnId;
    }

    /** The adult column below the current one, or null. */
    public ChildColumn getChildColumn() {
        return childColumn;
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    /** The list now on screen; the player steps through the same list. */
    public void setCurrentChannels(List<Channel> channels) {
        playList = channels;
        browseList = channels;
    }

    public List<Channel> getCurrentChannels() {
        return browseList;
    }

    public int getCurrentIndex() {
        return browseIndex;
    }

    public void setCurrentIndex(int index) {
        playIndex = index;
        browseIndex = index;
    }

    /** The player moves to this channel of its list. */
    public void play(int index) {
        setCurrentIndex(index);
        currentChannel = index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    /** Back to no column: nothing listed, nothing selected. */
    public void resetColumn() {
        currentColumnId = -1;
        playList = new ArrayList<>();
        browseList = playList;
        setCurrentIndex(-1);
    }

    public void setOnChannelsChanged(Runnable listener) {
        onChannelsChanged = listener;
    }

    /** Redraws the channel list on screen. */
    public void notifyChannelsChanged() {
        Runnable listener = onChannelsChanged;
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener);
    }
}

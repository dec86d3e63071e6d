/*
 * Keeps the user's favourite channels in two static structures, a list of FavoriteList entries and
 * a map keyed by content id, which setFavoriteChannels, addFavorite, removeFavorite and
 * clearFavorites update together. Lookups such as getFavorite and markFavorites read the map, and
 * isFavorite falls back to it. getFavoriteChannels walks the list instead, matching each entry to
 * a Channel in LiveColumnManager's current column, or in its child column for av1 entries, and
 * marks the matches. removeFavorites also clears the mark on channels held by the column manager
 * and the adult catalogue, then notifies the column manager once. All state is static, shared
 * through the single instance.
 */
package app.favorite;

import android.text.TextUtils;

import com.request.result.Channel;
import com.request.result.ChildColumn;
import com.request.result.FavIdDataItem;
import com.request.result.FavoriteList;
import com.tordemex.adamantium.ui.PanelAdultCatalog;
import com.tordemex.adamantium.ui.PanelListLive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class FavoriteManager {

    /**
     * Indexes the entries of favoriteChannels by content id so lookups need no scan of the list.
     */
    private static final HashMap<String, FavoriteList> favoriteMap = new HashMap<>();
    public static final FavoriteManager instance = new FavoriteManager();
    /**
     * Only stored and returned here; starts at 2 and clearFavorites puts it back to 2.
     */
    private static int favoriteSort = 2;
    /**
     * Stays null until setFavoriteChannels or addFavorite assigns it; addFavorite inserts at index
     * 0, so added entries come first.
     */
    private static List<FavoriteList> favoriteChannels;

    private FavoriteManager() {
    }

    public final int getFavoriteSort() {
        return favoriteSort;
    }

    public final void setFavoriteSort(int sort) {
        favoriteSort = sort;
    }

    /**
     * The result follows the order of favoriteChannels, not column order, and each favourite adds
     * at most one channel because of the break on the first match. If the current column has no
     * channel list, nothing is collected and PanelListLive.favorites receives an empty list.
     */
    public final List getFavoriteChannels() {
        List list = new ArrayList<>();
        LiveColumnManager columnManager = LiveColumnManager.INSTANCE;
        List columnChannels = columnManager.getColumnChannels(columnManager.getCurrentColumnId());
        List childChannels;
        // Without a child column the child list is empty, so av1 favourites match nothing.
        if (columnManager.getChildColumn() != null) {
            ChildColumn column = columnManager.getChildColumn();
            childChannels = columnManager.getColumnChannels(column.getId());
        } else {
            childChannels = new ArrayList<>();
        }
        if (columnChannels != null) {
            List<FavoriteList> favorites = favoriteChannels;
            if (favorites != null && childChannels != null) {
                for (FavoriteList favorite : favorites) {
                    // av1 favorites are matched against the child column's channels
                    if (Objects.equals(favorite.getSupportVideoType(), "av1")) {
                        for (Channel channel : (List<Channel>) childChannels) {
                            if (Objects.equals(favorite.getContentId(), channel.getChannelCode())) {
                                channel.setFav(true);
                                list.add(channel);
                                break;
                            }
                        }
                        continue;
                    }
                    for (Channel channel : (List<Channel>) columnChannels) {
                        if (Objects.equals(favorite.getContentId(), channel.getChannelCode())) {
                            // The Channel objects belong to the column manager's lists, so the
                            // mark is visible wherever those lists are shown.
                            channel.setFav(true);
                            list.add(channel);
                            break;
                        }
                    }
                }
            }
        }
        return PanelListLive.favorites(list);
    }

    /**
     * Replaces the list and rebuilds the map from it; entries with an empty content id stay in the
     * list but get no map key. Example: previous [A, B], new [B, C] gives the list [B, C, A] and
     * map keys A, B, C. Carried-over entries are appended to the caller's own list object.
     */
    public final void setFavoriteChannels(List<FavoriteList> list) {
        favoriteMap.clear();
        List<FavoriteList> previous = favoriteChannels;

        favoriteChannels = list;
        if (list != null) {
            for (FavoriteList favoriteList : list) {
                if (!TextUtils.isEmpty(favoriteList.getContentId())) {
                    favoriteMap.put(favoriteList.getContentId(), favoriteList);
                }
            }
        }
        // Carry over earlier favorites that the new list does not contain; the same list handed
        // in again has nothing to carry over and is kept.
        if (previous != null && previous != list) {
            for (FavoriteList earlier : previous) {
                if (favoriteMap.get(earlier.getContentId()) == null) {
                    List<FavoriteList> current = favoriteChannels;
                    if (current != null) {
                        current.add(earlier);
                    }
                    favoriteMap.put(earlier.getContentId(), earlier);
                }
            }
            // Emptied only after its missing entries were copied across, so anyone still holding
            // the old list sees it empty.
            previous.clear();
        }
    }

    public final void addFavorite(FavIdDataItem favIdDataItem, String supportVideoType) {
        if (favIdDataItem == null) {
            return;
        }
        // Only the favourite id, content id and video type come from the arguments; every other
        // field is empty, null or zero.
        FavoriteList favoriteList = new FavoriteList(favIdDataItem.getFavoriteId(), favIdDataItem.getContentId(), "", null, null, null, null, 0, 0, null, null, 0.0f, null, null, null, 0, 0, null, null, null, null, supportVideoType, 2097144, null);
        HashMap<String, FavoriteList> hashMap = favoriteMap;
        // An entry whose content id is already indexed is not added again, so a duplicate call
        // changes nothing.
        if (hashMap.get(favIdDataItem.getContentId()) == null) {
            String contentId = favIdDataItem.getContentId();
            // A null content id is stored under the empty string.
            hashMap.put(contentId == null ? "" : contentId, favoriteList);
            if (favoriteChannels == null) {
                favoriteChannels = new ArrayList();
            }
            List<FavoriteList> list = favoriteChannels;
            if (list != null) {
                list.add(0, favoriteList);
            }
        }
    }

    public final void removeFavorite(String contentId) {
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        // The object taken from the map is the one removed from the list; a content id not in the
        // map leaves the list untouched.
        FavoriteList removed = favoriteMap.remove(contentId);
        if (removed != null) {
            List<FavoriteList> list = favoriteChannels;
            if (list != null) {
                list.remove(removed);
            }
        }
    }

    /**
     * Drops the favourites with these portal ids; the others keep their entries. Each deleted
     * channel loses its mark in the live columns, on screen and in the adult list, which redraws.
     */
    public final void removeFavorites(Collection<Integer> ids) {
        LiveColumnManager columns = LiveColumnManager.INSTANCE;
        List<List> rows = new ArrayList<>();
        rows.add(columns.getColumnChannels(columns.getCurrentColumnId()));
        if (columns.getChildColumn() != null) rows.add(columns.getColumnChannels(columns.getChildColumn().getId()));
        rows.add(columns.getCurrentChannels());
        rows.add(PanelAdultCatalog.cachedChannels(true));
        // Iterates over a copy of the map values, since removeFavorite removes from the map during
        // the loop and would otherwise break the iteration.
        for (FavoriteList favorite : new ArrayList<>(favoriteMap.values())) {
            // Matches on the portal id from getId, not on the content id.
            if (!ids.contains(favorite.getId())) continue;
            removeFavorite(favorite.getContentId());
            for (List list : rows) {
                // A column with no channel list counts as empty.
                for (Object row : list == null ? Collections.emptyList() : list) {
                    if (row instanceof Channel && Objects.equals(favorite.getContentId(), ((Channel) row).getChannelCode())) {
                        ((Channel) row).setFav(false);
                    }
                }
            }
        }
        // Called once per call, even when no id matched.
        columns.notifyChannelsChanged();
    }

    /**
     * A non-negative state from PanelListLive.favoriteState decides (0 means not a favourite,
     * anything else means one); only a negative state falls back to the map.
     */
    public final boolean isFavorite(String contentId) {
        int state = PanelListLive.favoriteState(contentId);
        if (state >= 0) {
            return state != 0;
        }
        if (favoriteMap.size() == 0) {
            return false;
        }
        if (favoriteMap.get(contentId) != null) {
            return true;
        }
        return false;
    }

    /**
     * PanelListLive.flags sees the whole list first and then each channel again after its mark is
     * set. When the map is empty, existing marks are left as they were.
     */
    public final void markFavorites(List<Channel> list) {
        PanelListLive.flags(list);
        if (favoriteMap.size() != 0 && list != null) {
            for (Channel channel : list) {
                channel.setFav(favoriteMap.get(channel.getChannelCode()) != null);
                PanelListLive.flags(Collections.singletonList(channel));
            }
        }
    }

    public final FavoriteList getFavorite(Channel channel) {
        if (channel != null) {
            if (favoriteMap.size() == 0) {
                return null;
            }
            return favoriteMap.get(channel.getChannelCode());
        }
        return null;
    }

    /**
     * The list is cleared in place, so every holder of the same reference also sees it empty.
     */
    public final void clearFavorites() {
        favoriteSort = 2;
        favoriteMap.clear();
        List<FavoriteList> list = favoriteChannels;
        if (list != null) {
            list.clear();
        }
    }
}

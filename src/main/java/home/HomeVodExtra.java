/*
 * Holds one row of a home VOD column, as PortalHelper's getHomeColumn builds it from the portal's
 * JSON through Gson. itemType is matched against the HomeViewTypes values to pick the row's
 * layout, and the three lists supply its content.
 */
package home;

import com.request.result.AssetList;
import com.request.result.RecommendList;

import java.util.List;

/** One row of a home VOD column: its type and the lists its row view shows. */
public final class HomeVodExtra {
    /**
     * Gson maps JSON keys onto these field names, so renaming a field stops it from being filled.
     */
    private int position;
    private int itemType;
    private List<RecommendList> recommendList;
    private List<PersonCategoryItem> categoryList;
    private List<AssetList> contentList;
    private boolean loading;

    public HomeVodExtra(int position, int itemType, List recommendList, List categoryList, List contentList,
            boolean loading) {
        this.position = position;
        this.itemType = itemType;
        this.recommendList = recommendList;
        this.categoryList = categoryList;
        this.contentList = contentList;
        this.loading = loading;
    }

    public int getItemType() {
        return itemType;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Unlike the other fields, the position can be changed after the row is created.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public List<RecommendList> getRecommendList() {
        return recommendList;
    }

    public List<PersonCategoryItem> getCategoryList() {
        return categoryList;
    }

    public List<AssetList> getContentList() {
        return contentList;
    }
}

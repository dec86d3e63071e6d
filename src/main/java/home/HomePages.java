package home;

import java.util.ArrayList;
import java.util.List;

/** The home screen's pages, in the order of the tabs: the live TV page, then the VOD columns. */
public final class HomePages {
    public static final HomePages INSTANCE = new HomePages();

    private static final String[] CODES = {"tv", "destacados", "peliculas", "series", "kids", "anime", "explorar"};
    private static final String[] TITLES = {"TV", "Destacados", "Películas", "Series", "Kids", "Anime", "Explorar"};

    private HomePages() {
    }

    /** The key of the live TV page. */
    public String getTvPage() {
        return CODES[0];
    }

    public List<HomeTab> getTabs() {
        List<HomeTab> tabs = new ArrayList<>();
        for (int i = 0; i < CODES.length; i++) tabs.add(new HomeTab(TITLES[i], CODES[i]));
        return tabs;
    }
}

package app.analytics;

import com.module.bean.SeriesSeasonBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a display name that ends in a season ("La casa T2", "La casa - Temporada 2", "Dark S3")
 * into the series title and the season number; other names keep their whole text and no season.
 */
public final class SeriesTitleParser {
    private static final Pattern SEASON = Pattern.compile(
            "(.*?\\S)[\\s\\-:·]+(?:temporada|season|t|s)\\s*(\\d{1,3})\\s*", Pattern.CASE_INSENSITIVE);

    public SeriesSeasonBean parse(String name) {
        Matcher matcher = SEASON.matcher(name.trim());
        if (matcher.matches()) return new SeriesSeasonBean(matcher.group(1), matcher.group(2));
        return new SeriesSeasonBean(name, "");
    }
}

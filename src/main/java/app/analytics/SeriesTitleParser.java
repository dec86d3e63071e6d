package app.analytics;

import com.module.bean.SeriesSeasonBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a display name into the series title and its season: "La casa T2" gives "La casa" and "2". */
public final class SeriesTitleParser {
    private static final Pattern SEASON = Pattern.compile(
            "^(.*?)[\\s·:-]+(?:T|S|Temporada|Season)\\s*(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);

    /** A name without a season mark keeps its whole text and an empty season. */
    public SeriesSeasonBean parse(String name) {
        Matcher matcher = SEASON.matcher(name);
        if (matcher.matches() && !matcher.group(1).trim().isEmpty()) {
            return new SeriesSeasonBean(matcher.group(1).trim(), matcher.group(2));
        }
        return new SeriesSeasonBean(name, "");
    }
}

/*
 * Holds one category of a column, shown as a poster. Its ids, title, code, alias and posters are
 * set once in the constructor, and only four of them have getters.
 */
package home;

import com.request.result.Poster;

import java.util.List;

/** A category of a column, shown as a poster; a horizon row takes its title and code. */
public final class PersonCategoryItem {
    private Integer categoryId;
    private Integer type;
    private String title;
    private String code;
    private String alias;
    private List<Poster> posterList;

    /**
     * The raw posterList is kept as given, without a copy; getPosterList returns it as a list of
     * Poster.
     */
    public PersonCategoryItem(Integer categoryId, Integer type, String title, String code, String alias,
            List posterList) {
        this.categoryId = categoryId;
        this.type = type;
        this.title = title;
        this.code = code;
        this.alias = alias;
        this.posterList = posterList;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public List<Poster> getPosterList() {
        return posterList;
    }
}

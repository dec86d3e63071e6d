package app.personal;

/** An entry of the personal centre's menu: its title (which picks its panel) and its type. */
public class PersonalItem {
    private final String title;
    private final int type;

    public PersonalItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    /** 1-10 in the order of PersonalPagerAdapter's ids 201-210 (1 my account … 10 order history). */
    public int getType() {
        return type;
    }
}

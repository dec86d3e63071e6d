package home;

/** One tab of the home screen: its title and the code of its page. */
public final class HomeTab {
    public final String titleStr;
    public final String code;

    public HomeTab(String titleStr, String code) {
        this.titleStr = titleStr;
        this.code = code;
    }
}

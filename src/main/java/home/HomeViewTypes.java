package home;

/** The row types of a home VOD column; any other type is a vertical list. */
public final class HomeViewTypes {
    private HomeViewTypes() {
    }

    /** Banner row of four recommendation slots. */
    public static int typeRecommend4() {
        return 1;
    }

    public static int typeRecommend5() {
        return 2;
    }

    public static int typeRecommend6() {
        return 3;
    }

    /** Row of categories shown as posters. */
    public static int typePersonList() {
        return 4;
    }

    /** Titled row of posters with a "more" tile. */
    public static int typeHorizonList() {
        return 6;
    }
}

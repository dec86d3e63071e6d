package contract;

import java.util.List;

/** The search screen, as its presenter drives it. */
public interface SearchPanel {
    void showLoading();

    void hideLoading();

    void clearResults();

    void showResults(List rows, int total);

    void appendResults(List rows);

    void showEmpty();

    void showError(String message);
}

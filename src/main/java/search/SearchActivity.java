package search;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The search screen, opened from the home screen's search buttons. */
public final class SearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (state == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchFragment()).commit();
        }
    }
}

/*
 * Sets the subclass's layout in onCreate, makes the layout's toolbar the action bar when one is
 * found, and turns on its up arrow. PrefsBaseActivity turns a press on that arrow into Back.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.soldenix.R;

/**
 * Base of the recent, saved and search list screens: sets the subclass's layout and its toolbar
 * as the action bar, with an up button. The list fragment goes into content_frame.
 */
public abstract class PostListBase extends PrefsBaseActivity {

    /** Null when the layout has no toolbar. */
    public ActionBar supportActionBar;

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Read after setSupportActionBar, so when a toolbar was found this is the bar that wraps
        // it.
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

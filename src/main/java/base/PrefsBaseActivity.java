/*
 * Makes the toolbar's up arrow act as Back, and returns true so AppCompat does no parent
 * navigation of its own.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The up button of their toolbar goes back.
 */
public abstract class PrefsBaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

/*
 * Shows the favorite string as a short toast, using the sheet's context, when the button is long
 * pressed.
 */
package favorites;

import android.view.View;
import android.widget.Toast;

import com.soldenix.R;

import app.posts.VideoContextSheet;

/**
 * A long press on the context sheet's favourite button names what the button does.
 */
public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final VideoContextSheet sheet;

    public FavoriteLongClickListener(VideoContextSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public boolean onLongClick(View view) {
        Toast.makeText(sheet.requireContext(), R.string.favorite, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}

/*
 * Video context sheet that hides the favorite button, but only after the base class has bound and
 * wired every view.
 */
package app.posts;

import android.os.Bundle;
import android.view.View;

public class CompactVideoContextSheet extends VideoContextSheet {
    public CompactVideoContextSheet() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.favoriteButton.setVisibility(View.GONE);
    }
}

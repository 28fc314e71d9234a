package app.posts;

import android.os.Bundle;
import android.view.View;

public class CompactVideoContextSheet extends VideoContextSheet {
    public CompactVideoContextSheet() {
        super();
    }

    @Override
    public void onViewCreated(View viewGroup, Bundle bundle) {
        super.onViewCreated(viewGroup, bundle);
        // Runs after base setup, so the long-click listener stays attached while the button is
        // hidden.
        this.favoriteButton.setVisibility(View.GONE);
    }
}

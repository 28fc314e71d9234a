/*
 * Gives a pager a valid page for a slot with no category: onCreateView returns a bare, empty
 * FrameLayout built from the inflater's context, with no layout resource and no state.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The empty page a tab pager shows when it has no category to show.
 */
public class EmptyTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}

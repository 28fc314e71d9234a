/*
 * Sets each tab's text to the element of titles at the tab's position, cast to CharSequence. Every
 * value of type takes the same path, and a position past the end of the list throws.
 */
package app.mub.ui;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public final class TabTitleConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final List titles;
    public final int type;

    public TabTitleConfigurator(List titles, int type) {
        this.type = type;
        this.titles = titles;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        switch (this.type) {
            case 0:
                tab.setText((CharSequence) this.titles.get(position));
                return;
            default:
                tab.setText((CharSequence) this.titles.get(position));
                return;
        }
    }
}

/*
 * Shows the app's color themes as a grid of colored circles inside an AlertDialog. onCreateDialog
 * builds the GridView in code, with spacing and column width in dp and auto-fit columns.
 * ThemeAdapter draws one circle per entry of ThemeUtils.themeValues() and shows an icon only on
 * the entry whose key equals the saved theme. Taps go to ThemeItemClickListener, which indexes the
 * same array, so adapter positions and that array must stay in the same order.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldenix.R;

import androidx.core.content.ContextCompat;
import app.config.AppPrefs;
import app.config.AppUtils;
import themes.ThemeUtils;

/**
 * Provides dialog for app color theme
 */

public class ThemeDialogFragment extends DialogFragment {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public Dialog onCreateDialog(Bundle state) {
        GridView gridView = new GridView(requireContext());
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        gridView.setHorizontalSpacing(AppUtils.dpToPx(requireContext(), 16.0F));
        gridView.setVerticalSpacing(AppUtils.dpToPx(requireContext(), 16.0F));
        // With AUTO_FIT, GridView derives the column count from this width. For example, 300dp
        // minus 44dp of padding leaves 256dp, and (256 + 16) / (56 + 16) gives 3 columns.
        gridView.setColumnWidth(AppUtils.dpToPx(requireContext(), 56.0F));
        int padding = AppUtils.dpToPx(requireContext(), 22.0F);
        gridView.setPadding(padding, padding, padding, padding);
        // Lets items draw into the padding area while the grid scrolls.
        gridView.setClipToPadding(false);
        // A transparent selector removes the default press highlight behind the circles.
        gridView.setSelector(android.R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(new ThemeAdapter(requireContext()));
        gridView.setOnItemClickListener(new ThemeItemClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(gridView).setTitle(getString(R.string.title_theme));
        return builder.create();
    }

    public static class ThemeAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public final Context context;

        public ThemeAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ThemeUtils.themeValues().length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since items have no other identity.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The position indexes the same array whose length getCount returns, so it is always
            // in range.
            final int theme = ThemeUtils.themeValues()[position];
            final ThemeViewHolder holder;
            // The first inflation stores a holder in the view's tag. Recycled views reuse it, so
            // the view lookups run once per inflated item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_theme_dialog, parent, false);
                holder = new ThemeViewHolder();
                holder.themeView = convertView.findViewById(R.id.theme);
                holder.icon = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else holder = (ThemeViewHolder) convertView.getTag();

            // Each bind makes its own oval, so setting one item's paint color never changes
            // another item.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());

            // The null checks let the item layout leave out either view.
            if (holder.icon != null) {
                String appTheme = AppPrefs.getAppTheme(context);
                // The else branch resets the icon to GONE, so a recycled view from the selected
                // item does not keep its icon.
                if (appTheme.equals(ThemeUtils.themeKey(theme))) {
                    holder.icon.setVisibility(View.VISIBLE);
                    // The icon is tinted dark grey in night mode and white otherwise.
                    holder.icon.setColorFilter(AppUtils.isNightMode(context) ?
                            ContextCompat.getColor(context, R.color.grey_deepen) :
                            ContextCompat.getColor(context, android.R.color.white));
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }

            if (holder.themeView != null) {
                int themeColor = ThemeUtils.themeColor(theme);
                drawable.getPaint().setColor(ContextCompat.getColor(context, themeColor));
                holder.themeView.setBackground(drawable);
            }

            return convertView;
        }
    }

    public static class ThemeViewHolder {
        public View themeView;
        public ImageView icon;
    }
}

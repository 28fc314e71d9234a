/*
 * Shows one post's detail screen from a Bundle that the launching Intent carries under "i_bundle".
 * On first creation that bundle becomes the arguments of a PostDetailFragment and the screen is
 * tracked, and onSaveInstanceState stores it under "key_bundle" so a recreated activity reads it
 * from saved state instead of the Intent. Either way, the bundle's "thumb" value drives the
 * backdrop image, and onClickButton rebuilds a share bundle from its fields. postBundle is the
 * state shared by all of these paths and may be null.
 */
package com.soldenix.app.ui.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.soldenix.R;

import analytics.Analytics;
import app.config.AppUtils;
import app.base.ShareBottomSheet;
import app.detail.PostDetailFragment;
import app.prefs.PostDetailBaseActivity;
import share.ShareTarget;

/**
 * Post details activity
 */

public class PostDetailActivity extends PostDetailBaseActivity {
    /**
     * Null when the Intent had no extras, the extras lacked "i_bundle", or the saved state held no
     * bundle.
     */
    public Bundle postBundle;

    /**
     * Method invoked when share button is clicked
     *
     * @param view view
     */
    public void onClickButton(View view) {
        // Without a post bundle there is nothing to share.
        if (postBundle == null) {
            return;
        }
        // The fifth argument repeats "b_url", the same value as the third; the last argument is
        // the app's scheme string.
        Bundle bundle = AppUtils.buildPostBundle(
                postBundle.getString("post_id", null),
                postBundle.getString("title"),
                postBundle.getString("b_url"),
                postBundle.getString("thumbFull"),
                postBundle.getString("b_url"),
                getString(R.string.scheme_my_app)
        );
        // Each of the three direct targets shares at once through a new ShareBottomSheet, while
        // the "more" button shows the sheet as a dialog built from the same bundle; any other view
        // id does nothing.
        if (view.getId() == R.id.share_whatsapp) {
            new ShareBottomSheet().shareFromBundle(PostDetailActivity.this, bundle, ShareTarget.WHATSAPP);
        } else if (view.getId() == R.id.share_facebook) {
            new ShareBottomSheet().shareFromBundle(PostDetailActivity.this, bundle, ShareTarget.FACEBOOK);
        } else if (view.getId() == R.id.share_twitter) {
            new ShareBottomSheet().shareFromBundle(PostDetailActivity.this, bundle, ShareTarget.TWITTER);
        } else if (view.getId() == R.id.social_more) {

            ShareBottomSheet shareSheet = ShareBottomSheet.newInstance(bundle);
            shareSheet.show(getSupportFragmentManager(), shareSheet.getTag());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_entry_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(PostDetailActivity.this, true);
        super.onCreate(savedInstanceState);

        // get post bundle
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // If the extras lack "i_bundle", postBundle stays null and the fragment below
                // receives null arguments.
                postBundle = intent.getBundleExtra("i_bundle");
            }

            // show fragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new PostDetailFragment();
            fragment.setArguments(postBundle);
            ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            ft.replace(R.id.detail_fragment, fragment, "frag_post_detail");
            ft.commit();

            if (postBundle != null) {
                Analytics.trackScreen(PostDetailActivity.this, postBundle.getString("title"), postBundle.getString("b_url"), "PostDetailActivity");
            }

        } else {
            // On recreation the fragment manager restores the fragment itself, so only the bundle
            // is reloaded here.
            postBundle = savedInstanceState.getBundle("key_bundle");
        }

        // A null bundle or a missing "thumb" yields null or an empty string, and either selects
        // the fixed placeholder address below.
        final String thumbUrl = (postBundle != null) ? postBundle.getString("thumb") : "";

        ImageView backdrop = findViewById(R.id.backdrop);
        if (backdrop != null) {
            // An exception thrown while starting the Glide load hides the backdrop instead of
            // failing onCreate.
            try {
                Glide.with(PostDetailActivity.this)
                        .load((TextUtils.isEmpty(thumbUrl) ? "https://dummy.website/dfake.jpg" : thumbUrl))
                        .into(backdrop);
            } catch (Exception e) {
                backdrop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle read in onCreate is stored here so the recreation branch there can restore
        // it; a null bundle is stored as null.
        outState.putBundle("key_bundle", postBundle);
    }

}

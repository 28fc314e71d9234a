/*
 * Builds an alert dialog from one boolean argument. newInstance stores is_privacy_policy in the
 * arguments, and onCreateDialog reads it back to pick the title, message and link resources
 * together, so one flag keeps all three matching. Because the choice lives in the arguments, a
 * recreated fragment rebuilds the same document.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldenix.R;

import app.config.AppUtils;

/**
 * The legal documents of the YouTube lists: the YouTube Terms of Service or, with
 * is_privacy_policy, the Google Privacy Policy; "Open" shows the full document in the browser.
 */
public class LegalDocsFragment extends DialogFragment {

    public static LegalDocsFragment newInstance(boolean isPrivacyPolicy) {
        LegalDocsFragment fragment = new LegalDocsFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_privacy_policy", isPrivacyPolicy);
        // Arguments survive fragment recreation, unlike constructor parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing key reads as false, which shows the terms.
        boolean isPrivacyPolicy = requireArguments().getBoolean("is_privacy_policy", false);
        // The URL is resolved before the dialog is built, so at click time the button's lambda
        // only needs requireContext.
        String url = getString(isPrivacyPolicy ? R.string.google_privacy_policy_url : R.string.youtube_terms_url);
        return new AlertDialog.Builder(requireContext())
                .setTitle(isPrivacyPolicy ? R.string.google_privacy_policy : R.string.youtube_terms)
                .setMessage(isPrivacyPolicy ? R.string.google_privacy_policy_message : R.string.youtube_terms_message)
                .setPositiveButton(R.string.open_link, (dialog, which) -> AppUtils.openInBrowser(requireContext(), url))
                .setNegativeButton(R.string.close, null)
                .create();
    }
}

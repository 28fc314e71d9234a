/*
 * Listens to MoPub rewarded-ad events for one ad unit on behalf of a PremiumDialogFragment. The
 * SDK reports every unit to a single registered listener, so each handler first checks that the
 * event's unit matches adUnitId and that the fragment is still attached. A load success hides the
 * progress bar and shows the ad if the user already asked for it. Load or show errors reset the
 * loading state and show an error toast. Completion grants premium through AppPrefs. Start and
 * close each record a fresh UUID, and close also dismisses the dialog.
 */
package app.posts;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.soldenix.R;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAds;

import java.util.Set;
import java.util.UUID;

import app.config.AppPrefs;

public class MoPubRewardListener implements MoPubRewardedAdListener {

    public final PremiumDialogFragment dialog;
    /**
     * The ad unit this listener answers for; events for any other unit id are ignored.
     */
    public final String adUnitId;

    public MoPubRewardListener(@NonNull PremiumDialogFragment dialog, String adUnitId) {
        this.dialog = dialog;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onRewardedAdClicked(@NonNull String adUnitId1) {

    }

    @Override
    public void onRewardedAdClosed(@NonNull String adUnitId1) {
        if (dialog.isAdded() && !dialog.isRemoving() && adUnitId1.equals(adUnitId)) {
            final String uuid = UUID.randomUUID().toString();
            AppPrefs.setOnRewardedAdClosed(dialog.requireContext(), uuid);
            dialog.requireDialog().dismiss();
        }
    }

    @Override
    public void onRewardedAdCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // Completion carries a set of unit ids rather than one, so membership is tested; for
        // example, a set holding only some other unit grants nothing.
        if (dialog.isAdded() && !dialog.isRemoving() && adUnitIds.contains(adUnitId)) {
            AppPrefs.setHasPremium(dialog.requireContext(), true);
            Toast.makeText(dialog.requireContext(), dialog.getRewardMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedAdLoadFailure(@NonNull String adUnitId1, @NonNull MoPubErrorCode errorCode) {
        if (dialog.isAdded() && !dialog.isRemoving() && adUnitId1.equals(adUnitId)) {
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            this.dialog.updateRewardButton();
            Toast.makeText(this.dialog.requireContext(), this.dialog.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedAdLoadSuccess(@NonNull String adUnitId1) {
        if (dialog.isAdded() && !dialog.isRemoving() && adUnitId1.equals(adUnitId)) {
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            // The SDK keeps the loaded ad keyed by unit id, so nothing is stored on the dialog,
            // and hasRewardedAd guards the show call. This check must come before
            // updateRewardButton, which clears showAdWhenReady.
            if (this.dialog.showAdWhenReady && MoPubRewardedAds.hasRewardedAd(adUnitId1)) {
                MoPubRewardedAds.showRewardedAd(adUnitId1);
            }
            this.dialog.updateRewardButton();
        }
    }

    @Override
    public void onRewardedAdShowError(@NonNull String adUnitId1, @NonNull MoPubErrorCode errorCode) {
        if (dialog.isAdded() && !dialog.isRemoving() && adUnitId1.equals(adUnitId)) {
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            this.dialog.updateRewardButton();
            Toast.makeText(this.dialog.requireContext(), this.dialog.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedAdStarted(@NonNull String adUnitId1) {
        if (dialog.isAdded() && !dialog.isRemoving() && adUnitId1.equals(adUnitId)) {
            final String uuid = UUID.randomUUID().toString();
            AppPrefs.setOnRewardedAdOpened(dialog.requireContext(), uuid);
        }
    }
}

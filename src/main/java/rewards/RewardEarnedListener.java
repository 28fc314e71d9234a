/*
 * Grants premium when an ad reports that the user earned its reward, then tells the user so with a
 * short toast.
 */
package rewards;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.config.AppPrefs;
import app.posts.PremiumDialogFragment;

/**
 * The reward of the premium dialog's AdMob ads (rewarded and rewarded interstitial): unlocks the
 * post (premium) and shows the unlocked message, as the MoPub listener does.
 */
public final class RewardEarnedListener implements OnUserEarnedRewardListener {

    public final PremiumDialogFragment dialog;

    public RewardEarnedListener(PremiumDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // The reward can arrive after the dialog has left its activity, and requireContext would
        // throw then, so the grant and the toast are both skipped unless the dialog is still
        // attached and not being removed.
        if (dialog.isAdded() && !dialog.isRemoving()) {
            AppPrefs.setHasPremium(dialog.requireContext(), true);
            Toast.makeText(dialog.requireContext(), dialog.getRewardMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

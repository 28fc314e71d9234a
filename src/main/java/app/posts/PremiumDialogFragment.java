/*
 * A bottom-sheet dialog that offers to unlock premium by watching a rewarded ad or by subscribing.
 * onCreateView builds each title, item, button label, color and visibility from a JSON config read
 * through getPremiumConfig. It falls back to string resources and built-in colors when the config
 * or a field is missing, and it hides the reward button for streams flagged premium-only. The ad
 * load and show callbacks in this package share its public state: isAdLoading, showAdWhenReady,
 * the two ad fields, loadingProgress and rewardTextView. The load callbacks end by calling
 * updateRewardButton, which turns isAdLoading into the button label and the show-when-ready flag.
 */
package app.posts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.gson.Gson;
import com.soldenix.R;
import com.mopub.mobileads.MoPubRewardedAds;

import actions.RewardButtonClickListener;
import app.config.AppConfig;
import app.config.AppUtils;
import data.StreamData;
import data.VideoStream;
import premium.PremiumConfig;

public class PremiumDialogFragment extends BottomSheetDialogFragment {

    public static final int NO_FLAGS = 0;

    /**
     * Arguments kept across recreation: onSaveInstanceState stores them under key_bundle, and
     * onCreate reads them back before falling back to getArguments.
     */
    public Bundle argsBundle;
    public TextView rewardTextView;
    /**
     * Assigned in onCreateView; the ad callbacks hide it without a null check, so they expect the
     * view to have been created.
     */
    public ProgressBar loadingProgress;

    /**
     * True while an ad load is pending; the load callbacks reset it to false before calling
     * updateRewardButton.
     */
    public boolean isAdLoading;
    /**
     * Set by updateRewardButton when it sees a pending load, so the load callbacks show the ad as
     * soon as it arrives.
     */
    public boolean showAdWhenReady = false;

    /**
     * Each holds the last loaded ad of its format, or null after a failed load or once the ad is
     * on screen.
     */
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd interstitialAd;

    public static PremiumDialogFragment newInstance(Bundle bundle) {
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the arguments, so the same stream data is used after
        // a configuration change; when neither exists, argsBundle stays null.
        if (savedInstanceState != null) {
            argsBundle = savedInstanceState.getBundle("key_bundle");
        } else if (getArguments() != null) {
            argsBundle = getArguments();
        }

        // The theme follows the app's dark or light setting and must be set here in onCreate,
        // before the dialog is built.
        int theme;
        if (AppUtils.isDarkTheme(requireContext())) {
            theme = R.style.BottomSheetDialogTheme_Dark;
        } else {
            theme = R.style.BottomSheetDialogTheme_Light;
        }
        setStyle(STYLE_NORMAL, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here; loadingProgress and rewardTextView are kept as fields
        // because the ad callbacks and updateRewardButton change them later.
        View view = inflater.inflate(R.layout.fragment_premium_layout, container, false);
        loadingProgress = view.findViewById(R.id.adLoading);

        TextView premiumTitle = view.findViewById(R.id.premiumTitle);
        PremiumConfig premiumConfig1 = getPremiumConfig();
        // Each block below calls getPremiumConfig again, which parses the JSON again; a null
        // config or an empty field falls back to a string resource.
        if (premiumConfig1 != null && !TextUtils.isEmpty(premiumConfig1.title)) {
            premiumTitle.setText(premiumConfig1.title);
        } else {
            premiumTitle.setText(getString(R.string.dialog_premium_title));
        }

        TextView premiumDescription = view.findViewById(R.id.premiumDescription);
        PremiumConfig premiumConfig2 = getPremiumConfig();
        if (premiumConfig2 != null && !TextUtils.isEmpty(premiumConfig2.description)) {
            premiumDescription.setText(premiumConfig2.description);
        } else {
            premiumDescription.setText(getString(R.string.dialog_premium_description));
        }

        LinearLayout layoutDownload = view.findViewById(R.id.itemDownloadHolder);
        PremiumConfig premiumConfig3 = getPremiumConfig();
        // Items default to visible: an item is hidden only when its config entry exists with
        // visible set to false, while a missing config, items object or entry keeps it shown.
        boolean visible1 = (premiumConfig3 == null || premiumConfig3.items == null || premiumConfig3.items.download == null || premiumConfig3.items.download.visible);
        layoutDownload.setVisibility(visible1 ? View.VISIBLE : View.GONE);

        TextView textDownload = view.findViewById(R.id.itemDownload);
        PremiumConfig premiumConfig4 = getPremiumConfig();
        if (premiumConfig4 != null && premiumConfig4.items != null && premiumConfig4.items.download != null && !TextUtils.isEmpty(premiumConfig4.items.download.text)) {
            textDownload.setText(premiumConfig4.items.download.text);
        } else {
            textDownload.setText(getString(R.string.dialog_premium_item_download));
        }

        LinearLayout layoutPlay = view.findViewById(R.id.itemPlayHolder);
        PremiumConfig premiumConfig5 = getPremiumConfig();
        boolean visible2 = (premiumConfig5 == null || premiumConfig5.items == null || premiumConfig5.items.play == null || premiumConfig5.items.play.visible);
        layoutPlay.setVisibility(visible2 ? View.VISIBLE : View.GONE);

        TextView textPlay = view.findViewById(R.id.itemPlay);
        PremiumConfig premiumConfig6 = getPremiumConfig();
        if (premiumConfig6 != null && premiumConfig6.items != null && premiumConfig6.items.play != null && !TextUtils.isEmpty(premiumConfig6.items.play.text)) {
            textPlay.setText(premiumConfig6.items.play.text);
        } else {
            textPlay.setText(getString(R.string.dialog_premium_item_play));
        }

        LinearLayout layoutSubscribe = view.findViewById(R.id.itemSubscribeHolder);
        PremiumConfig premiumConfig7 = getPremiumConfig();
        boolean visible3 = (premiumConfig7 == null || premiumConfig7.items == null || premiumConfig7.items.subscribe == null || premiumConfig7.items.subscribe.visible);
        layoutSubscribe.setVisibility(visible3 ? View.VISIBLE : View.GONE);

        TextView textSubscribe = view.findViewById(R.id.itemSubscribe);
        PremiumConfig premiumConfig8 = getPremiumConfig();
        if (premiumConfig8 != null && premiumConfig8.items != null && premiumConfig8.items.subscribe != null && !TextUtils.isEmpty(premiumConfig8.items.subscribe.text)) {
            textSubscribe.setText(premiumConfig8.items.subscribe.text);
        } else {
            textSubscribe.setText(getString(R.string.dialog_premium_item_subscribe));
        }

        LinearLayout rewardButton = view.findViewById(R.id.btnReward);


        Bundle args = argsBundle;
        boolean lockedStream;
        try {
            // Any failure here, including a null argsBundle or malformed JSON, counts as not
            // locked, so the config alone decides whether the reward button shows.
            StreamData articleRequest = new Gson().fromJson(args.getString("x_stream_data"), StreamData.class);
            VideoStream videoStream;
            videoStream = articleRequest != null ? articleRequest.stream : null;
            lockedStream = videoStream != null && videoStream.flags != null && videoStream.flags.premiumOnly;
        } catch (Exception ignored) {
            lockedStream = false;
        }

        PremiumConfig premiumConfig9 = getPremiumConfig();
        boolean visible4;
        // When buttons.reward exists, its visible flag decides; otherwise the button defaults to
        // shown.
        if (premiumConfig9 != null && premiumConfig9.buttons != null && premiumConfig9.buttons.reward != null) {
            visible4 = premiumConfig9.buttons.reward.visible;
        } else {
            visible4 = true;
        }
        // Premium-only streams cannot be unlocked by watching an ad
        visible4 = visible4 && !lockedStream;
        rewardButton.setVisibility(visible4 ? View.VISIBLE : View.GONE);

        PremiumConfig premiumConfig10 = getPremiumConfig();
        String color1;
        // A color is accepted only as a 7-character string starting with #, such as #1a2b3c; a
        // value like #fff, or an alpha form like #801a2b3c, falls back to the default.
        if (premiumConfig10 != null && premiumConfig10.buttons != null && premiumConfig10.buttons.reward != null && !TextUtils.isEmpty(premiumConfig10.buttons.reward.backgroundColor) && premiumConfig10.buttons.reward.backgroundColor.startsWith("#") && premiumConfig10.buttons.reward.backgroundColor.length() == 7) {
            color1 = premiumConfig10.buttons.reward.backgroundColor;
        } else {
            color1 = "#00b679";
        }
        rewardButton.setBackgroundColor(Color.parseColor(color1));
        rewardButton.setOnClickListener(new RewardButtonClickListener(this));

        rewardTextView = view.findViewById(R.id.rewardTV);
        // The initial label; updateRewardButton later swaps it for the loading text and back.
        rewardTextView.setText(getRewardButtonText());
        String color2;
        PremiumConfig premiumConfig11 = getPremiumConfig();
        if (premiumConfig11 != null && premiumConfig11.buttons != null && premiumConfig11.buttons.reward != null && !TextUtils.isEmpty(premiumConfig11.buttons.reward.textColor) && premiumConfig11.buttons.reward.textColor.startsWith("#") && premiumConfig11.buttons.reward.textColor.length() == 7) {
            color2 = premiumConfig11.buttons.reward.textColor;
        } else {
            color2 = "#FFFFFF";
        }
        rewardTextView.setTextColor(Color.parseColor(color2));

        FrameLayout subscribeButton = view.findViewById(R.id.btnSubscribe);
        PremiumConfig premiumConfig12 = getPremiumConfig();
        // Same default-visible rule as the items above.
        boolean visible5 = (premiumConfig12 == null || premiumConfig12.buttons == null || premiumConfig12.buttons.subscribe == null || premiumConfig12.buttons.subscribe.visible);
        subscribeButton.setVisibility(visible5 ? View.VISIBLE : View.GONE);

        // The subscribe colors start at their defaults and are overwritten only by a valid config
        // value, unlike the if/else used for the reward colors; the outcome is the same.
        String color3 = "#ffa100";
        PremiumConfig premiumConfig13 = getPremiumConfig();
        if (premiumConfig13 != null && premiumConfig13.buttons != null && premiumConfig13.buttons.subscribe != null && !TextUtils.isEmpty(premiumConfig13.buttons.subscribe.backgroundColor) && premiumConfig13.buttons.subscribe.backgroundColor.startsWith("#") && premiumConfig13.buttons.subscribe.backgroundColor.length() == 7) {
            color3 = premiumConfig13.buttons.subscribe.backgroundColor;
        }
        subscribeButton.setBackgroundColor(Color.parseColor(color3));

        TextView subscribeTV = view.findViewById(R.id.subscribeTV);
        PremiumConfig premiumConfig14 = getPremiumConfig();
        if (premiumConfig14 != null && premiumConfig14.buttons != null && premiumConfig14.buttons.subscribe != null && !TextUtils.isEmpty(premiumConfig14.buttons.subscribe.text)) {
            subscribeTV.setText(premiumConfig14.buttons.subscribe.text);
        } else {
            subscribeTV.setText(getString(R.string.dialog_premium_button_subscribe));
        }

        String color4 = "#FFFFFF";
        PremiumConfig premiumConfig15 = getPremiumConfig();
        if (premiumConfig15 != null && premiumConfig15.buttons != null && premiumConfig15.buttons.subscribe != null && !TextUtils.isEmpty(premiumConfig15.buttons.subscribe.textColor) && premiumConfig15.buttons.subscribe.textColor.startsWith("#") && premiumConfig15.buttons.subscribe.textColor.length() == 7) {
            color4 = premiumConfig15.buttons.subscribe.textColor;
        }
        subscribeTV.setTextColor(Color.parseColor(color4));

        return view;
    }

    /**
     * Reads the config JSON from AppConfig and parses it with Gson on every call. Any parse error,
     * or JSON that yields null, returns null, so every caller must handle a missing config.
     */
    public final PremiumConfig getPremiumConfig() {
        try {
            String json = AppConfig.getAppPremiumDialogJson();
            PremiumConfig item = new Gson().fromJson(json, PremiumConfig.class);
            if (item != null) {
                return item;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The text toasted when a MoPub reward completes: the config's unlockedMessage if it is
     * non-empty, otherwise the resource string.
     */
    public final String getRewardMessage() {
        String reward_add_message;
        PremiumConfig premiumConfig = getPremiumConfig();
        if (premiumConfig != null && !TextUtils.isEmpty(premiumConfig.unlockedMessage)) {
            reward_add_message = premiumConfig.unlockedMessage;
        } else {
            reward_add_message = getString(R.string.dialog_premium_message_unlocked);
        }
        return reward_add_message;
    }

    /**
     * The label for the idle reward button, taken from buttons.reward.text when it is set.
     */
    public final String getRewardButtonText() {
        String reward_add_button_text;
        PremiumConfig premiumConfig = getPremiumConfig();
        if (premiumConfig != null && premiumConfig.buttons != null && premiumConfig.buttons.reward != null && !TextUtils.isEmpty(premiumConfig.buttons.reward.text)) {
            reward_add_button_text = premiumConfig.buttons.reward.text;
        } else {
            reward_add_button_text = getString(R.string.dialog_premium_button_watch_ad);
        }
        return reward_add_button_text;
    }

    /**
     * Maps isAdLoading onto the button. While a load is pending, it arms showAdWhenReady and shows
     * the loading text; otherwise it disarms the flag and restores the normal label.
     * rewardTextView is null-checked because it exists only after onCreateView.
     */
    public final void updateRewardButton() {
        if (isAdLoading) {
            this.showAdWhenReady = true;
            if (rewardTextView != null) {
                this.rewardTextView.setText(R.string.text_ad_loading);
            }
        } else {
            this.showAdWhenReady = false;
            if (rewardTextView != null) {
                this.rewardTextView.setText(getRewardButtonText());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the SDK's single static rewarded-ad listener, so events arriving after
        // destruction reach no listener.
        MoPubRewardedAds.setRewardedAdListener(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("key_bundle", argsBundle);
    }
}

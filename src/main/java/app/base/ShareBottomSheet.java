/*
 * A bottom-sheet dialog that lists share buttons. onCreate picks the dark or light style and
 * copies arguments into fields. onCreateView shows the report row conditionally and wires seven
 * buttons to two click-listener classes by index. Every click ends in shareContent, which builds
 * an https link from a bundle and runs ShareLinkListener with it and the target. shareFromBundle
 * copies subject and body into fields and then takes the same shareContent path.
 */
package app.base;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.soldenix.R;

import app.config.AppConfig;
import app.config.AppUtils;
import listeners.ShareLinkListener;
import com.soldenix.app.remoteconfig.RemoteConfig;
import share.ShareTarget;

import java.io.StringReader;
import java.util.concurrent.Executor;

import org.jsoup.Jsoup;

/**
 * Provides dialog for app/content sharing
 */

public class ShareBottomSheet extends BottomSheetDialogFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Filled from arguments in onCreate. shareContent does not read these fields; it reads the
     * bundle it is given.
     */
    public String postId;
    public String shareSubject;
    public String shareBody;
    public boolean showReportButton;

    public static ShareBottomSheet newInstance(Bundle args) {
        ShareBottomSheet fragment = new ShareBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    public void shareFromBundle(final Activity activity, final Bundle args, final ShareTarget target) {
        shareSubject = args.getString("shareSubject", "");
        shareBody = args.getString("shareBody", "");
        shareContent(activity, args, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,
                AppUtils.isDarkTheme(requireContext()) ? R.style.BottomSheetDialogTheme_Dark :
                        R.style.BottomSheetDialogTheme_Light);

        postId = requireArguments().getString("post_id", null);
        shareSubject = requireArguments().getString("shareSubject", "");
        shareBody = requireArguments().getString("shareBody", "");
        // The report button is shown by default when the key is absent.
        showReportButton = requireArguments().getBoolean("show_report_button", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_layout, container, false);

        FrameLayout shareWhatsapp = rootView.findViewById(R.id.share_whatsapp);
        FrameLayout shareFacebook = rootView.findViewById(R.id.share_facebook);
        FrameLayout shareTwitter = rootView.findViewById(R.id.share_twitter);
        FrameLayout shareMessage = rootView.findViewById(R.id.share_message);
        FrameLayout copyLink = rootView.findViewById(R.id.copy_link);
        LinearLayout reportContainer = rootView.findViewById(R.id.reportContainer);
        FrameLayout report = rootView.findViewById(R.id.report);
        FrameLayout socialMore = rootView.findViewById(R.id.social_more);

        String reportEmail = AppConfig.getReportEmail();
        // The report row is visible only when the flag is set and a non-empty report email is
        // configured.
        boolean visible = showReportButton && !TextUtils.isEmpty(reportEmail);
        reportContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Each listener picks its target from its own index, so the class and index paired with
        // each button decide what that button does. Index 3 reaches ShareAppClickListener's
        // default branch.
        shareWhatsapp.setOnClickListener(new ShareAppClickListener(this, 0));
        shareFacebook.setOnClickListener(new ShareOtherClickListener(this, 0));
        shareTwitter.setOnClickListener(new ShareAppClickListener(this, 1));
        shareMessage.setOnClickListener(new ShareOtherClickListener(this, 1));
        copyLink.setOnClickListener(new ShareAppClickListener(this, 2));
        report.setOnClickListener(new ShareOtherClickListener(this, 2));
        socialMore.setOnClickListener(new ShareAppClickListener(this, 3));

        return rootView;
    }

    public final void shareContent(Activity activity, Bundle args, ShareTarget target) {
        // Every value is read again from the bundle passed in, so callers can share content other
        // than the sheet's arguments. Missing keys give empty strings, and post_id gives null.
        String postId = args.getString("post_id", null);
        String subject = args.getString("shareSubject", "");
        String body = args.getString("shareBody", "");
        String imageUrl = args.getString("shareImage", "");
        String customUri = args.getString("shareCustomUri", "");
        String customScheme = args.getString("shareCustomScheme", "");

        // Example: post id "42" gives "&xpId=42", while a null or empty id gives "", so nothing is
        // appended later.
        String postIdParam = TextUtils.isEmpty(postId) ? "" : "&xpId=" + postId;

        // build the link for this post
        Uri.Builder linkBuilder = new Uri.Builder().scheme("https")
                .authority(AppConfig.getDynamicLinkDomain())
                .path("/")
                .appendQueryParameter("link", body);
        // "st" and "si" are added only when both the subject and the image URL are present. Jsoup
        // reduces the subject to its text, so "<b>Hi</b> there" becomes "Hi there". If parsing
        // throws, the raw subject is kept.
        if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(imageUrl)) {
            try {
                // parse the subject as markup and keep only its text
                subject = Jsoup.parse(subject).text();
            } catch (Exception e) {
                // ignored
            }
            linkBuilder.appendQueryParameter("st", subject)
                    .appendQueryParameter("si", imageUrl);
        }
        // extra link made from the custom scheme and the custom URI
        if (!TextUtils.isEmpty(customUri) && !TextUtils.isEmpty(customScheme)) {
            String prefix = customUri.startsWith("https://")? "//https:" : "//http:";
            String scheme = customScheme + ":" + prefix;
            Uri parsedUri = Uri.parse(customUri);
            // The parameter name is read from remote config key "app_dynamic_link_afl", so the
            // name can change without a code change.
            linkBuilder.appendQueryParameter(RemoteConfig.getInstance().getString("app_dynamic_link_afl"),
                    scheme + parsedUri.getEncodedSchemeSpecificPart() + postIdParam);
        }
        // These two parameters are always appended last, with "amv" fixed at 4.
        linkBuilder.appendQueryParameter("apn", "com.soldenix")
                .appendQueryParameter("amv", Integer.toString(4));
        final Uri deepLink = linkBuilder.build();

        // Dynamic Links no longer runs, so the long link built above is shared as it is.
        ShareLinkListener linkListener = new ShareLinkListener(this, deepLink, target, activity);
        // run is called directly, so it executes on the calling thread before shareContent
        // returns.
        linkListener.run();
    }

}

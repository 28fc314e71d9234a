/*
 * Builds a plain-text ACTION_SEND intent from an optional subject and a link, then routes it by
 * ShareTarget: to a named app package, an SMS compose screen, the clipboard, a mailto report or
 * the system chooser. It runs either as a Runnable or as a menu-item listener whose click just
 * calls run. The second constructor has no sheet, so the subject is empty and only the link is
 * sent.
 */
package listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.soldenix.R;

import app.base.ShareBottomSheet;
import app.config.AppConfig;
import app.feed.entry.EntryDetailFragment;
import share.ShareTarget;

/**
 * Sends the share sheet's subject and the post's link to the chosen target: WhatsApp, Facebook or
 * Twitter (the system chooser when the app is missing), a text message, the clipboard, a report
 * e-mail to the report address, or the system chooser. In the article's long-press menu it shares
 * the image's link through the system chooser.
 */
public final class ShareLinkListener implements Runnable, MenuItem.OnMenuItemClickListener {

    /**
     * May be null, since the menu-item constructor passes null. Only its shareSubject is read.
     */
    public final ShareBottomSheet sheet;
    public final Uri link;
    public final ShareTarget target;
    public final Activity activity;

    public ShareLinkListener(ShareBottomSheet sheet, Uri link, ShareTarget target, Activity activity) {
        this.sheet = sheet;
        this.link = link;
        this.target = target;
        this.activity = activity;
    }

    public ShareLinkListener(EntryDetailFragment fragment, String url) {
        this(null, Uri.parse(url), ShareTarget.ANDROID, fragment.requireActivity());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        run();
        return true;
    }

    @Override
    public void run() {
        // A null sheet or a null subject becomes an empty string, so the later concatenations
        // never produce the text "null".
        String subject = sheet == null || sheet.shareSubject == null ? "" : sheet.shareSubject;
        // With subject "Title", the text is "Title", a newline and the link. With an empty
        // subject, the text is the link alone.
        String text = TextUtils.isEmpty(subject) ? link.toString() : subject + "\n" + link;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        switch (target) {
            case WHATSAPP:
                sendTo(send, "com.whatsapp");
                break;
            case FACEBOOK:
                sendTo(send, "com.facebook.katana");
                break;
            case TWITTER:
                sendTo(send, "com.twitter.android");
                break;
            case MESSAGE: {
                // An smsto: URI with no number opens a compose screen. The body travels in the
                // sms_body extra, not in EXTRA_TEXT.
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", text);
                start(sms);
                break;
            }
            case COPY: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the subject, but the clip itself holds only the link, not the
                // combined text.
                clipboard.setPrimaryClip(ClipData.newPlainText(subject, link.toString()));
                Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
                break;
            }
            case REPORT: {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.getReportEmail()));
                // The subject is the report string, then ": ", then the share subject. With an
                // empty subject it ends in ": ".
                email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.report) + ": " + subject);
                email.putExtra(Intent.EXTRA_TEXT, text);
                start(email);
                break;
            }
            default:
                // ANDROID, and any target without its own case, opens the system chooser.
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
                break;
        }
    }

    /** Sends to the app of packageName, or through the system chooser when it is not installed. */
    private void sendTo(Intent send, String packageName) {
        // Copying the intent leaves send without a package, so the chooser fallback still lists
        // every app rather than only packageName.
        Intent app = new Intent(send).setPackage(packageName);
        // resolveActivity returns null when no activity in that package can handle the intent, for
        // example when the app is not installed.
        if (app.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(app);
        } else {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
        }
    }

    /**
     * Starts an intent that may have no handler, such as SMS or mail when no such app exists. In
     * that case it shows the error toast instead of letting ActivityNotFoundException escape.
     */
    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}

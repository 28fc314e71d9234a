/*
 * Loads a stream's EPG page into a bottom sheet. onCreate decodes the post's StreamData from the
 * x_stream_data argument and derives pageUrl from it. onCreateView sets up a JavaScript-enabled
 * WebView whose page-finished callback hides the spinner. onViewCreated downloads pageUrl on the
 * task runner's executor, keeps the body and its scheme-and-host base in bodyHtml and baseUrl, and
 * then hands off to AppTask. Any failure along the way shows the error view on the UI thread
 * instead. getContentSelector and createDocument are the helpers that choose the shown part and
 * parse the HTML against that base.
 */
package app.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.soldenix.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.URL;

import app.config.AppUtils;
import app.config.NetworkUtils;
import app.config.TaskRunner;
import app.dispatch.AppTask;
import data.StreamData;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The web page sheet of a post's stream (its EPG page): downloads the page at the stream's
 * epgUrl, keeps the part its settings select (AppTask kind 15) and shows it in a WebView
 * (TaskRunnable kind 12). The post comes in the arguments (a post bundle).
 */
public class ArticleFragment extends BottomSheetDialogFragment {

    /**
     * Null when the arguments carry no x_stream_data or it fails to parse; hasSettings treats that
     * case as having no settings.
     */
    public StreamData streamData;
    /**
     * The trimmed epgUrl, or an empty string when the stream or its epgUrl is absent. An empty
     * value makes OkHttp's Request.Builder.url throw inside the try, so the sheet ends in
     * showError.
     */
    public String pageUrl;
    /** The downloaded page, and the scheme and host it came from. */
    public String bodyHtml;
    public String baseUrl;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView errorView;
    /**
     * Supplies the background executor for the download, so the network call never runs on the
     * main thread.
     */
    public final TaskRunner taskRunner = new TaskRunner();

    /**
     * The bundle becomes the arguments; onCreate reads only its x_stream_data key.
     */
    public static ArticleFragment newInstance(Bundle bundle) {
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet's theme follows the app's dark or light setting at creation time.
        setStyle(STYLE_NORMAL, AppUtils.isDarkTheme(requireContext()) ? R.style.BottomSheetDialogTheme_Dark
                : R.style.BottomSheetDialogTheme_Light);
        // A malformed or missing JSON string leaves streamData null instead of crashing the sheet.
        try {
            streamData = new Gson().fromJson(requireArguments().getString("x_stream_data"), StreamData.class);
        } catch (Exception ignored) {
        }
        pageUrl = streamData != null && streamData.stream != null && streamData.stream.epgUrl != null ? streamData.stream.epgUrl.trim() : "";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_sheet, container, false);
        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progress);
        errorView = rootView.findViewById(R.id.errorView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only page completion is handled, so the spinner stays up until the WebView finishes
        // loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The response is closed by try-with-resources, and body().string() reads the whole page
        // into memory before anything is shown.
        taskRunner.executor.execute(() -> {
            try (Response response = NetworkUtils.createClient(true, 30L, 30L)
                    .newCall(new Request.Builder().url(pageUrl).build()).execute()) {
                // A non-2xx code is turned into an exception so that it takes the same error path
                // as network failures.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                bodyHtml = response.body().string();
                URL url = new URL(pageUrl);
                // Only protocol and host are kept, so any port and path of pageUrl are dropped and
                // relative links resolve against the host root.
                baseUrl = url.getProtocol() + "://" + url.getHost();
            } catch (Exception e) {
                // Skipped once the sheet is detached or its activity is finishing, because
                // requireActivity throws when the fragment is not attached.
                if (isAdded() && !requireActivity().isFinishing()) {
                    requireActivity().runOnUiThread(this::showError);
                }
                return;
            }
            // Reached only after a successful download, with bodyHtml and baseUrl already set.
            new AppTask(this, streamData).run();
        });
    }

    public boolean hasSettings(StreamData streamData) {
        // False for a null streamData as well as for one without settings.
        return streamData != null && streamData.settings != null;
    }

    /** The CSS selector of the part of the page that is shown; the whole body by default. */
    public String getContentSelector(StreamData streamData) {
        // A null or empty contentSelector falls back to the body selector.
        return hasSettings(streamData) && !TextUtils.isEmpty(streamData.settings.contentSelector)
                ? streamData.settings.contentSelector : "body";
    }

    public Document createDocument(String html, String title, String baseUrl) {
        // A null base becomes an empty string, so relative URLs stay unresolved instead of failing
        // the parse.
        Document document = Jsoup.parse(html, baseUrl == null ? "" : baseUrl);
        // An empty or null title keeps whatever title the parsed HTML already had.
        if (!TextUtils.isEmpty(title)) {
            document.title(title);
        }
        return document;
    }

    /** The page could not be loaded or built. */
    public void showError() {
        // A null progressBar means the view was never created, and then nothing changes.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}

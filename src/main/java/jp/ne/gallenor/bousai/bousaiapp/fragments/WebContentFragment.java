/*
 * Shows one web page in a WebView inside a pull-to-refresh layout, configured in onViewCreated
 * from the fragment arguments: the start address, whether JavaScript runs, and whether links
 * leaving the start address open in another app. A WebViewClient ties the parts together: it
 * drives the refresh spinner, swaps in a bundled error page when a load fails and remembers the
 * failed address for onRefresh, and shows a back button only when there is history and the error
 * page isn't showing. Lifecycle hooks stop loading on pause and blank the view on destroy.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URL;
import java.util.Locale;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.databinding.FragmentWebContentBinding;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

/**
 * WebコンテンツFragment
 */
public class WebContentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = WebContentFragment.class.getName();
    public static final String ERROR_PAGE = "file:///android_asset/html/network_error.html";

    /**
     * Keys are prefixed with the class name, so they can't clash with other entries in the same
     * Bundle.
     */
    public static final String ARG_STR_TITLE       = TAG + ".arg.str.title";
    public static final String ARG_STR_URL         = TAG + ".arg.str.url";
    public static final String ARG_BOOL_JS_ENABLE  = TAG + ".arg.bool.js.enable";
    public static final String ARG_BOOL_CHECK_OPEN_VIEW = TAG + ".arg.bool.check.open.view";

    /**
     * Set in onCreateView; every other method reaches the WebView, the refresh layout and the back
     * button through it.
     */
    public FragmentWebContentBinding binding;
    /**
     * Start address from the arguments; shouldOverrideUrlLoading compares every link against this
     * address, not against the page currently shown.
     */
    public String mURL;
    /**
     * Address of the last page that failed to load, tried again by pull-to-refresh on the error
     * page.
     */
    public String mFailedURL;

    /**
     * Title from the arguments, or null when there are no arguments or no title was given.
     */
    @Nullable
    public CharSequence getTitle() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getCharSequence(ARG_STR_TITLE);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dMethodName();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_web_content, container, false);
        binding.getRoot().setTag(TAG);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        if (binding.webView != null) {
            // Replaces the shown page with an empty one before the fragment goes away.
            binding.webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dMethodName();
        // Stops any load in progress and turns the spinner off, so a paused fragment isn't left
        // showing a refresh.
        if (binding.webView != null) {
            binding.webView.stopLoading();
        }
        if (binding.swipeRefresh != null) {
            binding.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        LogUtils.dMethodName();
        // On the error page a plain reload would only reload the bundled file, so the remembered
        // failed address is loaded instead; after a news page fails to load, for example, pulling
        // down retries that news page.
        if (ERROR_PAGE.equals(binding.webView.getUrl())) {
            binding.webView.loadUrl(mFailedURL);
        } else {
            binding.webView.reload();
        }
    }

    /**
     * Empty hook run at the end of every onPageFinished; overriding it is the way to act when a
     * page has loaded.
     */
    public void onPageLoadFinished() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dMethodName();

        Bundle args = getArguments();
        // Without arguments nothing is configured or loaded: no listeners are set and the view
        // stays empty.
        if (args != null) {
            mURL = args.getString(ARG_STR_URL);
            final boolean bEnableJS = args.getBoolean(ARG_BOOL_JS_ENABLE, false);
            // When the arguments omit them, JavaScript defaults to off and the external-link check
            // defaults to on.
            final boolean bCheckOpenView = args.getBoolean(ARG_BOOL_CHECK_OPEN_VIEW, true);

            binding.swipeRefresh.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
            binding.swipeRefresh.setOnRefreshListener(this);
            binding.webView.getSettings().setJavaScriptEnabled(bEnableJS);
            binding.webView.getSettings().setUseWideViewPort(true);
            binding.webView.getSettings().setLoadWithOverviewMode(true);
            binding.webView.getSettings().setAppCacheEnabled(true);
            binding.webView.getSettings().setBuiltInZoomControls(true);
            binding.webView.getSettings().setDisplayZoomControls(false);
            final String ua = binding.webView.getSettings().getUserAgentString();
            // Appends the device locale (for example ja_JP) and an app token to the stock user
            // agent, each separated by a space.
            binding.webView.getSettings().setUserAgentString(ua + " " + Locale.getDefault().toString() + " gooBousaiApp");
            binding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            binding.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtils.d("URL=" + url);
                    if (binding.swipeRefresh != null) {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                    // The back button shows only when there is history to return to and the
                    // bundled error page isn't the page just finished.
                    if (binding.webView != null && binding.webView.canGoBack()
                            && !url.equals(ERROR_PAGE)) {
                        binding.fab.setVisibility(View.VISIBLE);
                    } else {
                        binding.fab.setVisibility(View.GONE);
                    }
                    onPageLoadFinished();
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LogUtils.d("URL=" + url);
                    if (binding.swipeRefresh != null) {
                        binding.swipeRefresh.setRefreshing(true);
                    }
                }
                @Override
                public void onReceivedError(WebView view, int code, String description, String failingUrl) {
                    super.onReceivedError(view, code, description, failingUrl);
                    LogUtils.d("code=" + code + ", description=" + description + ", failingUrl=" + failingUrl);
                    // Remembers the failing address for onRefresh, then shows the bundled error
                    // page in its place.
                    mFailedURL = failingUrl;
                    binding.webView.loadUrl(ERROR_PAGE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    LogUtils.d("shouldOverrideUrlLoading from = " + mURL);
                    LogUtils.d("shouldOverrideUrlLoading to  = " + url);
                    // mailto:で始まるURLの場合は、外部アプリで処理する
                    if(url.startsWith("mailto:")){
                        // Mail links go to a mail app, if the device has one; returning true
                        // keeps the WebView from loading them.
                        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No mail app: the tap does nothing.
                        }
                        return true;
                    }
                    URL currentURL;
                    URL nextURL;
                    String current;
                    String next;
                    try{
                        currentURL = new URL(mURL);
                        nextURL = new URL(url);
                        current = currentURL.getHost() + currentURL.getPath();
                        next = nextURL.getHost() + nextURL.getPath();
                        if (nextURL.getProtocol().equals("file")) {
                            return false;
                        }
                    }catch (Exception e) {
                        return false;
                    }
                    LogUtils.d("shouldOverrideUrlLoading current  = " + current);
                    LogUtils.d("shouldOverrideUrlLoading next  = " + next);
                    // With the check off, every link that gets this far loads in the WebView.
                    if (bCheckOpenView) {
                        // A prefix match on host + path, ending at a "/". With a start of
                        // "a/news", "a/news/1" stays in the app, while "a/newsroom", "a/top" or
                        // another host ("a.example" for a start of "a") opens outside.
                        if (next.equals(current) || next.startsWith(current.endsWith("/") ? current : current + "/")) {
                            // 同一ドメインの場合はアプリ内で飛ばす
                        } else {
                            // 異なるドメインの場合は、外部アプリを立ち上げる
                            binding.webView.stopLoading();
                            if (binding.swipeRefresh != null) {
                                binding.swipeRefresh.setRefreshing(false);
                            }
                            // Any other link goes to whichever app handles ACTION_VIEW for that
                            // address, and returning true keeps the WebView on its current page.
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The first load starts only after the client is set, so it already goes through the
            // handlers above.
            binding.webView.loadUrl(args.getString(ARG_STR_URL));

            binding.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.dMethodName();
                    if (binding.webView != null) {
                        // Steps back one page; with no history left, the button just hides itself.
                        if (binding.webView.canGoBack()) {
                            binding.webView.goBack();
                        } else {
                            binding.fab.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Shows a fixed web page in a WebView set up to look like a desktop browser, with a progress bar
 * tracking each load. onCreateView binds the views, sets the host window's keyboard mode and calls
 * configureWebView. That method installs the two clients, enables JavaScript, applies the desktop
 * user agent and starts the load. PageLoadClient shows the bar when a page starts and hides it
 * when it finishes, ProgressChromeClient feeds it the percentages in between, and both URL
 * overrides keep navigation inside the same WebView.
 */
package whatsapp.open.com.openwhatsapp;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WhatsAppWebFragment extends Fragment {
    WebView webView;
    ProgressBar progressBar;

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();

        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new PageLoadClient());

        // Progress callbacks come from the chrome client and page start and finish from the view
        // client; both drive the same progress bar.
        webView.setWebChromeClient(new ProgressChromeClient());

        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);

        // Runs before the first loadUrl, so its reload comes before any page is loaded and the
        // first request already uses the changed user agent.
        setDesktopMode(webView, true);

        // These two repeat what setDesktopMode(true) has just set.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.loadUrl("https://web.lanvedor.com");
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100.
            progressBar.setProgress(newProgress);
        }
    }

    private class PageLoadClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden at finish; the next onPageStarted shows it again from 0.
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads the target in this same WebView instead of handing it to another app. Returning
            // true tells the WebView not to load it a second time.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Form of the override above used before API 24, loading the URL in place the same
            // way.
            view.loadUrl(url);
            return true;

        }
    }


    public static WhatsAppWebFragment newInstance() {
        return new WhatsAppWebFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_whats_app_web, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview);
        // Applies to the whole host window, not only this tab: the keyboard pans the content and
        // starts hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);


        // Called after both views are bound, because the clients and setDesktopMode use them.
        configureWebView();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDesktopMode(WebView webView, boolean enabled) {
        String newUserAgent = webView.getSettings().getUserAgentString();
        if (enabled) {
            try {
                String ua = webView.getSettings().getUserAgentString();
                // Cuts out the first parenthesised section, e.g. "Mozilla/5.0 (Linux; Android 7.0;
                // Device) AppleWebKit/537.36" yields "(Linux; Android 7.0; Device)", which the
                // next line replaces with the desktop Linux token.
                String androidOSString = webView.getSettings().getUserAgentString().substring(ua.indexOf("("), ua.indexOf(")") + 1);
                newUserAgent = webView.getSettings().getUserAgentString().replace(androidOSString, "(X11; Linux x86_64)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null user agent makes the WebView fall back to its default.
            newUserAgent = null;
        }

        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setUseWideViewPort(enabled);
        webView.getSettings().setLoadWithOverviewMode(enabled);
        // The reload makes an already loaded page pick up the new agent and viewport settings.
        webView.reload();
    }

}

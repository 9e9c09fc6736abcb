/*
 * Shows a URL in a WebView with an optional top bar (title and close button) and an optional
 * bottom bar (back and forward). newInstance puts the title, URL and two bar flags into the
 * fragment arguments. After the base class inflates the layout, initViews looks up the views.
 * onViewCreated then reads the arguments, wires the three buttons and loads the page.
 */
package com.lanrenia.sdk.android.app.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;

/**
 * A web page with an optional top bar (title and close button) and an optional bottom bar (back
 * and forward). "1" shows a bar.
 */
public class AcehandBrowserFragment extends ListenableFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_TOPBAR = "ARG_TOPBAR";
    private static final String ARG_BOTTOMBAR = "ARG_BOTTOMBAR";

    private View topBar, bottomBar;
    private TextView titleText;
    private WebView webView;

    /**
     * Each bar flag is a string; only the exact value "1" makes its bar visible.
     */
    public static AcehandBrowserFragment newInstance(String title, String url, String showTopBar, String showBottomBar) {
        AcehandBrowserFragment fragment = new AcehandBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        args.putString(ARG_TOPBAR, showTopBar);
        args.putString(ARG_BOTTOMBAR, showBottomBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_browser;
    }

    @Override
    protected void initViews() {
        // onViewCreated uses these four fields, so they must be assigned before it runs.
        topBar = findView(R.id.acehand_ll_topbar);
        bottomBar = findView(R.id.acehand_ll_bottombar);
        titleText = (TextView) findView(R.id.acehand_tv_title);
        webView = (WebView) findView(R.id.acehand_webview);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the arguments set by newInstance; the string reads below assume that bundle is
        // present.
        Bundle args = getArguments();
        setTitle(args.getString(ARG_TITLE));
        titleText.setText(args.getString(ARG_TITLE));
        // Any flag other than "1", including null or "true", hides the bar with GONE, so it takes
        // no space.
        topBar.setVisibility("1".equals(args.getString(ARG_TOPBAR)) ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility("1".equals(args.getString(ARG_BOTTOMBAR)) ? View.VISIBLE : View.GONE);
        findView(R.id.acehand_ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelResult();
            }
        });
        findView(R.id.acehand_ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes the button do nothing when there is no history in that
                // direction.
                if (webView.canGoBack()) webView.goBack();
            }
        });
        findView(R.id.acehand_ib_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) webView.goForward();
            }
        });
        // Links open inside this page, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Loads the URL only on first creation, not when the fragment is recreated with a saved
        // state.
        if (savedInstanceState == null) webView.loadUrl(args.getString(ARG_URL));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void showMessage(CharSequence message, int duration) {
    }
}

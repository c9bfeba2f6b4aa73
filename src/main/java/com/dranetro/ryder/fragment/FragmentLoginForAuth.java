/*
 * Loads the login page in a WebView and checks every navigation. handleRedirect catches any URL
 * that starts with RYDER_HTTP or RYDER_HTTPS, collects the known auth values from both the query
 * and the fragment, and hands them to the callback given through setCallBackAuth. The callback has
 * to be set before the redirect arrives. Without it, a good result is still consumed and the
 * redirect page is never shown.
 */
package com.dranetro.ryder.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operator's own OAuth login page in a WebView. When the page redirects to the app's
 * redirect_uri, the auth values in its query or fragment go to the CallBackAuth.
 */
public class FragmentLoginForAuth extends MyFragment {

    /**
     * Only these keys are copied; other redirect parameters are ignored.
     */
    private static final List<String> AUTH_KEYS = Arrays.asList("code", "access_token", "expires_at", "expires_in");

    private ActivityShowOperatorsList.CallBackAuth mCallBackAuth;

    public void setCallBackAuth(ActivityShowOperatorsList.CallBackAuth callBackAuth) {
        mCallBackAuth = callBackAuth;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_for_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the app handled the URL, so that page is
                // not loaded; returning false lets it load as usual.
                return handleRedirect(url);
            }
        });
        webView.loadUrl(getAuthUrl());
    }

    /**
     * With the system property "ryder.server" set, the login page comes from that server (same
     * path and query).
     */
    private static String getAuthUrl() {
        String server = System.getProperty("ryder.server");
        return TextUtils.isEmpty(server) ? URLS.OLA_AUTH : URLS.OLA_AUTH.replaceFirst("^[a-z]+://[^/]+", server.replaceAll("/+$", ""));
    }

    /**
     * Returns false for any page but the redirect_uri. For the redirect it passes code,
     * access_token, expires_at and expires_in (those present) to the callback, or shows an error
     * when neither a code nor a token came back.
     */
    public boolean handleRedirect(String url) {
        // Ordinary pages return false so the login flow browses normally.
        if (url == null || !(url.startsWith(URLS.RYDER_HTTP) || url.startsWith(URLS.RYDER_HTTPS))) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Map<String, String> map = new HashMap<>();
        // Query and fragment are joined with "&" so one loop reads both. The fragment comes
        // second, so a key found in both keeps the fragment's value.
        for (String param : (uri.getEncodedQuery() + "&" + uri.getEncodedFragment()).split("&")) {
            // A limit of 2 keeps any further "=" inside the value. Pieces without "=" are skipped.
            // Keys are matched as they appear, and only values are URL-decoded.
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2 && AUTH_KEYS.contains(keyValue[0])) {
                map.put(keyValue[0], Uri.decode(keyValue[1]));
            }
        }
        // Without a code or a token the login is treated as failed: a toast is shown and the
        // callback is not called.
        if (!map.containsKey("code") && !map.containsKey("access_token")) {
            Util.toast(R.string.please_try_again);
        } else if (mCallBackAuth != null) {
            mCallBackAuth.onAuthSuccess(map);
        }
        // True on both paths, so the redirect target is never loaded in the WebView.
        return true;
    }
}

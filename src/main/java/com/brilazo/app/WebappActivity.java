/*
 * Shows a full-screen WebView with JavaScript and cookies enabled. It opens the URL passed in the
 * "Webapp Url" extra, the same key as WEBAPP_URL_EXTRA, by POSTing this device's code as form
 * data.
 */
package com.brilazo.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilazo.app.shared.Active911Application;

import java.nio.charset.Charset;

public class WebappActivity extends Activity {
    private static final String TAG = "WebappActivity";
    public static final String WEBAPP_URL_EXTRA = "Webapp Url";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Active911Application.setTheme(this);
        super.onCreate(savedInstanceState);

        WebView wv = new WebView(this);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                Log.i(TAG, "Loading: " + url);
                view.loadUrl(url.toString());
                return true;
            }
        };
        wv.setWebViewClient(wvc);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        String url = getIntent().getStringExtra("Webapp Url");
        Log.i(TAG, "Loadiing: " + url);
        // The body is the single field deviceCode=<code> encoded as UTF-8 bytes, which postUrl
        // sends as the POST body of the first load.
        byte[] postData = ("deviceCode=" + Active911Application.getMyDeviceCode()).getBytes(Charset.forName("UTF-8"));
        wv.postUrl(url, postData);
        setContentView(wv);
    }
}

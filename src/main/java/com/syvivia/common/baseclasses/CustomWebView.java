/*
 * Handles a WebView's page events for a portal screen: a progress bar shows while a page loads and
 * hides when it finishes, at which point the listener receives onPageFinished. Load errors reveal
 * the reload button when one was given and show a Persian alert dialog. Both overloads of
 * shouldOverrideUrlLoading go through handleUrl, which keeps links on the portal's host inside the
 * WebView and sends other links to an external app.
 */
package com.syvivia.common.baseclasses;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class CustomWebView extends WebViewClient {

    public AppCompatActivity activity;
    public ProgressBar progressBar;
    public ImageView btnReload;
    public IActionListener listener;
    public String hostUrl;

    public CustomWebView(AppCompatActivity activity, ProgressBar progressBar, ImageView btnReload,
                         IActionListener listener, String hostUrl) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.btnReload = btnReload;
        this.listener = listener;
        this.hostUrl = hostUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        listener.onChange("onPageFinished");
    }

    // also reached on API 23+ through WebViewClient's default, for main-frame errors only
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // btnReload may be null, and in that case only the dialog appears.
        if (btnReload != null) btnReload.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(activity)
                .setTitle("خطا در بارگذاری صفحه")
                .setMessage("صفحه بارگذاری نشد. اتصال اینترنت را بررسی کرده و دوباره تلاش کنید.")
                .setPositiveButton("تایید", new DismissDialogListener())
                .setNegativeButton("انصراف", new CancelDialogListener())
                .show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl());
    }

    // links outside the portal open in another app
    public boolean handleUrl(Uri uri) {
        // Hosts are compared ignoring case, and returning false lets the WebView load the link
        // itself. If hostUrl has no host, or the link has none, the comparison fails and the link
        // leaves the app.
        String host = Uri.parse(hostUrl).getHost();
        if (host != null && host.equalsIgnoreCase(uri.getHost())) return false;
        try {
            // The true returned below cancels the WebView load whether or not an app was found;
            // when none is found, only a toast is shown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "برنامه ای برای باز کردن این پیوند یافت نشد", Toast.LENGTH_LONG).show();
        }
        return true;
    }
}

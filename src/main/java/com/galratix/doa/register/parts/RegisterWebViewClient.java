package com.galratix.doa.register.parts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.common.ApiErrorEnum;

/**
 * handle url while in process of member registration
 */
public class RegisterWebViewClient extends WebViewClient {

    private static final String MAIL_SCHEME = "mailto:";

    /**
     * parent activity of this WebViewClient
     */
    private final FragmentActivity activity;

    /**
     * progress bar
     */
    private ProgressDialog progress;

    /**
     * client's own event listener
     */
    private CustomEventListener customEventListener;

    /**
     * constructor
     *
     * @param activity parent activity
     */
    public RegisterWebViewClient(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * When page loading started, show the progress dialog.
     *
     * @param view WebView
     * @param url String
     * @param favicon Bitmap
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // onPageStarted fires for each redirect, so isShowing prevents repeated show calls.
        // isFinishing avoids showing a dialog on a closing activity.
        if (progress != null && !progress.isShowing() && !activity.isFinishing()) {
            progress.show();
        }
    }

    /**
     * When page loading finished, dismiss the progress dialog.
     *
     * @param view WebView
     * @param url String
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Dismissal also happens on error, so a failed load does not leave the dialog up.
        dismissProgress();
    }

    /**
     * while html link clicked, handle relevant actions.
     * <ul>
     *     <li>mailto: link: {@link CustomEventListener#onReceivedMailScheme(String)}</li>
     *     <li>login page ({@link DMMRegisterConfig#MATCH_URL_LOGIN}): {@link CustomEventListener#onReceivedLoginScreen(String)}</li>
     *     <li>neither http nor https (the app's redirect uri after registration): opened by an ACTION_VIEW intent</li>
     * </ul>
     *
     * @param view WebView
     * @param url String
     * @return true if the url was handled here
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The order matters, because mailto and login URLs must be caught before the generic
        // scheme check. customEventListener must be set before the first navigation, as it is
        // called without a null check.
        if (url.startsWith(MAIL_SCHEME)) {
            customEventListener.onReceivedMailScheme(url);
            return true;
        }
        // matches() requires the whole URL to match the pattern, not just a part of it.
        if (url.matches(DMMRegisterConfig.MATCH_URL_LOGIN)) {
            customEventListener.onReceivedLoginScreen(url);
            return true;
        }
        // Any scheme other than http and https is handed to the system, not only the redirect uri.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // The redirect uri reopens the app, which then publishes the token with the code.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true stops the WebView from trying to load a scheme it cannot handle.
            return true;
        }
        // http and https pages load in this WebView.
        return false;
    }

    /**
     * if error occurs, callback Listener method. Mainly, network error will be the case.
     *
     * @param view        WebView
     * @param errorCode   error code(Android framework)
     * @param description description for error code(Android framework)
     * @param failingUrl  failing url
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        dismissProgress();
        // The framework error code is replaced by E800000. The description and URL are passed
        // through unchanged.
        customEventListener.onReceivedError(ApiErrorEnum.E800000.getErrorCode(), description, failingUrl);
    }

    private void dismissProgress() {
        // Uses the same guards as showing, so dismissing a finishing activity's dialog is skipped.
        if (progress != null && progress.isShowing() && !activity.isFinishing()) {
            progress.dismiss();
        }
    }

    /**
     * Optional. When it is null, no progress dialog is shown.
     */
    public void setProgress(ProgressDialog progress) {
        this.progress = progress;
    }

    public void setCustomEventListener(CustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }
}

package com.galratix.doa.login.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.util.NetworkUtil;

/**
 * Dialog showing the DOA login page in a WebView.
 * <p>
 * The host activity must implement {@link com.galratix.doa.login.parts.LoginEventListener}.
 * Errors go to the activity when it implements {@link SdkErrorListener}.
 * </p>
 */
public class LoginDialogFragment extends DialogFragment {

    /**
     * constructor
     */
    public LoginDialogFragment() {
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Resources res = getResources();
        // The host app's package, used to resolve the SDK's layout, id and string names.
        String packageName = activity.getPackageName();

        // Inflated without a parent because the AlertDialog supplies the container.
        View v = activity.getLayoutInflater().inflate(res.getIdentifier("fragment_login", "layout", packageName), null);
        WebView webView = (WebView) v.findViewById(res.getIdentifier("webview", "id", packageName));

        SdkErrorListener errorListener;
        // The fallback no-op listener means the client always gets a non-null listener, and errors
        // are dropped when the activity does not listen.
        if (activity instanceof SdkErrorListener) {
            errorListener = (SdkErrorListener) activity;
        } else {
            errorListener = new SdkErrorListener() {
                @Override
                public void onReceivedError(String errorCode, String errorMessage, String errorURL) {
                }
            };
        }
        LoginWebViewClient client = new LoginWebViewClient(errorListener);
        // The client is given this fragment so login events can close the dialog.
        client.setDialogFragment(this);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        // Set before loadUrl so the first request carries the extended user agent.
        NetworkUtil.overrideUserAgent(webView, activity);
        webView.loadUrl(LoginFragment.createAuthorizeUrl());

        // Title and button texts are looked up by name in the host app's resources.
        return new AlertDialog.Builder(activity)
                .setTitle(res.getIdentifier("dmmopenauth_login_title", "string", packageName))
                .setView(v)
                .setNegativeButton(res.getIdentifier("dmmopenauth_login_cancel_btn", "string", packageName), null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // AlertDialog blocks the soft keyboard when its view has no text editor at creation time,
        // which is the case for the WebView; the sign-in form needs it.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}

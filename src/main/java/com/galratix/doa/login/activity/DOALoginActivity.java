/*
 * Shows the login page in a full-screen WebView and turns login events into an activity result.
 * onCreate inflates the layout and finds views by resource names looked up at runtime. It wires a
 * LoginWebViewClient that reports to this activity as both error and event listener, then loads
 * the authorize URL. The cancel button, and any event other than "OK" or the registration notice,
 * end the activity with RESULT_CANCELED.
 */
package com.galratix.doa.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.fragment.LoginFragment;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.util.NetworkUtil;

/**
 * 全画面のDOAログインActivity。
 * <p>
 * DOAAgent.updateAccessToken の失敗時にリクエストコード 357 で起動されます。
 * ログイン成功時は RESULT_OK、キャンセル・失敗時は RESULT_CANCELED を返します。
 * </p>
 */
public class DOALoginActivity extends FragmentActivity implements LoginEventListener, SdkErrorListener {

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        String packageName = getPackageName();
        // Resources are looked up by name in the host app's package, so this layout and the ids
        // below must exist there; getIdentifier returns 0 for a missing name.
        setContentView(res.getIdentifier("activity_login_full_screen", "layout", packageName));

        Button cancel = (Button) findViewById(res.getIdentifier("cancel", "id", packageName));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        WebView webView = (WebView) findViewById(res.getIdentifier("webview_full_screen", "id", packageName));
        LoginWebViewClient client = new LoginWebViewClient(this);
        client.setParentActivity(this);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        // The user agent is changed before loadUrl so the first request already carries the app's
        // package name and version.
        NetworkUtil.overrideUserAgent(webView, this);
        webView.loadUrl(LoginFragment.createAuthorizeUrl());
    }

    @Override
    public void onEvent(String resultCode, Intent intent) {
        // Only records the outcome here; the intent is whatever the client passed, possibly null.
        if ("OK".equals(resultCode)) {
            // LoginWebViewClient finishes this activity after "OK".
            setResult(RESULT_OK, intent);
        } else if ("RESPONSE_REQUIRED_REGISTER_MEMBER".equals(resultCode)) {
            // The registration page is shown in this WebView as it is.
        } else {
            // Any other code, such as "NG", ends the activity and forwards the intent holding the
            // error details.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onReceivedError(String errorCode, String errorMessage, String errorURL) {
        // The WebView shows the error page; the user can retry or cancel.
    }
}

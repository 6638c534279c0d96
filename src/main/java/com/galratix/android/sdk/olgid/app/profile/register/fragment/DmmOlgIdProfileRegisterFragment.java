/*
 * Shows the profile registration page in a WebView and ends the parent activity with RESULT_OK
 * once navigation reaches the done path. The URL is built from the SDK singleton's sandbox flag
 * and application ID. Page start and finish events show and hide the parent's title-bar progress
 * bar. setParent must be called before any page event fires, because every WebView callback uses
 * mParent.
 */
package com.galratix.android.sdk.olgid.app.profile.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;

/**
 * 会員情報登録ページを表示する WebView の Fragment
 */
public class DmmOlgIdProfileRegisterFragment extends Fragment {

    /** 登録完了ページのパス */
    private static final String PATH_DONE = "/done";

    /**
     * Held so the WebView callbacks can set the result, finish the activity and reach its progress
     * bar.
     */
    private DmmOlgIdProfileRegisterWebViewActivity mParent;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; mParent is
     * not restored then and must be set again.
     */
    public DmmOlgIdProfileRegisterFragment() {
    }

    /**
     * 親Activityを設定します。
     *
     * @param parent 親Activity
     */
    public void setParent(DmmOlgIdProfileRegisterWebViewActivity parent) {
        mParent = parent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getResources().getIdentifier("dmm_olgid_sdk_fragment_webview", "layout",
                getActivity().getPackageName()), container, false);
        WebView webView = (WebView) v.findViewById(getResources().getIdentifier("dmm_olgid_sdk_webview", "id",
                getActivity().getPackageName()));

        DmmOlgId sdk = DmmOlgId.getInstance();
        final String profileRegisterURL = DmmOlgIdEndpoint.getEndpoint(sdk.isSandbox(), sdk.getApplicationID())
                .getProfileRegisterURL();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 登録完了ページへの遷移で、登録成功として終了する
                if (url != null && url.startsWith(profileRegisterURL + PATH_DONE)) {
                    // startsWith also matches query strings or deeper paths after /done, such as
                    // .../profile/register/done?id=1.
                    mParent.setResult(Activity.RESULT_OK);
                    mParent.finish();
                    // Returning true stops the WebView from loading the done page itself.
                    return true;
                }
                // Every other URL loads in place inside this WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, redirects included, and hidden again in
                // onPageFinished.
                mParent.getProgressBar().setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mParent.getProgressBar().setVisibility(View.GONE);
            }
        });

        webView.loadUrl(profileRegisterURL);
        return v;
    }
}

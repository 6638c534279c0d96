package com.galratix.doa.login.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.util.NetworkUtil;

/**
 * Fragment showing the DOA login page in a WebView.
 * <p>
 * The parent activity must implement {@link SdkErrorListener} and
 * {@link com.galratix.doa.login.parts.LoginEventListener}.
 * </p>
 */
public class LoginFragment extends Fragment {

    /**
     * FragmentActivity which calls this LoginFragment
     */
    private FragmentActivity parentActivity;

    /**
     * constructor
     */
    public LoginFragment() {
    }

    /**
     * ログイン画面（authorize）のURLを生成。
     *
     * @return authorize?response_type=code&amp;client_id=..&amp;redirect_uri=..
     */
    public static String createAuthorizeUrl() {
        DOAAgent agent = DOAAgent.getInstance();
        return agent.getBasicUrl() + "authorize?response_type=code"
                + "&client_id=" + Uri.encode(agent.getClientId())
                + "&redirect_uri=" + Uri.encode(agent.getRedirectUrl());
    }

    /**
     * callback method to create fragment's view hierarchy rooted by returned View.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup src for the fragment's UI
     * @param savedInstanceState Bundle passed restoring from a previous state
     * @return View holding layout of the fragment
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String packageName = getActivity().getPackageName();
        // Resources are resolved by name from the host package. attachToRoot is false because the
        // fragment manager attaches the view.
        View v = inflater.inflate(getResources().getIdentifier("fragment_login", "layout", packageName), container, false);
        WebView webView = (WebView) v.findViewById(getResources().getIdentifier("webview", "id", packageName));

        // parentActivity must be set before this runs. A non-null activity that does not implement
        // SdkErrorListener throws ClassCastException here.
        LoginWebViewClient client = new LoginWebViewClient((SdkErrorListener) parentActivity);
        client.setParentActivity(parentActivity);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        // Set before loadUrl so the first request carries the extended user agent.
        NetworkUtil.overrideUserAgent(webView, getActivity());
        webView.loadUrl(createAuthorizeUrl());
        return v;
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }
}

package com.galratix.doa.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;
import com.galratix.doa.register.parts.CustomEventListener;
import com.galratix.doa.register.parts.DMMRegisterConfig;
import com.galratix.doa.register.parts.DMMRegisterExtraEntity;
import com.galratix.doa.register.parts.RegisterEventListener;
import com.galratix.doa.register.parts.RegisterWebViewClient;
import com.galratix.doa.util.NetworkUtil;
import com.galratix.doa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment showing the member registration page in a WebView.
 */
public class RegisterFragment extends Fragment {
    /**
     * is general register (default true)
     */
    private boolean isGeneral = true;

    /**
     * Web View for Registration
     */
    private WebView webView;


    /**
     * FragmentActivity which calls this RegisterFragment
     */
    private FragmentActivity parentActivity;


    /**
     * instance of DOAAgent
     */
    private static DOAAgent doaAgent;

    /**
     * progress bar
     */
    private ProgressDialog progressBar;

    /**
     * is required to show progress dialog
     */
    private static final boolean isShowLoading = true;
    /**
     * progress dialog message
     */
    private static final String PROGRESSDIALOG_MSG = "Loading";


    /**
     * api execute result is ok code
     */
    private static final String API_RESULT_OK_CODE = "0";
    /**
     * registr event listener
     */
    private RegisterEventListener registerEventListener;


    /**
     * Creates a RegisterFragment with empty arguments, so the register type defaults to general.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Retains this fragment instance across configuration changes.
     *
     * @param savedInstanceState Bundle
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    private void setParams() {
        isGeneral = true;
        // Without the extra entity, the register type stays general.
        if (getArguments() != null && getArguments().containsKey("DMMRegisterExtraEntity")) {
            DMMRegisterExtraEntity extraEntity =
                    (DMMRegisterExtraEntity) getArguments().getSerializable("DMMRegisterExtraEntity");
            isGeneral = extraEntity.isGeneral();
        }
    }

    /**
     * Obtain callback with request to obtain AuthorizedForm information
     *
     * @return ApiCallBack instance
     */
    private ApiCallBack createAuthorizedFormCallBack() {
        return new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult info) {
                hideProgress();

                // Assumes the callback is always given an AuthorizationBasicEntity, which is the
                // result of the AuthorizationBasicParser passed in onActivityCreated.
                AuthorizationBasicEntity entity = (AuthorizationBasicEntity) info;
                if (entity.getError() != null) {
                    failed(entity.getError().getErrorCode(), entity.getError().getErrorMessage());
                } else if (!API_RESULT_OK_CODE.equals(entity.getResultCode())) {
                    // no error object here, so fall back to the default message
                    failed(null, null);
                } else {
                    webView.clearHistory();
                    webView.clearCache(true);
                    registerEventListener.onReceivedAuthorizedFormSuccess();
                }
            }

            @Override
            public void onFailed(ApiResult entity) {
                hideProgress();
                if (entity == null || entity.getError() == null) {
                    failed(null, null);
                } else {
                    // The error code is dropped here and only the message is forwarded.
                    failed(null, entity.getError().getErrorMessage());
                }
            }

            private void failed(String errorCode, String errorMessage) {
                hideProgress();
                String message;
                if (!StringUtils.isBlank(errorMessage)) {
                    message = errorMessage;
                } else {
                    message = ApiErrorEnum.E999999.getErrorMessage();
                }
                webView.clearHistory();
                webView.clearCache(true);
                registerEventListener.onReceivedAuthorizedFormError(message);
            }

            @Override
            public void onPreExecute() {
                showProgress();
            }

            private void showProgress() {
                if (isShowLoading) {
                    // parentActivity must be set before the progress methods run; they only touch
                    // the dialog while the activity is not finishing.
                    if (progressBar != null && !progressBar.isShowing() && !parentActivity.isFinishing()) {
                        progressBar.show();
                    }
                }
            }

            private void hideProgress() {
                if (isShowLoading) {
                    if (progressBar != null && progressBar.isShowing() && !parentActivity.isFinishing()) {
                        progressBar.dismiss();
                    }
                }
            }
        };
    }



    /**
     * check whether the parent activity was started by a VIEW intent for the redirect uri.
     * @return boolean
     * <ul>
     *     <li>true : the intent data is a redirect uri scheme link</li>
     *     <li>false : the intent data is not a redirect uri scheme link</li>
     * </ul>
     */
    private boolean isRedirectUriSchemeLink() {
        boolean isRedirectUriScheme = false;
        if (parentActivity == null) {
            return isRedirectUriScheme;
        }
        // True only for a VIEW intent whose data starts with the agent's redirect URL, which is
        // how the app is reopened after registration.
        Intent intent = parentActivity.getIntent();
        if (intent == null) {
            return isRedirectUriScheme;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String redirectUrl = doaAgent.getRedirectUrl();
            if (data.toString().startsWith(redirectUrl)) {
                isRedirectUriScheme = true;
            }
        }
        return isRedirectUriScheme;
    }


    /**
     * Obtain callback with request to obtain custom event
     *
     * @return CustomEventListener instance
     */
    private CustomEventListener createCustomEvent() {
        return new CustomEventListener() {
            @Override
            public void onReceivedError(String errorCode, String description, String failingUrl) {
                // The caller's description is passed on, and the third argument is always the
                // fixed E800000 message rather than the failing URL.
                registerEventListener.onReceivedWebViewClientError(errorCode, description, ApiErrorEnum.E800000.getErrorMessage());
            }

            @Override
            public void onReceivedMailScheme(String url) {
                Intent targetIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(targetIntent);
                } catch (ActivityNotFoundException e) {
                    // メールアプリが無い端末では何もしない
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedLoginScreen(String url) {
                webView.clearHistory();
                webView.clearCache(true);
                webView.stopLoading();
                ((RegisterEventListener) parentActivity).onLoginScreen();
            }
        };
    }

    public ProgressDialog getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressDialog progressBar) {
        this.progressBar = progressBar;
    }


    /**
     * to destroy views and safe variables in that views held by the fragment, and release all resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity, and the field is cleared so
        // onActivityCreated builds a fresh one.
        if (progressBar != null) {
            progressBar.dismiss();
            progressBar = null;
        }
        if (webView != null) {
            webView.destroy();
        }
    }


    /**
     * callback method to be invoked when the Fragment has been attached to its parent Activity.
     *
     * @param activity Activity which use the Fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained fragment is attached again to the activity recreated after a configuration
        // change.
        parentActivity = (FragmentActivity) activity;
        try {
            registerEventListener = (RegisterEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RegisterEventListener");
        }
    }

    /**
     * The retained fragment outlives its activity on a configuration change, when onDestroy does
     * not run: the dialog built for that activity goes with it, so onActivityCreated builds one
     * for the next activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (progressBar != null) {
            progressBar.dismiss();
            progressBar = null;
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout and view IDs are looked up by name, so the host app must provide
        // fragment_register and dmm_register_fragment_base.
        View v = inflater.inflate(getResources().getIdentifier("fragment_register", "layout", getActivity().getPackageName()), container, false);
        try {
            // If getting the agent with a context fails, the instance without a context is used
            // instead, and the error is only printed.
            doaAgent = DOAAgent.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            doaAgent = DOAAgent.getInstance();
            e.printStackTrace();
        }

        setParams();
        FrameLayout fl = (FrameLayout) v.findViewById(getResources().getIdentifier("dmm_register_fragment_base", "id", getActivity().getPackageName()));
        // The retained fragment comes here again after a configuration change: the WebView of the
        // old activity is destroyed before it is replaced.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(v.getContext()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The Back key steps back in the WebView's history while it has one, and only
                // otherwise reaches the activity.
                if (webView != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            }

        };

        NetworkUtil.overrideUserAgent(webView, getActivity());
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fl.addView(webView, p);
        return v;
    }

    /**
     * callback method to be invoked when fragment's activity has been created and this fragment's view hierarchy
     * instantiated
     *
     * @param savedInstanceState Bundle passed restoring from a previous state
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An existing access token means the user is already signed in, so the registration page
        // is never loaded.
        String accessToken = doaAgent.getAccessToken();
        if (!StringUtils.isBlank(accessToken)) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.stopLoading();
            registerEventListener.onAlreadyMember(ApiErrorEnum.E800001.getErrorMessage());
        } else {
            String clientId = doaAgent.getClientId();
            if (isRedirectUriSchemeLink()) {
                ApiCallBack apiCallBack = createAuthorizedFormCallBack();
                Intent intent = parentActivity.getIntent();
                Uri uri = intent.getData();
                // A missing or blank "code" parameter goes to onFailed(null), which shows the
                // default E999999 message.
                String authorizationCode = uri.getQueryParameter("code");
                if (!StringUtils.isBlank(authorizationCode)) {
                    doaAgent.publishToken(apiCallBack, new AuthorizationBasicParser(), authorizationCode,
                            doaAgent.getRedirectUrl());
                } else {
                    apiCallBack.onFailed(null);
                }
            } else {
                DMMRegisterConfig config = DMMRegisterConfig.getIntance(isGeneral);
                String tmpUrl = config.getRegisterAdditionUrl(clientId);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(DMMRegisterConfig.UPPER_CUSTOM_HEADER.first, DMMRegisterConfig.UPPER_CUSTOM_HEADER.second);
                // The custom header is sent only with this first request; pages loaded after it do
                // not get it.
                webView.loadUrl(tmpUrl, headers);
                RegisterWebViewClient client = new RegisterWebViewClient(parentActivity);
                // The dialog is kept between calls; onDetach drops it with its activity.
                if (progressBar == null) {
                    progressBar = new ProgressDialog(parentActivity);
                    progressBar.setMessage(PROGRESSDIALOG_MSG);
                    progressBar.setCanceledOnTouchOutside(false);
                }
                client.setProgress(progressBar);
                client.setCustomEventListener(createCustomEvent());
                webView.setWebViewClient(client);
                // Set after loadUrl, but before the page runs, because loading continues
                // asynchronously on the UI thread.
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
    }


    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public WebView getWebView() {
        return webView;
    }
}

/*
 * Watches the pages of a login WebView: a link to the member registration page is reported to the
 * host, and a link to the redirect URL has its authorization code published for a token. After the
 * token is issued, the token's expiry is extended, and the host is told "OK" or "NG" and closed or
 * informed. The `hasSent` flag and the saved authorization code keep one code from being sent
 * twice. `setParentActivity` or `setDialogFragment` must be called first, since they supply the
 * event listener and progress dialog that the callbacks use.
 */
package com.galratix.doa.login.webview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.util.StringUtils;

/**
 * handle url while in process of login
 */
public class LoginWebViewClient extends WebViewClient {
    /**
     * Registration pages are matched by substring, so any URL containing either prefix, with any
     * path or query after it, counts as a registration link.
     */
    public static final String REGISTER_USER_URL_CO_JP = "https://www.member-site-jp.example/my/-/register/";
    public static final String REGISTER_USER_URL_COM = "https://www.member-site.example/my/-/register/";
    public static final String TAG = "LoginWebViewClient";


    /**
     * Copied from the agent once in the constructor; only `setRedirectUrl` changes it afterwards,
     * and only `shouldOverrideUrlLoading` reads it.
     */
    private String redirectUrl;
    private SdkErrorListener errorListener;

    /**
     * parent activity of this WebViewClient
     */
    private FragmentActivity parentActivity;

    /**
     * parent dialog fragment of this WebViewClient
     */
    private DialogFragment dialogFragment;

    /**
     * to suppress double Token access, defalt: false(hasn't sent yet)
     */
    private boolean hasSent = false;
    /**
     * client's own event listener
     */
    private LoginEventListener eventListener;

    /**
     * progress bar
     */
    private ProgressDialog progress;

    private final DOAAgent agent;

    /**
     * constructor
     */
    public LoginWebViewClient(SdkErrorListener errorListener) {
        // Uses the agent instance without a context, so the agent must already have been set up
        // before this client is built.
        agent = DOAAgent.getInstance();
        this.errorListener = errorListener;
        this.redirectUrl = agent.getRedirectUrl();
    }

    /**
     * if error occurs, callback Listener method.Mainly, network error will be the case.
     *
     * @param view        WebView
     * @param errorCode   error code(Android framework)
     * @param description description for error code(Android framework)
     * @param failingUrl  failing url
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Matches against the agent's current redirect URL rather than the `redirectUrl` field, so
        // the two checks can differ after `setRedirectUrl`.
        if (failingUrl.contains(agent.getRedirectUrl())) {
            view.loadUrl("");
        }
        // Every load error is reported as `E800000`, with the framework's description appended in
        // corner brackets and the failing URL passed along.
        errorListener.onReceivedError(ApiErrorEnum.E800000.getErrorCode(),
                ApiErrorEnum.E800000.getErrorMessage() + "「" + description + "」", failingUrl);
    }

    /**
     * When page loading finished, do nothing.
     *
     * @param view WebView
     * @param url String
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /**
     * while html link clicked, handle relevant actions.
     * <p>
     *     if url contains one of the user registration urls,
     *     call {@link LoginEventListener#onEvent(String, Intent)} with RESPONSE_REQUIRED_REGISTER_MEMBER event
     * </p>
     *
     * <p>
     *     if url contains redirect url, start OAuth2.0
     * </p>
     *
     * @param view WebView
     * @param url String
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url != null) {
            // The registration check runs first, so a URL matching both a registration prefix and
            // the redirect URL never reaches the token flow.
            if (url.contains(REGISTER_USER_URL_COM) || url.contains(REGISTER_USER_URL_CO_JP)) {
                // `eventListener` is only assigned by `setParentActivity` or `setDialogFragment`,
                // so one of them has to run before the user can follow a link.
                eventListener.onEvent("RESPONSE_REQUIRED_REGISTER_MEMBER", null);
            } else {
                if (url.contains(redirectUrl)) {
                    // A blank or missing code skips everything below, and the method falls through
                    // to return false.
                    String newAccessCode = agent.getAuthorizationCodeFromUrl(url);
                    if (!StringUtils.isBlank(newAccessCode)) {
                        // The stored code decides what happens. With none stored, the new code is
                        // saved and sent. If the stored code is "abc" and the URL also carries
                        // "abc", the method returns at once with no request. If the URL carries
                        // "xyz", that code replaces "abc" and is sent.
                        String oldAccessCode = agent.getAuthorizationCodeFromSharedPreferences();
                        if (StringUtils.isBlank(oldAccessCode)) {
                            agent.saveAuthorizationCode(newAccessCode);
                        } else if (oldAccessCode.equals(newAccessCode)) {
                            return false;
                        } else {
                            agent.saveAuthorizationCode(newAccessCode);
                        }

                        if (!StringUtils.isBlank(newAccessCode)) {
                            // While a token request is in flight, a second redirect only leaves
                            // the flag set, so no second request starts.
                            if (hasSent) {
                                hasSent = true;
                            } else {
                                if (progress != null) {
                                    // The dialog was created by whichever host setter ran last, or
                                    // given through `setProgress`.
                                    progress.setMessage("Loading");
                                    progress.show();
                                }
                                hasSent = true;
                                // Exchanges the authorization code for a token. Only on success
                                // does the nested callback below run, to extend the token's
                                // expiry.
                                agent.publishToken(new ApiCallBack() {
                                    @Override
                                    public void onSuccess(ApiResult info) {
                                        final ApiCallBack apiCallBack = new ApiCallBack() {
                                            @Override
                                            public void onSuccess(ApiResult info) {
                                                if (progress != null) {
                                                    progress.dismiss();
                                                }
                                                // Each host that was set gets an "OK" event and is
                                                // closed. The event goes to the listener from the
                                                // host setter called last.
                                                if (null != parentActivity) {
                                                    eventListener.onEvent("OK", null);
                                                    parentActivity.finish();
                                                }

                                                if (null != dialogFragment) {
                                                    eventListener.onEvent("OK", null);
                                                    dialogFragment.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailed(ApiResult info) {
                                                if (progress != null) {
                                                    progress.dismiss();
                                                }
                                                ApiError error = info.getError();
                                                Log.e(TAG, error.getErrorCode() + ":" + error.getErrorMessage());
                                                // Failures reach the host as an "NG" event, whose
                                                // `Intent` carries "error_code" and "error_message"
                                                // extras.
                                                Intent data = new Intent();
                                                data.putExtra("error_code", error.getErrorCode());
                                                data.putExtra("error_message", error.getErrorMessage());
                                                eventListener.onEvent("NG", data);

                                            }
                                        };

                                        agent.extendAccessTokenExpiration(apiCallBack);
                                        // The flag is cleared as soon as the extension request is
                                        // started, not when its result arrives.
                                        hasSent = false;
                                    }

                                    @Override
                                    public void onFailed(ApiResult info) {
                                        if (progress != null) {
                                            progress.dismiss();
                                        }
                                        Intent data;
                                        // A null result still yields an "NG" event, using the
                                        // `E100000` code and message in place of the missing
                                        // error.
                                        if (info != null) {
                                            ApiError error = info.getError();
                                            data = new Intent();
                                            data.putExtra("error_code", error.getErrorCode());
                                            data.putExtra("error_message", error.getErrorMessage());
                                            eventListener.onEvent("NG", data);
                                            // Resetting the flag lets a later redirect with a
                                            // different code start a new token request.
                                            hasSent = false;
                                        } else {
                                            data = new Intent();
                                            data.putExtra("error_code", ApiErrorEnum.E100000.getErrorCode());
                                            data.putExtra("error_message", ApiErrorEnum.E100000.getErrorMessage());
                                            eventListener.onEvent("NG", data);
                                            hasSent = false;
                                        }

                                    }
                                }, newAccessCode);
                            }
                        }
                    }
                }
            }
        }
        // Returning false in every path means the WebView still loads each URL itself, including
        // registration and redirect URLs.
        return false;
    }

    public void setParentActivity(FragmentActivity activity) {
        parentActivity = activity;
        try {
            // The activity must implement `LoginEventListener`. Any other type is rethrown as a
            // `ClassCastException` that names the activity.
            this.eventListener = (LoginEventListener) activity;
            // Replaces any dialog given earlier through `setProgress`.
            progress = new ProgressDialog(activity);

        } catch (ClassCastException e) {
            throw new ClassCastException(parentActivity.toString()
                    + " must implement CustomEventListener");
        }

    }

    public void setDialogFragment(DialogFragment fragment) {
        dialogFragment = fragment;
        try {
            // The listener and dialog come from the fragment's current activity, so the fragment
            // should be attached when this is called.
            this.eventListener = (LoginEventListener) dialogFragment.getActivity();
            progress = new ProgressDialog(dialogFragment.getActivity());

        } catch (ClassCastException e) {
            throw new ClassCastException(dialogFragment.getActivity().toString()
                    + " must implement CustomEventListener");
        }

    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Affects only which URLs start the token flow; `onReceivedError` keeps asking the agent.
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public SdkErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(SdkErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ProgressDialog getProgress() {
        return progress;
    }

    /**
     * A later `setParentActivity` or `setDialogFragment` call overwrites the dialog set here.
     */
    public void setProgress(ProgressDialog progress) {
        this.progress = progress;
    }

}

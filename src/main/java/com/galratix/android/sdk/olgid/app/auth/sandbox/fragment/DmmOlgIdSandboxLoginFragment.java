/*
 * Runs the sandbox login form: it pre-fills saved credentials, sends a sandbox login request on
 * tap and reacts to each outcome. When the "save login info" flag is stored in private
 * SharedPreferences, onCreateView loads the saved user ID and password into the fields. A tap is
 * ignored while the progress dialog is showing; otherwise a
 * DmmSandboxLoginRequestCreatedHelper-based request goes onto the shared OAuth request queue. For
 * a successful non-guest response, the IDs go to DmmOlgIdSandboxAuthAgent, the saved credentials
 * are written or cleared, and the host activity finishes with RESULT_OK. Guest accounts, error
 * responses, network errors and parse errors each give feedback instead, and every outcome
 * dismisses the dialog while the fragment is attached.
 */
package com.galratix.android.sdk.olgid.app.auth.sandbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiRequest;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;
import com.galratix.android.api.sandbox.login.DmmSandboxLoginRequestCreatedHelper;
import com.galratix.android.api.sandbox.login.DmmSandboxLoginResponse;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * サンドボックスユーザーログインの画面に相当するFragment.
 */
public class DmmOlgIdSandboxLoginFragment extends Fragment {

    // 年齢区分：ゲストユーザー
    private static final String GRADE_GUEST = "1";

    /**
     * The first placeholder takes the response's error code as an integer and the second its
     * message, separated by a newline.
     */
    private static final String ERROR_MESSAGE_FORMAT = "エラーコード：%d\n%s";

    private EditText mUserId;
    private EditText mPassword;
    private CheckBox mIsSaveLoginInfo;
    private TextView mAnnounce;
    /**
     * Non-null only between a showProgressDialog call and the next dismissProgressDialog, and it
     * doubles as the "request in flight" flag.
     */
    private ProgressDialog mProgressDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every view is looked up by resource name through getIdentifier, so the layout and ids
        // must exist under exactly these names in the host package.
        View v = inflater.inflate(getActivity().getResources().getIdentifier("dmm_olgid_sdk_fragment_sandbox_login",
                "layout", getActivity().getPackageName()), container);
        View button = v.findViewById(getActivity().getResources().getIdentifier
                ("dmm_olgid_sdk_sandbox_login_button", "id", getActivity().getPackageName()));
        mAnnounce = (TextView) v.findViewById(getActivity().getResources().getIdentifier
                ("dmm_olgid_sdk_sandbox_login_announce", "id", getActivity().getPackageName()));
        mUserId = (EditText) v.findViewById(getActivity().getResources().getIdentifier
                ("dmm_olgid_sdk_sandbox_login_id", "id", getActivity().getPackageName()));
        mPassword = (EditText) v.findViewById(getActivity().getResources().getIdentifier
                ("dmm_olgid_sdk_sandbox_login_password", "id", getActivity().getPackageName()));
        mIsSaveLoginInfo = (CheckBox) v.findViewById(getActivity().getResources().getIdentifier
                ("dmm_olgid_sdk_sandbox_login_checkbox_save_id", "id", getActivity().getPackageName()));


        // チェックボックスにチェックがされている場合（＝ログイン情報が保存されている場合）
        boolean isChecked = isSavedLoginInfo();
        // The checkbox mirrors the stored flag, so a user who saved credentials before keeps
        // saving them unless they uncheck it.
        mIsSaveLoginInfo.setChecked(isChecked);
        if (isChecked) {
            Map<String, String> map = getLoginInfo();
            String userId = map.get(Preference.Key.USER_ID);
            // A null value becomes an empty string so setText never receives null, even if the map
            // is missing a key.
            if (userId == null) {
                userId = "";
            }
            String password = map.get(Preference.Key.PASSWORD);
            if (password == null) {
                password = "";
            }
            mUserId.setText(userId);
            mPassword.setText(password);
        }

        // The same listener instance handles every tap; its re-entry guard lives in
        // showProgressDialog.
        button.setOnClickListener(mOnClickListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // showProgressDialog returns true only when the dialog is already up. On the first tap
            // it shows the dialog and returns false, so the request is sent; a second tap during
            // that request returns true and is ignored.
            if (!showProgressDialog()) {

                //ソフトウェアキーボードを落とす
                InputMethodManager inputMethodMgr = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The field values are copied into finals at tap time, so the callback saves what
                // was sent even if the user edits the fields meanwhile.
                final String userId = mUserId.getText().toString();
                final String password = mPassword.getText().toString();
                final boolean isSaveLoginInfo = mIsSaveLoginInfo.isChecked();
                // The application ID of the DmmOlgId singleton is sent along with the credentials.
                String appId = DmmOlgId.getInstance().getApplicationID();
                RequestQueue queue = DmmOlgIdOAuthRequestQueue.getInstance();
                DmmSandboxLoginRequestCreatedHelper helper =
                        new DmmSandboxLoginRequestCreatedHelper(userId, password, appId);
                // The callback has three exits: onSuccess for a parsed response, whether or not
                // the login succeeded, onVolleyError for transport failures and onParserError for
                // unreadable responses.
                DmmSandboxApiRequest request = new DmmSandboxApiRequest(helper,
                        new DmmSandboxApiRequest.Callback() {

                            @Override
                            public void onSuccess(DmmSandboxApiResponse data) {

                                // isSuccess separates a parsed login success from a parsed error
                                // response; only the error branch reads getError.
                                if (data.isSuccess()) {
                                    // ログイン成功
                                    if (data instanceof DmmSandboxLoginResponse) {
                                        // Only a DmmSandboxLoginResponse carries the grade and
                                        // IDs; a successful response of any other type does
                                        // nothing here except dismiss the dialog below.
                                        DmmSandboxLoginResponse response = (DmmSandboxLoginResponse) data;
                                        // ゲストユーザーの場合はログイン成功としない
                                        if (isGuestSandboxUser(response.getGrade())) {
                                            // A guest-grade account ("1") is rejected: a toast is
                                            // shown, nothing is saved and the activity stays open
                                            // so the user can try another account.
                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                Toast toast = Toast
                                                        .makeText(activity,
                                                                getActivity().getResources().getIdentifier
                                                                ("dmm_olgid_sdk_sandbox_login_grade_error", "string",
                                                                        getActivity().getPackageName()),
                                                                Toast.LENGTH_LONG
                                                        );
                                                toast.show();
                                            }
                                        } else {
                                            // 各種IDの保存&Activity終了
                                            DmmOlgIdSandboxAuthAgent
                                                    agent = DmmOlgIdSandboxAuthAgent
                                                    .getInstance(null);
                                            // The user ID, unique ID and secure ID are stored
                                            // through the agent before the activity finishes, so
                                            // the result the caller receives already has them in
                                            // place.
                                            agent.saveUserId(userId);
                                            agent.saveUniqueId(response.getUniqueId());
                                            agent.saveSecureId(response.getSecureId());
                                            // Writes the credentials if the checkbox was checked
                                            // at tap time, and otherwise removes any earlier saved
                                            // ones.
                                            saveLoginInfo(isSaveLoginInfo, userId, password);

                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                // RESULT_OK is set only on this path; the activity's
                                                // cancel listener sets RESULT_CANCELED instead.
                                                activity.setResult(Activity.RESULT_OK);
                                                activity.finish();
                                            }

                                        }
                                    }
                                } else {
                                    // ログイン失敗
                                    DmmSandboxApiResponse.Error error = data.getError();
                                    // For example, a code of 100 with the message "invalid" is
                                    // shown as "エラーコード：100" followed by "invalid" on the next
                                    // line.
                                    String message = String.format(ERROR_MESSAGE_FORMAT,
                                                                   error.getErrorCode(), error.getErrorMessage());

                                    // TODO 各種国際化対応どうするか検討が必要
                                    mAnnounce.setText(message);
                                    // The announce text stays red after a failure; nothing in this
                                    // fragment resets the colour.
                                    mAnnounce.setTextColor(Color.RED);
                                }

                                // Every onSuccess branch ends here, so the dialog is released
                                // whatever the result. It is skipped only if the fragment is
                                // detached, in which case the dialog stays showing.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onVolleyError(VolleyError error) {
                                // TODO 通信を再試行する等のエラー処理
                                error.printStackTrace();

                                // Network failures give a toast and leave the fields untouched;
                                // the user can tap again once the dialog is dismissed.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    Toast toast = Toast
                                            .makeText(activity,
                                                    getActivity().getResources().getIdentifier
                                                            ("dmm_olgid_sdk_sandbox_login_connection_failed",
                                                                    "string", getActivity().getPackageName()),
                                                    Toast.LENGTH_LONG
                                            );
                                    toast.show();

                                    // Dismissal sits inside the attached check, as in onSuccess,
                                    // and is posted to the UI thread because dialogs must be
                                    // dismissed there.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onParserError(Throwable error) {
                                // TODO 通信を再試行する等のエラー処理
                                error.printStackTrace();

                                Activity activity = getActivity();
                                if (activity != null) {
                                    Toast toast = Toast
                                            .makeText(activity,
                                                    getActivity().getResources().getIdentifier
                                                            ("dmm_olgid_sdk_sandbox_login_parse_failed",
                                                                    "string", getActivity().getPackageName()),
                                                    Toast.LENGTH_LONG
                                            );
                                    toast.show();

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }
                        });

                // The request runs asynchronously; onClick returns at once and the dialog stays up
                // until one of the callbacks dismisses it.
                queue.add(request.getRequest());
            }
        }
    };

    /**
     * プログレスダイアログ表示.
     *
     * @return 表示/非表示フラグ <br>
     * [true: 表示済み][false: 未表示]
     */
    private synchronized boolean showProgressDialog() {
        // The dialog is created lazily because dismissProgressDialog nulls the field, so each new
        // request gets a fresh dialog bound to the current activity.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(getActivity().getResources().getIdentifier
                    ("dmm_olgid_sdk_sandbox_login_connecting", "string", getActivity().getPackageName())));
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // The return value reports the state before this call: false means this call showed the
        // dialog and the caller should proceed.
        boolean ret = mProgressDialog.isShowing();
        if (!ret) {
            mProgressDialog.show();
        }
        return ret;
    }

    /**
     * プログレスダイアログ破棄.
     */
    private synchronized void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next
        // showProgressDialog always builds a new instance.
        mProgressDialog = null;
    }


    /**
     * ログイン情報が保存されているか否かを返却する.
     *
     * @return 保存の有無 <br>
     * [true: あり][false: なし]
     */
    private boolean isSavedLoginInfo() {
        // Returns false when the fragment is detached, so no saved credentials are loaded in that
        // case.
        boolean ret = false;
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences pref = activity.getSharedPreferences(Preference.NAME, Activity.MODE_PRIVATE);

            // A missing flag defaults to false, so on first use the checkbox starts unchecked and
            // the fields empty.
            ret = pref.getBoolean(Preference.Key.IS_SAVE_LOGIN_INFO, false);
        }
        return ret;
    }


    /**
     * ログイン情報を保存する.
     *
     * @param isSaveLoginInfo ログイン情報保存の有無 <br>
     *                        [true: 保存][false: 保存しない(保存済みのuserId,passwordも削除される)]
     * @param userId          ユーザID
     * @param password        パスワード
     */
    @SuppressLint("CommitPrefEdits")
    private void saveLoginInfo(boolean isSaveLoginInfo, String userId, String password) {
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences pref = activity.getSharedPreferences(Preference.NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The flag is always written, so the next onCreateView knows whether to pre-fill.
            editor.putBoolean(Preference.Key.IS_SAVE_LOGIN_INFO, isSaveLoginInfo);

            if (isSaveLoginInfo) {
                // The password is stored exactly as entered, in this class's private preferences
                // file.
                editor.putString(Preference.Key.USER_ID, userId);
                editor.putString(Preference.Key.PASSWORD, password);
            } else {
                // Unchecking removes both keys, so credentials saved earlier do not survive a
                // login without the box ticked.
                editor.remove(Preference.Key.USER_ID);
                editor.remove(Preference.Key.PASSWORD);
            }

            // commit writes synchronously and finishes before the activity is finished just after
            // this call.
            editor.commit();
        }
    }


    /**
     * ログイン情報を取得する.
     *
     * @return ユーザIDとパスワードを保存キーで格納したMap
     */
    private Map<String, String> getLoginInfo() {
        // Returns an empty map when the fragment is detached; otherwise both keys are present,
        // defaulting to "" when nothing was stored.
        Map<String, String> map = new HashMap<String, String>(2);
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences pref = activity.getSharedPreferences(Preference.NAME, Activity.MODE_PRIVATE);
            map.put(Preference.Key.USER_ID, pref.getString(Preference.Key.USER_ID, ""));
            map.put(Preference.Key.PASSWORD, pref.getString(Preference.Key.PASSWORD, ""));
        }

        return map;
    }

    /**
     * Compares constant-first, so a null grade counts as non-guest instead of throwing.
     */
    private static boolean isGuestSandboxUser(String grade) {
        return GRADE_GUEST.equals(grade);
    }

    private interface Preference {
        /**
         * The file name is this class's fully qualified name plus ".pref", which keeps these keys
         * apart from other preferences in the app.
         */
        String NAME = DmmOlgIdSandboxLoginFragment.class.getName() + ".pref";

        interface Key {
            String IS_SAVE_LOGIN_INFO = "is_save_login_info";
            String USER_ID = "login_user_id";
            String PASSWORD = "login_password";
        }
    }

}

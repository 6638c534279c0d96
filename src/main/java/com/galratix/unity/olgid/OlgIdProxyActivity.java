/*
 * Runs one SDK screen flow (login, profile registration or user registration) for AndroidPlugin
 * and reports its outcome to Unity. onCreate reads the callback, method code and subject id from
 * the launching Intent, then asks the SDK to start its screen with this activity. onActivityResult
 * turns the returned result code and extras into a ResultMessage, sends it and finishes.
 * hasCallbacked links the three exit paths: onDestroy sends a fallback result only when neither
 * onActivityResult nor errorWhenStartingActivity has reported already.
 */
package com.galratix.unity.olgid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galratix.android.sdk.olgid.DmmOlgId;

import java.util.ArrayList;

@SuppressWarnings({"UnusedDeclaration", "MismatchedReadAndWriteOfArray"})
public class OlgIdProxyActivity extends Activity {

    // Method codes sent by AndroidPlugin.startActivity; METHOD_INVALID is the default read when
    // the extra is missing.
    static final int METHOD_INVALID = -1;
    static final int METHOD_LOGIN = 1;
    static final int METHOD_REGISTER_PROFILE = 3;
    static final int METHOD_REGISTER_USER = 4;

    // Intent extra keys shared with AndroidPlugin.startActivity; the sender and this activity must
    // use the same constants.
    static final String BUNDLE_KEY_METHOD = "3acd49fd-00d7-4f27-939a-106597cd002f";
    static final String BUNDLE_KEY_CALLBACK = "d8857381-6a23-4400-8811-31bd85ba5e00";
    static final String BUNDLE_KEY_SUBJECT_ID = "39cc5176-10ba-4b88-9697-e158f29dc057";

    // Set once a callback has been sent, so that onDestroy does not send a second one.
    private boolean hasCallbacked;
    // These three fields are filled from the Intent in onCreate and read again in onActivityResult
    // and onDestroy.
    private AndroidPlugin.UnityCallback callback;
    private int method;
    private String subjectId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        this.callback = (AndroidPlugin.UnityCallback) intent.getSerializableExtra(OlgIdProxyActivity.BUNDLE_KEY_CALLBACK);
        this.method = intent.getIntExtra(OlgIdProxyActivity.BUNDLE_KEY_METHOD, OlgIdProxyActivity.METHOD_INVALID);
        this.subjectId = intent.getStringExtra(OlgIdProxyActivity.BUNDLE_KEY_SUBJECT_ID);

        // Each SDK call returns false when it could not start its screen; the error is then
        // reported and the activity finishes, instead of waiting for a result.
        switch (this.method) {
            case OlgIdProxyActivity.METHOD_LOGIN: {
                if (!DmmOlgId.getInstance().login(this)) {
                    errorWhenStartingActivity();
                }
                break;
            }
            case OlgIdProxyActivity.METHOD_REGISTER_PROFILE: {
                if (!DmmOlgId.getInstance().registerProfile(this)) {
                    errorWhenStartingActivity();
                }
                break;
            }
            case OlgIdProxyActivity.METHOD_REGISTER_USER: {
                if (!DmmOlgId.getInstance().registerUser(this)) {
                    errorWhenStartingActivity();
                }
                break;
            }
            default:
                // An unknown code, such as METHOD_INVALID (-1) from a missing extra, stops here
                // with an AssertionError.
                throw new AssertionError("invalid method, is " + this.method);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        final ResultMessage message = new ResultMessage();
        message.subjectId = this.subjectId;

        final ArrayList<String> errorMessages = new ArrayList<String>();

        // Collects the error details the SDK put into the result extras: error_code is stored as
        // errorCode, and every other entry found becomes a line of errorMessage.
        if (data != null) {
            final Bundle bundle = data.getExtras();
            if (bundle.containsKey("error_code")) {
                message.errorCode = bundle.getString("error_code");
            }
            if (bundle.containsKey("error_message")) {
                errorMessages.add(bundle.getString("error_message"));
            }
            if (bundle.containsKey("failing_url")) {
                errorMessages.add("Failing URL : " + bundle.getString("failing_url"));
            }
            if (bundle.containsKey("http_status")) {
                errorMessages.add("HTTPステータスエラー ステータスコード : " + bundle.getInt("http_status"));
            }
            if (bundle.containsKey("already_register")) {
                errorMessages.add("プロフィール登録済みエラー");
            }
            if (bundle.containsKey("user_check")) {
                final int errorCode = bundle.getInt("user_check");
                errorMessages.add("UserCheck エラー : " + Integer.toString(errorCode));
            }
            if (bundle.containsKey("network")) {
                // This extra and the next hold Throwables, which are recorded as stack-trace text.
                final Throwable t = (Throwable) bundle.getSerializable("network");
                errorMessages.add(Utils.ToStringFromStackTrace(t));
            }
            if (bundle.containsKey("fatal_error")) {
                final Throwable t = (Throwable) bundle.getSerializable("fatal_error");
                errorMessages.add(Utils.ToStringFromStackTrace(t));
            }
            if (bundle.containsKey("unknown")) {
                errorMessages.add("unknown error");
            }
        }

        // RESULT_OK succeeds, the two SDK NG codes are errors, and any other unknown code is an
        // error with the code added to the text. For example, RESULT_CANCELED with error_code
        // present is reported as KIND_ERROR.
        switch (resultCode) {
            case RESULT_OK:
                message.resultKind = ResultMessage.KIND_SUCCEEDED;
                break;
            case RESULT_CANCELED: // エラーコードが有る場合はエラー扱い
                message.resultKind = ResultMessage.KIND_CANCELLED;
                if (!TextUtils.isEmpty(message.errorCode)) {
                    message.resultKind = ResultMessage.KIND_ERROR;
                }
                break;
            case DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG:
            case DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG:
                message.resultKind = ResultMessage.KIND_ERROR;
                break;
            default:
                message.resultKind = ResultMessage.KIND_ERROR;
                errorMessages.add("invalid result code, is " + resultCode);
                break;
        }

        // The context line is always added, but errorMessage is set only for non-OK results, so a
        // success carries no text even when the extras held error entries.
        errorMessages.add("when: onActivityResult, method: " + this.method);

        if (resultCode != RESULT_OK) {
            message.errorMessage = Utils.join("\n", errorMessages);
        }

        // Marks hasCallbacked before finish, so the onDestroy that follows skips its fallback.
        switch (this.method) {
            case OlgIdProxyActivity.METHOD_LOGIN:
            case OlgIdProxyActivity.METHOD_REGISTER_PROFILE:
            case OlgIdProxyActivity.METHOD_REGISTER_USER:
                this.callback.onResult(message);
                this.hasCallbacked = true;
                finish();
                break;
            default:
                throw new AssertionError("invalid method, is " + this.method);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // これまでに呼び出されていない場合にのみ呼び出す
        // ログインの場合、ログイン済み状態であれば成功とする
        if (!this.hasCallbacked) {
            final ResultMessage message = new ResultMessage();
            message.subjectId = this.subjectId;
            if (this.method == METHOD_LOGIN && DmmOlgId.getInstance().isLoggedIn()) {
                message.resultKind = ResultMessage.KIND_SUCCEEDED;
            } else {
                message.resultKind = ResultMessage.KIND_CANCELLED;
                // Records which flow was interrupted; for example, profile registration gives
                // "when: onDestroy, method: 3".
                message.errorMessage = "when: onDestroy, method: " + this.method;
            }
            this.callback.onResult(message);
        }
    }

    // Reports an error when the SDK refuses to start its screen, then closes. hasCallbacked is set
    // here too, so that onDestroy does not send a second, cancelled result.
    private void errorWhenStartingActivity() {

        final ResultMessage message = new ResultMessage();
        message.subjectId = this.subjectId;
        message.resultKind = ResultMessage.KIND_ERROR;
        // No errorCode is set, so Unity gets only the error kind and this text.
        message.errorMessage = "Activityの起動に失敗しました, method: " + this.method;

        this.callback.onResult(message);
        this.hasCallbacked = true;

        finish();
    }
}

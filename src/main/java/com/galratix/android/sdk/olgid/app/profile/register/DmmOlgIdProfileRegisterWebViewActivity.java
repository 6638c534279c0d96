/*
 * Checks, each time the activity resumes, whether the current user may register a profile, then
 * shows either the registration form or an error dialog that ends the activity. checkUser sends a
 * user-check request through the shared OAuth queue, and mUserCheckCallback routes the answer to
 * showProfileRegisterFragment or to the layered showUserCheckErrorDialog and
 * showNetworkErrorDialog overloads. Those overloads build a title, a body, a result key and either
 * an int code or a Throwable, and all of them end in UserCheckErrorAlertFragment. When that dialog
 * is dismissed, the activity finishes with RESULT_CODE_REGISTER_PROFILE_NG under that key. The
 * cancel button and the back key return RESULT_CANCELED instead.
 */
package com.galratix.android.sdk.olgid.app.profile.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.fragment.DmmOlgIdProfileRegisterFragment;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

/**
 * プロフィール登録を表示する WebView Activity
 */
public class DmmOlgIdProfileRegisterWebViewActivity extends DmmOlgIdBaseFragmentActivity {
	private DmmApiRequest.Callback mUserCheckCallback = new DmmApiRequest.Callback() {
		@Override public void onSuccess(final DmmApiResponse data) {
			getProgressBar().setVisibility(View.GONE);
			// Any other response type counts as null and falls to the else branch, which shows a
			// fatal-error dialog with key "unknown" and code 0.
			DmmUserCheckResponse userCheck = (data instanceof DmmUserCheckResponse)? (DmmUserCheckResponse) data: null;
			if (userCheck != null) {
				final int errorNo = userCheck.getErrorNo();
				// A successful check means the profile is already registered, so this path also
				// ends in an error dialog (key "already_register", code 0); only errorNo 2000
				// opens the registration form.
				if (userCheck.isSuccess()) {
					final int resId = getResources().getIdentifier("dmm_olgid_sdk_already_register_profile", "string", getPackageName());
					showUserCheckErrorDialog(resId);
				} else {
					// Every number other than 2000 is put in front of the text, e.g. 2002 gives a
					// body of "2002 : " plus the withdrawn-user string, returned under key
					// "user_check" with code 2002.
					switch(errorNo){
					case 1000:
						final int resId = getResources().getIdentifier("dmm_olgid_sdk_cannot_get_application_info", "string", getPackageName());
						showUserCheckErrorDialog(resId, errorNo);
						break;
					case 2000:
						showProfileRegisterFragment();
						break;
					case 2001:
						{
							final int blackStatusResId = getResources().getIdentifier("dmm_olgid_sdk_black_status_user", "string", getPackageName());
							showUserCheckErrorDialog(blackStatusResId, errorNo);
						}
						break;
					case 2002:
						{
							final int withdrawedResId = getResources().getIdentifier("dmm_olgid_sdk_withdrawed_user", "string", getPackageName());
							showUserCheckErrorDialog(withdrawedResId, errorNo);
						}
						break;
					default:
						{
							final int fatalErrorResId = getResources().getIdentifier("dmm_olgid_sdk_user_check_fatal_error", "string", getPackageName());
							showUserCheckErrorDialog(fatalErrorResId, errorNo);
						}
						break;
					}
				}
			} else {
				final String title = getString(getResources().getIdentifier("dmm_olgid_sdk_logical_error_title", "string", getPackageName()));
				final String body = getString(getResources().getIdentifier("dmm_olgid_sdk_user_check_fatal_error", "string", getPackageName()));
				showUserCheckErrorDialog(title, body, "unknown", 0);
			}
		}

		@Override public void onVolleyError(final VolleyError error) {
			final NetworkResponse response = error.networkResponse;
			if (response != null) {
				// Integer division keeps the hundreds digit: 404 / 100 = 4 takes the status dialog
				// with key "http_status" and code 404, while 204 / 100 = 2 falls to the generic
				// network dialog carrying the VolleyError.
				if ((response.statusCode / 100) != 2) {
					showNetworkErrorDialogWithHttpStatus(getResources().getIdentifier("dmm_olgid_sdk_network_status_error", "string", getPackageName()), response.statusCode);
				} else {
					showNetworkErrorDialog(getResources().getIdentifier("dmm_olgid_sdk_network_error_body", "string", getPackageName()), error);
				}
			} else {
				// With no response at all, such as on a lost connection, the VolleyError itself is
				// returned under key "network".
				showNetworkErrorDialog(getResources().getIdentifier("dmm_olgid_sdk_network_error_body", "string", getPackageName()), error);
			}
		}
		
		// A response that could not be parsed returns the parser's Throwable under key
		// "fatal_error".
		@Override public void onParserError(final Throwable error) {
			final String titile = getString(getResources().getIdentifier("dmm_olgid_sdk_logical_error_title", "string", getPackageName()));
			final String body = getString(getResources().getIdentifier("dmm_olgid_sdk_user_check_fatal_error", "string", getPackageName()));
			showUserCheckErrorDialog(titile, body, "fatal_error", error);
		}
	};
	
	/**
	 * Fields are set directly rather than through arguments; they are kept in the saved state, so
	 * a dialog recreated after a configuration change has the same title, body, key and code.
	 */
	static public class UserCheckErrorAlertFragment extends DialogFragment {
		private String mTitle;
		private String mBody;
		/**
		 * Key of the result extra; when mError is non-null it is sent under this key instead of
		 * mCode.
		 */
		private String mKey;	
		private Throwable mError;
		private int mCode;
		
		@Override public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				mTitle = savedInstanceState.getString("title");
				mBody = savedInstanceState.getString("body");
				mKey = savedInstanceState.getString("key");
				// The Throwable was written with putSerializable in onSaveInstanceState, so this
				// cast reads back the same value.
				mError = (Throwable) savedInstanceState.getSerializable("error");
				mCode = savedInstanceState.getInt("code");
			}
		}
		
		@Override public void onSaveInstanceState(final Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("title", mTitle);
			outState.putString("body", mBody);
			outState.putString("key", mKey);
			outState.putSerializable("error", mError);
			outState.putInt("code", mCode);
		}
		
		@Override public @NonNull Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The close button has no listener of its own; closing the dialog in any way runs
			// onDismiss, which ends the activity.
			builder.setTitle(mTitle).setMessage(mBody)
					.setPositiveButton(
							getActivity().getResources().getIdentifier(
									"dmm_olgid_sdk_close", "string", getActivity().getPackageName()),
							null);
			return builder.create();
		}		
		
		@Override public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
			// The activity is read now, while the fragment is still attached, because the delayed
			// task runs after the dialog fragment has gone.
			final FragmentActivity activity = getActivity();
			// A Handler built without arguments binds to the calling thread's looper, the main
			// thread here, so setResult and finish run there.
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					try {
						final Intent result = new Intent();
						if (mError != null) {
							result.putExtra(mKey, mError);
						} else {
							result.putExtra(mKey, mCode);
						}
						// The 100 ms delay lets the dismiss finish before the activity closes; the
						// result code RESULT_CODE_REGISTER_PROFILE_NG is what callers must match, and
						// the extra is keyed by mKey holding either the Throwable or the int code,
						// never both.
						activity.setResult(DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG, result);
						activity.finish();
					} catch (final Throwable t) {
					}
				}
			}, 100);
		}
	}
	
	@Override
	protected View.OnClickListener getCancelClickListener() {
		// Cancel returns RESULT_CANCELED with no extras, unlike the error paths, which always
		// carry a key.
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};
	}
	
	@Override
	protected String getActivityTitle() {
		// Strings and ids are looked up by name in the host application's package at run time, so
		// the host must define each named resource.
		return getResources().getString(getResources().getIdentifier(
				"dmm_olgid_sdk_activity_title_register_profile", "string", getPackageName()));
	}
	
	private void showProfileRegisterFragment() {
		// Fragment の生成
		final DmmOlgIdProfileRegisterFragment fragment = new DmmOlgIdProfileRegisterFragment();
		// The fragment reaches this activity through setParent; its arguments stay null.
		fragment.setParent(this);
		fragment.setArguments(null); // 必要だったら設定する
		
		// 既に追加されているかどうか
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag is the class name, so a repeated check from onResume finds the form already
		// added and adds no second copy; the new instance is then dropped.
		final Fragment target = fragmentManager.findFragmentByTag(DmmOlgIdProfileRegisterFragment.class.getName());
		if (target == null) {
			// 生成した Fragment を表示する
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(getResources().getIdentifier("dmm_olgid_sdk_fragment_base", "id", getPackageName()), fragment, DmmOlgIdProfileRegisterFragment.class.getName());
			transaction.show(fragment);
			// The answer can arrive after the state is saved; onResume checks again and adds the
			// form if it was lost.
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Every dialog path ends in this overload or the Throwable one; runOnUiThread posts the work
	 * to the main thread, or runs it at once when already there.
	 */
	private void showUserCheckErrorDialog (final String titile, final String body, final String key, final int code) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				final FragmentManager manager = getSupportFragmentManager();

				final UserCheckErrorAlertFragment alert = new UserCheckErrorAlertFragment();
				alert.mTitle = titile;
				alert.mBody = body;
				alert.mKey = key;
				// mError stays null, so onDismiss returns this int code under mKey.
				alert.mCode = code;
				// The answer can arrive after the state is saved, where show() would throw.
				manager.beginTransaction().add(alert, alert.getClass().getName()).commitAllowingStateLoss();
			}
		});
	}
	
	/**
	 * Same as the code overload, but mCode stays 0 and the Throwable is returned instead.
	 */
	private void showUserCheckErrorDialog (final String titile, final String body, final String key, final Throwable error) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				final FragmentManager manager = getSupportFragmentManager();
				final UserCheckErrorAlertFragment alert = new UserCheckErrorAlertFragment();
				alert.mTitle = titile;
				alert.mBody = body;
				alert.mKey = key;
				alert.mError = error;
				manager.beginTransaction().add(alert, alert.getClass().getName()).commitAllowingStateLoss();
			}
		});
	}
	
	private void showNetworkErrorDialog (final String body, final Throwable error) {
		final String titile = getString(getResources().getIdentifier("dmm_olgid_sdk_network_error_title", "string", getPackageName()));
		showUserCheckErrorDialog(titile, body, "network", error);
	}
	
	private void showNetworkErrorDialog (final String body, final int code) {
		final String titile = getString(getResources().getIdentifier("dmm_olgid_sdk_network_error_title", "string", getPackageName()));
		showUserCheckErrorDialog(titile, body, "http_status", code);
	}
	
	private void showNetworkErrorDialogWithHttpStatus (final int textId, final int status) {
		// e.g. status 503 gives a body of "503 : " followed by the status-error text, and 503 is
		// also the returned code.
		final String body = Integer.toString(status) + " : " + getString(textId);
		
		showNetworkErrorDialog(body, status);
	}
	
	private void showNetworkErrorDialog (final int textId, final Throwable error) {
		final String text = getString(textId);
		
		showNetworkErrorDialog(text, error);
	}
	
	private void showUserCheckErrorDialog(final String body, final int code) {
		final String titile = getString(getResources().getIdentifier("dmm_olgid_sdk_user_check_error_title", "string", getPackageName()));
		showUserCheckErrorDialog(titile, body, "user_check", code);
	}
	
	private void showUserCheckErrorDialog(final int textId, final int errorNo) {
		final String text = Integer.toString(errorNo) + " : " + getString(textId);
		
		showUserCheckErrorDialog(text, errorNo);
	}
	
	/**
	 * Used only for the already-registered case, so the body carries no number and the code is 0.
	 */
	private void showUserCheckErrorDialog(final int bodyTextId) {
		final String titile = getString(getResources().getIdentifier("dmm_olgid_sdk_user_check_error_title", "string", getPackageName()));
		final String body = getString(bodyTextId);
		showUserCheckErrorDialog(titile, body, "already_register", 0);
	}
	
	private void checkUser() {
		final DmmOlgId sdk = DmmOlgId.getInstance();
		getProgressBar().setVisibility(View.VISIBLE);

		// ユーザーチェックリクエストを生成
		final DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(sdk.isSandbox(), sdk.getApplicationID());
		// The URL depends on the SDK singleton's sandbox flag and application ID; the unique ID
		// names the user being checked.
		final DmmUserCheckRequestCreatedHelper helper = new DmmUserCheckRequestCreatedHelper(endpoint.getProfileRegisteredCheckURL());
		helper.setUniqueID(sdk.getUniqueID());
		final DmmApiRequest request = new DmmApiRequest(helper, mUserCheckCallback);
		// The SDK's own retry policy replaces Volley's default for this request.
		request.setRetryPolicy(new DmmOlgIdRetryPolicy());
		// 送信
		DmmOlgIdOAuthRequestQueue.clearAuthToken();
		// The cached OAuth token is cleared before each user-check request is queued.
		DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
	}
	
    @Override
    protected void onResume() {
    	// Running the check in onResume repeats it every time the activity returns to the
    	// foreground, unless an error dialog is still open.
    	super.onResume();
    	
    	// The tag matches the one used when the dialog is added, so an open error dialog blocks a
    	// new check and a second dialog.
    	if (getSupportFragmentManager().findFragmentByTag(UserCheckErrorAlertFragment.class.getName()) == null) {
    		checkUser();
    	}
    }
    
    /**
     * Back sets RESULT_CANCELED, as the cancel button does, before the default handling finishes
     * the activity.
     */
    @Override public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

}

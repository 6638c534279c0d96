/*
 * Hosts the DOA library's login and registration fragments in one activity, switching between them
 * when they call back, and ends with a result code for the caller. onResume chooses the screen
 * from the FRAGMENT_TYPE extra, or forces registration when the activity is reopened through the
 * redirect URL. setFragment writes the chosen type back into the Intent, so later resumes keep the
 * same screen. Error details recorded by onReceivedError are held in mErrorInfo until onEvent
 * merges them into the result Intent. A successful web registration form starts the launcher
 * activity instead of returning a result.
 */
package com.galratix.android.sdk.olgid.app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.util.Util;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.fragment.LoginFragment;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.register.fragment.RegisterFragment;
import com.galratix.doa.register.parts.DMMRegisterExtraEntity;
import com.galratix.doa.register.parts.RegisterEventListener;

import java.util.List;

/**
 * DOAのフラグメントActivityです。(Fragment利用)
 *
 */
public class DmmOlgIdAuthFragmentActivity extends DmmOlgIdBaseFragmentActivity implements
        RegisterEventListener, LoginEventListener, SdkErrorListener {

    /**
     * Intent extra key, prefixed with the class name so it cannot clash with extras from other
     * components.
     */
    public static final String FRAGMENT_TYPE = DmmOlgIdAuthFragmentActivity.class.getName() + "#FRAGMENT_TYPE";

    /**
     * These values are enum ordinals, so Login is 0 and Register is 1; reordering the enum changes
     * them.
     */
    public static final int FRAGMENT_TYPE_LOGIN = FragmentValue.Type.Login.ordinal();
    public static final int FRAGMENT_TYPE_REGISTER = FragmentValue.Type.Register.ordinal();

    /**
     * Title returned by getActivityTitle; it stays empty until setTitle runs.
     */
    private String mActivityTitle = "";

    /** エラー情報 */
    private Intent mErrorInfo = null;
    
    /**
     * Sets RESULT_CANCELED before finishing, so the caller's onActivityResult sees a cancel, the
     * same as a back press.
     */
    @Override
    protected View.OnClickListener getCancelClickListener() {
    	return new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			setResult(RESULT_CANCELED);
    			finish();
    		}
    	};
    }
    
    @Override
    protected String getActivityTitle() {
        return mActivityTitle;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // With no extra, the login screen is shown.
        int fragmentType = intent.getIntExtra(FRAGMENT_TYPE, FRAGMENT_TYPE_LOGIN);

        Uri uri = intent.getData();
        // When the Activity is reopened through the redirect URL, the register screen is forced,
        // until setFragment has written a type back into the Intent.
        // Only the scheme and host are compared; the path and query are ignored. A data URI with
        // no scheme or host would throw a NullPointerException here.
        final Uri redirectBaseUri = Uri.parse(DOAAgent.getInstance().getRedirectUrl());
        if (uri != null && !intent.hasExtra(FRAGMENT_TYPE) && uri.getScheme().equals(redirectBaseUri.getScheme()) && uri.getHost().equals(redirectBaseUri.getHost())) {
            fragmentType = FRAGMENT_TYPE_REGISTER;
        }


        FragmentValue.Type type = FragmentValue.Type.Login;
        if (fragmentType == FRAGMENT_TYPE_REGISTER) { type = FragmentValue.Type.Register; }
        // This runs on every resume; the tag check in setFragment(Fragment, String) stops a screen
        // that is already shown from being added again.
        setFragment(type);
    }

    /**
     * ランチャーActivityを起動して、このActivityを終了します。
     */
    private void callbackToLauncherActivity() {
        // マニフェストからランチャーActivityを探す
        Context context = getApplicationContext();
        // This Intent only serves as a MAIN/LAUNCHER filter for finding launcher activities
        // declared in the manifest.
        Intent modelIntent = new Intent(Intent.ACTION_MAIN, null);
        modelIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> classes = Util.getSpecifiedActivityInManifest(context, modelIntent);
        if (classes.size() > 0) {
            // Only the first match is started; if the manifest has none, nothing is launched.
            String className = classes.get(0);
            try {
                // Unchecked cast; if the class cannot be loaded, the stack trace is printed and no
                // activity is started.
                Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(className);
                Intent declaredIntent = new Intent(context, activity);
                declaredIntent.setAction(Intent.ACTION_MAIN);
                declaredIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                declaredIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(declaredIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Finishes in every case, even when no launcher activity was started.
        finish();
    }


    @Override
    public void onAlreadyMember(String reason) {
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        // The reason is appended straight after the resource string with no separator.
        // getIdentifier returns 0 for a missing resource name, and getString then throws
        // Resources.NotFoundException.
        String text = resources.getString(getResources().getIdentifier("dmm_olgid_sdk_toast_already_registered", "string", getPackageName())) + reason;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceivedAuthorizedFormSuccess() {
        String text = getString(getResources().getIdentifier("dmm_olgid_sdk_toast_success_registered", "string", getPackageName()));
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        callbackToLauncherActivity();
    }

    @Override
    public void onReceivedAuthorizedFormError(String description) {
        String message = null;
        // A null description falls back to the generic network error message.
        if (description == null) {
            message = getString(getResources().getIdentifier("error_network_message", "string", getPackageName()));
        } else {
            message = description;
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        // After a form error, the user is sent back to the login screen.
        setFragment(FragmentValue.Type.Login);
    }

    /**
     * WebView client errors are ignored here; no result is set and the screen stays as it is.
     */
    @Override
    public void onReceivedWebViewClientError(String errorCode, String description, String url) {
    }

    @Override
    public void onLoginScreen() {
        setFragment(FragmentValue.Type.Login);
    }
    
    @Override
    public void onEvent(String resultCode, Intent intent) {
        // If an error was recorded, its extras are copied into the result Intent, and an Intent is
        // created when the fragment passed null.
        if (mErrorInfo != null && intent == null) {
            intent = new Intent();
            intent.putExtras(mErrorInfo.getExtras());
        } else if (mErrorInfo != null) {
            intent.putExtras(mErrorInfo.getExtras());
        }
        // There are three outcomes. "OK" returns RESULT_OK. RESPONSE_REQUIRED_REGISTER_MEMBER
        // switches to registration and stays open. Any other code returns
        // RESULT_CODE_LOGIN_REGISTER_NG, logs out of DOA and finishes.
        if ("OK".equals(resultCode)) {
            setResult(RESULT_OK, intent);
            finish();
        } else if ("RESPONSE_REQUIRED_REGISTER_MEMBER".equals(resultCode)) {
            setFragment(FragmentValue.Type.Register);
            // The stored error is cleared, so it does not leak into a later result from the
            // registration screen.
            mErrorInfo = null;
        } else {
            setResult(DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, intent);
            DOAAgent.getInstance().logout();
            finish();
        }
    }
    
    @Override
    public void onReceivedError(String errorCode, String errorMessage, String errorURL) {
        // A new error replaces the previous one; only the latest is kept until onEvent uses it.
        mErrorInfo = new Intent();
        mErrorInfo.putExtra("error_code", errorCode);
        mErrorInfo.putExtra("error_message", errorMessage);
        mErrorInfo.putExtra("failing_url", errorURL);
    }
    
    /**
     * 一般向けかどうかを設定した登録用の追加情報を生成します。
     * @return 登録用の追加情報
     */
    private DMMRegisterExtraEntity createRegisterExtraEntity() {
        DMMRegisterExtraEntity entity = new DMMRegisterExtraEntity();
        // The general flag is the inverse of isAdult. getInstance throws
        // DmmOlgIdUninitializedException if the SDK was not initialized.
        entity.setGeneral(!DmmOlgId.getInstance().isAdult());
        return entity;
    }
    
    private void setFragment(FragmentValue.Type type) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Both fragments get the same bundle, which carries the register extra entity.
        bundle.putSerializable("DMMRegisterExtraEntity", createRegisterExtraEntity());
        
        String tag = null;
        int fragmentType = FRAGMENT_TYPE_LOGIN;
        if (type == FragmentValue.Type.Login) {
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setParentActivity(DmmOlgIdAuthFragmentActivity.this);
            loginFragment.setArguments(bundle);
            fragment = loginFragment;
            tag = FragmentValue.Tag.LOGIN;
        } else if (type == FragmentValue.Type.Register) {
            RegisterFragment registerFragment = new RegisterFragment();
            registerFragment.setParentActivity(DmmOlgIdAuthFragmentActivity.this);
            registerFragment.setArguments(bundle);
            fragment = registerFragment;
            tag = FragmentValue.Tag.REGISTER;
            fragmentType = FRAGMENT_TYPE_REGISTER;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Writing the type back makes the next onResume reuse it. Because the extra is now
            // present, the redirect URI check no longer forces the register screen.
            intent.putExtra(FRAGMENT_TYPE, fragmentType);
        }

        setFragment(fragment, tag);
        setTitle(type);
    }
    
    private void setFragment(Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            // If a fragment with this tag is already registered, nothing changes. For example,
            // resuming while on login keeps the existing LoginFragment and its state.
            Fragment registed = manager.findFragmentByTag(tag);
            if (registed == null) {
                // FragmentTransaction: 追加, 削除, 置換などのメソッドを呼出してから実際に反映させるためにcommit()を呼ぶ
                FragmentTransaction transaction = manager.beginTransaction();

                // すでに登録されているFragmentを削除する
                List<Fragment> fragments = manager.getFragments();
                if (fragments != null) {
                    // Every fragment the manager holds is removed before adding, so only one
                    // screen is attached at a time.
                    for (Fragment oldFragment : fragments) {
                        transaction.remove(oldFragment);
                    }
                }

                // The container view id is resolved by name at runtime, so the layout must define
                // dmm_olgid_sdk_fragment_base.
                transaction.add(getResources().getIdentifier("dmm_olgid_sdk_fragment_base", "id", getPackageName()), fragment, tag);
                transaction.show(fragment);
                // commit schedules the transaction; it is not applied synchronously.
                transaction.commit();
            }
        }
    }
    
    private void setTitle(FragmentValue.Type type) {

        // Defaults to the login title, and the next line overrides it only for Register.
        int resID = getResources().getIdentifier("dmm_olgid_sdk_login_title", "string", getPackageName());
        if (type == FragmentValue.Type.Register) { resID = getResources().getIdentifier("dmm_olgid_sdk_register_title", "string", getPackageName()); }
        mActivityTitle = getString(resID);
        // Asks the base activity to refresh its title after mActivityTitle changes.
        resetActivityTitle();
    }
    
    @Override
    public void onBackPressed() {
        // The result is set before super, so it is in place when the default back handling
        // finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }



    /**
     * Groups the two screen types with their fragment tags.
     */
    private static class FragmentValue {

        public enum Type {
            Login, Register;
        }

        public static class Tag {
            /**
             * Tags are the class name plus "#Login" or "#Register", so findFragmentByTag tells the
             * two screens apart.
             */
            public static final String LOGIN = DmmOlgIdAuthFragmentActivity.class.getName() + "#" + FragmentValue.Type.Login.name();
            public static final String REGISTER = DmmOlgIdAuthFragmentActivity.class.getName() + "#" + FragmentValue.Type.Register.name();

            private Tag() {}

        }
    }
}

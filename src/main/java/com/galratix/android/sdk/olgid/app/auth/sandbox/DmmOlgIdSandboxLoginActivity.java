/*
 * Hosts the sandbox login screen and reports its outcome to the caller as an activity result. On
 * each resume it adds a DmmOlgIdSandboxLoginFragment to the base layout's container, but only if
 * no fragment is attached yet. The cancel listener and title are overrides handed to
 * DmmOlgIdBaseFragmentActivity; the fragment sets RESULT_OK itself on a successful login.
 */
package com.galratix.android.sdk.olgid.app.auth.sandbox;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.sdk.olgid.app.auth.sandbox.fragment.DmmOlgIdSandboxLoginFragment;

/**
 * サンドボックスユーザーログインActivity.
 */
public class DmmOlgIdSandboxLoginActivity extends DmmOlgIdBaseFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs every time the activity returns to the foreground, so the empty check
        // stops a second login fragment from being stacked on the first; getFragments is also
        // checked for null, not just for size zero.
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && (manager.getFragments() == null || manager.getFragments().size() == 0)) {
            DmmOlgIdSandboxLoginFragment fragment = new DmmOlgIdSandboxLoginFragment();
            fragment.setArguments(null);
            FragmentTransaction transaction = manager.beginTransaction();
            // The container id is looked up by resource name at runtime, so the layout used by the
            // base activity must define an id named dmm_olgid_sdk_fragment_base.
            transaction.add(getResources().getIdentifier("dmm_olgid_sdk_fragment_base", "id", getPackageName()),
                    fragment);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    /**
     * @see DmmOlgIdBaseFragmentActivity#getCancelClickListener()
     */
    @Override
    protected View.OnClickListener getCancelClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, using the tapped view's window token, so it does
                // not stay on screen after the activity finishes with RESULT_CANCELED.
                InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    /**
     * @see DmmOlgIdBaseFragmentActivity#getActivityTitle()
     */
    @Override
    protected String getActivityTitle() {
        return getString(getResources().getIdentifier("dmm_olgid_sdk_sandbox_login_activity_title", "string",
                getPackageName()));
    }

}

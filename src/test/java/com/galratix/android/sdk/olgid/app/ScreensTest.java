/*
 * Opens the SDK's sign-in and register screens straight from their intents and checks the texts of
 * titles, buttons and fields, the address the register page loads, and that cancelling ends a
 * screen with RESULT_CANCELED.
 */
package com.galratix.android.sdk.olgid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galratix.SdkTestBase;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.register.fragment.RegisterFragment;
import com.galratix.doa.register.parts.DMMRegisterConfig;
import com.galratix.stubs.UnityHost;

import org.junit.Test;

/**
 * The SDK's screens open with their titles, fields and buttons, and show the stand-in's pages.
 */
public class ScreensTest extends SdkTestBase {

    /**
     * Finds the view by its resource name on the given activity and returns its text.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) UnityHost.view(activity, id)).getText().toString();
    }

    @Test
    public void signInAndRegisterScreens() {
        // Only the setup done by building the plugin is needed here; the register address checked
        // below carries the client ID it was given.
        production();
        Intent login = new Intent(game, DmmOlgIdAuthFragmentActivity.class);
        Activity screen = UnityHost.start(login);
        assertEquals("ログイン", text(screen, "dmm_olgid_sdk_fragment_activity_title"));
        assertEquals("キャンセル", text(screen, "dmm_olgid_sdk_fragment_activity_cancel"));
        UnityHost.awaitScreen(screen);

        // Without this extra the auth activity shows its sign-in title; FRAGMENT_TYPE_REGISTER
        // makes it show the register one.
        Intent register = new Intent(game, DmmOlgIdAuthFragmentActivity.class)
                .putExtra(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER);
        Activity registerScreen = UnityHost.start(register);
        assertEquals("会員登録", text(registerScreen, "dmm_olgid_sdk_fragment_activity_title"));
        UnityHost.awaitScreen(registerScreen);
        // The register fragment is found by the tag made of the activity's class name plus
        // "#Register", and the address its WebView last loaded ends in the production client ID.
        assertEquals("https://www.dmm.com/my/-/register/addition/?client_id=goddess-client",
                shadowOf(((RegisterFragment) ((FragmentActivity) registerScreen).getSupportFragmentManager()
                        .findFragmentByTag(DmmOlgIdAuthFragmentActivity.class.getName() + "#Register"))
                        .getWebView()).getLastLoadedUrl());
        // The register config from getIntance(true) gives the bare register address, with no
        // client query.
        assertEquals("https://www.dmm.com/my/-/register/", DMMRegisterConfig.getIntance(true).getRegisterUrl());

        Activity full = UnityHost.start(new Intent(game, DOALoginActivity.class));
        assertEquals("ログイン", text(full, "login_title"));
        assertEquals("キャンセル", text(full, "cancel"));
        // The cancel button ends DOALoginActivity with RESULT_CANCELED.
        UnityHost.view(full, "cancel").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(full).getResultCode());
    }

    @Test
    public void sandboxSignInScreen() {
        sandbox();
        // With the sandbox plugin built, login on the game starts the sandbox sign-in screen,
        // which startForResult picks up so its result can be read.
        DmmOlgId.getInstance().login(game);
        UnityHost.Screen screen = UnityHost.startForResult(game);
        assertEquals("サンドボックスログイン", text(screen.activity, "dmm_olgid_sdk_fragment_activity_title"));
        assertEquals("ログイン", text(screen.activity, "dmm_olgid_sdk_sandbox_login_button"));
        assertEquals("ログインIDとパスワードを保存する",
                text(screen.activity, "dmm_olgid_sdk_sandbox_login_checkbox_save_id"));
        assertNotNull(UnityHost.view(screen.activity, "dmm_olgid_sdk_sandbox_login_password"));
        // Cancelling from the sandbox screen also leaves RESULT_CANCELED.
        screen.cancel();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.activity).getResultCode());
    }
}

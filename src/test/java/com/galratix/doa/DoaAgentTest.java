/*
 * Exercises DOAAgent's access token refresh and its login web screens after a user has signed in
 * through the plugin. updateAccessToken reports to a Listener, refreshes only when the access
 * token expires within the hour, and on a refused refresh signs out and opens the login again,
 * full screen or as a dialog on the parent. Further tests cover the login page's redirect handling
 * and register link, the auth screen across rotation and resume, and reading the agent from the
 * setting XML.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.galratix.SdkTestBase;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.register.fragment.RegisterFragment;
import com.galratix.stubs.UnityHost;
import com.galratix.unity.olgid.AndroidPlugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class DoaAgentTest extends SdkTestBase {

    private static final int KIND_SUCCEEDED = 1;
    /**
     * Tags the auth activity gives its login and register fragments, its class name plus a suffix,
     * used to see which one is showing.
     */
    private static final String TAG_LOGIN = DmmOlgIdAuthFragmentActivity.class.getName() + "#Login";
    private static final String TAG_REGISTER = DmmOlgIdAuthFragmentActivity.class.getName() + "#Register";

    /** Records what updateAccessToken reports, and the access token at the moment of a failure. */
    private static final class Listener implements UpdateTokenSuccessListener {
        /**
         * Each field stays null until its callback runs; the tests poll these fields to know the
         * refresh has answered.
         */
        ApiResult succeeded;
        ApiResult failed;
        String tokenWhenFailed;

        @Override
        public void onSuccess(ApiResult info) {
            succeeded = info;
        }

        @Override
        public void onFailed(ApiResult info) {
            failed = info;
            // Read inside the callback, so it holds the token as it stood when the failure was
            // reported.
            tokenWhenFailed = DOAAgent.getInstance().getAccessToken();
        }
    }

    /** A screen of the game that implements LoginEventListener, to host the re-login. */
    private FragmentActivity parent() {
        return (FragmentActivity) UnityHost.start(new Intent(game, DmmOlgIdAuthFragmentActivity.class));
    }

    /**
     * Field names and values that submitPage fills in on the login page.
     */
    private static Map<String, String> credentials(String loginId, String password) {
        Map<String, String> typed = new HashMap<String, String>();
        typed.put("login_id", loginId);
        typed.put("password", password);
        return typed;
    }

    @Test
    public void failedRefreshSignsOutAndOpensTheLogin() throws IOException {
        // carol's refresh token is born expired, and her access token is inside the one-hour window
        assertEquals(KIND_SUCCEEDED, kind(login(production(), "carol@example.com", "carol-pass")));
        DOAAgent agent = DOAAgent.getInstance();
        FragmentActivity parent = parent();

        // full screen: DOALoginActivity for request code 357, which signs in again through the page
        Listener fullScreen = new Listener();
        // The last argument true asks for the full-screen re-login instead of the dialog.
        agent.updateAccessToken(parent, fullScreen, null, true);
        UnityHost.idleUntil(() -> fullScreen.failed != null);
        assertEquals("E210012", fullScreen.failed.getError().getErrorCode());
        // By the time onFailed runs the access token is already the empty string, so the sign-out
        // comes before the report.
        assertEquals("", fullScreen.tokenWhenFailed);
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(357, next.requestCode);
        assertEquals(DOALoginActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity login = UnityHost.start(next.intent);
        // submitPage returns the redirect the page reached; its being non-null shows the sign-in
        // went through.
        assertNotNull(UnityHost.submitPage(login, credentials("carol@example.com", "carol-pass")));
        UnityHost.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The new sign-in restores both an access token and carol's unique ID.
        assertFalse(agent.getAccessToken().isEmpty());
        assertEquals("u-carol", agent.getUniqueId());

        // dialog: the new refresh token is expired again, so LoginDialogFragment opens on the parent
        Listener dialog = new Listener();
        // With false, the refusal empties the refresh token as well, and the dialog comes under
        // the empty tag on the parent.
        agent.updateAccessToken(parent, dialog, null, false);
        UnityHost.idleUntil(() -> dialog.failed != null);
        assertEquals("E210012", dialog.failed.getError().getErrorCode());
        assertEquals("", dialog.tokenWhenFailed);
        assertEquals("", agent.getRefreshToken());
        FragmentManager fragments = parent.getSupportFragmentManager();
        // The dialog fragment may be added after the callback, so the test idles until the tag ""
        // is found.
        UnityHost.idleUntil(() -> fragments.findFragmentByTag("") != null);
        assertTrue(fragments.findFragmentByTag("") instanceof LoginDialogFragment);
        assertTrue(UnityHost.dialogShowing());
    }

    @Test
    public void refreshOnlyInsideTheLastHour() {
        AndroidPlugin plugin = production();
        FragmentActivity parent = parent();

        // frank: 1800 s left, so the refresh token is sent and a new access token saved
        assertEquals(KIND_SUCCEEDED, kind(login(plugin, "frank@example.com", "frank-pass")));
        DOAAgent agent = DOAAgent.getInstance();
        String before = agent.getAccessToken();
        Listener frank = new Listener();
        agent.updateAccessToken(parent, frank, null, false);
        UnityHost.idleUntil(() -> frank.succeeded != null || frank.failed != null);
        assertNull(frank.failed);
        // A refresh that goes through reports result code "0" and saves a token different from the
        // one before.
        assertEquals("0", frank.succeeded.getResultCode());
        assertNotEquals(before, agent.getAccessToken());
        assertFalse(agent.getAccessToken().isEmpty());

        // alice: 7200 s left, so no request: success at once, token unchanged
        plugin.logout("out");
        assertEquals(KIND_SUCCEEDED, kind(login(plugin, "alice@example.com", "alice-pass")));
        String alices = agent.getAccessToken();
        Listener alice = new Listener();
        agent.updateAccessToken(parent, alice, null, false);
        // Checked before any idling, so for alice the success was reported inside the call itself.
        assertNotNull("answered without a request", alice.succeeded);
        assertEquals("0", alice.succeeded.getResultCode());
        assertEquals(alices, agent.getAccessToken());
    }

    @Test
    public void refreshWithoutTokensIsRefused() {
        AndroidPlugin plugin = production();
        DOAAgent agent = DOAAgent.getInstance();
        FragmentActivity parent = parent();

        // first run: no expiration has been saved yet
        Listener first = new Listener();
        // The three-argument form; with no saved expiration the refusal is E210011 rather than the
        // E210012 seen above.
        agent.updateAccessToken(parent, first, null);
        UnityHost.idleUntil(() -> first.succeeded != null || first.failed != null);
        assertEquals("E210011", first.failed.getError().getErrorCode());

        // signed out while alice's access token had two hours left
        login(plugin, "alice@example.com", "alice-pass");
        // send waits for the logout's message to Unity, so the sign-out is done before the refresh
        // is asked for.
        send(() -> plugin.logout("out"));
        Listener out = new Listener();
        agent.updateAccessToken(parent, out, null);
        UnityHost.idleUntil(() -> out.succeeded != null || out.failed != null);
        assertNull(out.succeeded);
        // After signing out there is nothing left to refresh, so the call fails with the same code
        // as on a first run.
        assertEquals("E210011", out.failed.getError().getErrorCode());
    }

    @Test
    public void loginWebViewClientSkipsARepeatedCodeAndFollowsTheRegisterLink() throws IOException {
        AndroidPlugin plugin = production();
        // Signs alice in through the login page so that the redirect the page produced can be
        // replayed below.
        plugin.login("login");
        UnityHost.Screen screen = UnityHost.startForResult(UnityHost.startNext(game));
        UnityHost.awaitScreen(screen.activity);
        String redirect = UnityHost.submitPage(screen.activity, credentials("alice@example.com", "alice-pass"));
        UnityHost.idleUntil(screen.activity::isFinishing);
        String token = DOAAgent.getInstance().getAccessToken();

        // The same redirect again: a token request would show the progress at once, and since the
        // stand-in's codes are single-use it would fail with E210001, report NG and sign out.
        WebView webView = (WebView) UnityHost.view(screen.activity, "webview");
        LoginWebViewClient client = (LoginWebViewClient) shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, redirect);
        // No progress shown means the repeated code started no token request.
        assertFalse(client.getProgress().isShowing());
        // DOA requests run one after another, so this one's answer comes after any such request's
        assertEquals(KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
        // The screen's result and the token stay as they were after the first sign-in.
        assertEquals(token, DOAAgent.getInstance().getAccessToken());

        // The login page's register link switches the screen to the register fragment.
        FragmentActivity auth = parent();
        FragmentManager fragments = auth.getSupportFragmentManager();
        WebView loginView = (WebView) UnityHost.view(auth, "webview");
        // The client returns false for the register link and switches fragments afterwards, so the
        // test waits for the register tag.
        assertFalse(shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView,
                LoginWebViewClient.REGISTER_USER_URL_COM + "?client_id=goddess-client"));
        UnityHost.idleUntil(() -> fragments.findFragmentByTag(TAG_REGISTER) != null);
        assertTrue(fragments.findFragmentByTag(TAG_REGISTER) instanceof RegisterFragment);
        // The login fragment is replaced, not kept beside the register one, and the activity keeps
        // running.
        assertNull(fragments.findFragmentByTag(TAG_LOGIN));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void authScreenKeepsItsScreenAcrossRotationAndResume() {
        production();
        // Rotated: the retained register fragment builds its dialog for the new activity.
        Intent register = new Intent(game, DmmOlgIdAuthFragmentActivity.class).putExtra(
                DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER);
        // setup drives the register screen to resumed before its fragment is looked up.
        ActivityController<DmmOlgIdAuthFragmentActivity> screen =
                Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class, register).setup();
        UnityHost.awaitScreen(screen.get());
        RegisterFragment fragment = (RegisterFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(TAG_REGISTER);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment instance survives recreate, so it was retained.
        assertSame(fragment, screen.get().getSupportFragmentManager().findFragmentByTag(TAG_REGISTER));
        // Its progress bar's context wraps the new activity, so the view was rebuilt for it.
        assertSame(screen.get(), ((ContextWrapper) fragment.getProgressBar().getContext()).getBaseContext());

        // Reopened by the redirect with a code the stand-in refuses: the error turns to the login
        // screen, which stays when the screen is resumed.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT_URL + "?code=unknown"));
        ActivityController<DmmOlgIdAuthFragmentActivity> reopened =
                Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class, redirect).setup();
        FragmentManager fragments = reopened.get().getSupportFragmentManager();
        UnityHost.idleUntil(() -> fragments.findFragmentByTag(TAG_LOGIN) != null);
        // Pausing and resuming must not bring the register fragment back over the login one.
        reopened.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag(TAG_LOGIN));
        assertNull(fragments.findFragmentByTag(TAG_REGISTER));
    }

    @Test
    public void agentStartsFromSettingXml() throws Exception {
        // getInstance with a context reads the setting XML; the values match those production()
        // passes.
        DOAAgent agent = DOAAgent.getInstance(game);
        assertEquals(REDIRECT_URL, agent.getRedirectUrl());
        assertEquals("goddess-client", agent.getClientId());
        assertEquals("goddess-client-secret", agent.getClientSecret());
        assertEquals("https://evo.dmmapis.com/connect/v1/", agent.getBasicUrl());
    }
}

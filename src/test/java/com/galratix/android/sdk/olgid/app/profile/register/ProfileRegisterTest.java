/*
 * Drives the profile registration screen through the user check it runs on opening. A signed-in
 * user with a published session opens it either through the plugin, so its result reaches Unity as
 * a message, or as an activity controller that a test can stop, restart and rotate. A refused user
 * gets an error dialog whose button ends the screen with RESULT_USER_CHECK_ERROR and the reason in
 * the extras, while an unregistered user gets the registration form.
 */
package com.galratix.android.sdk.olgid.app.profile.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galratix.SdkTestBase;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.profile.register.fragment.DmmOlgIdProfileRegisterFragment;
import com.galratix.stubs.UnityHost;
import com.galratix.unity.olgid.AndroidPlugin;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileRegisterTest extends SdkTestBase {

    /** ResultMessage.KIND_* as Unity receives them. */
    private static final int KIND_SUCCEEDED = 1;
    /**
     * Kind of the message Unity receives when the screen ends with an error.
     */
    private static final int KIND_ERROR = 3;
    /**
     * Result code the screen sets when the user check ends it, also when the check fails with an
     * HTTP status.
     */
    private static final int RESULT_USER_CHECK_ERROR = 570534;

    /** Signs the user in, publishes the session and opens the profile screen through the proxy. */
    private UnityHost.Screen openProfile(AndroidPlugin plugin, String user, String password) {
        // Each step must report success before the next one: signing in, then publishing the
        // session, then asking for the profile screen.
        assertEquals(KIND_SUCCEEDED, kind(login(plugin, user, password)));
        assertEquals(KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));
        plugin.registerProfile("profile");
        // startNext takes the activity the plugin started from the game; startForResult keeps it
        // so its result can later be handed back.
        UnityHost.Screen screen = UnityHost.startForResult(UnityHost.startNext(game));
        UnityHost.awaitScreen(screen.activity);
        return screen;
    }

    /**
     * Checks the dialog on screen, closes it and returns the result extras after the screen's
     * result reached Unity as an error.
     */
    private Intent closeDialog(UnityHost.Screen screen, String body) {
        assertTrue(UnityHost.dialogShowing());
        assertEquals(body, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        UnityHost.pressDialogButton();
        // Passes the screen's result back to its starter and waits for the message that reaches
        // Unity.
        JsonObject message = send(screen::deliverResult);
        assertEquals(KIND_ERROR, kind(message));
        assertEquals(RESULT_USER_CHECK_ERROR, shadowOf(screen.activity).getResultCode());
        return shadowOf(screen.activity).getResultIntent();
    }

    /** Signs the user in and builds the profile screen that the SDK starts from the game. */
    private ActivityController<DmmOlgIdProfileRegisterWebViewActivity> profileScreen(AndroidPlugin plugin,
            String user, String password) {
        assertEquals(KIND_SUCCEEDED, kind(login(plugin, user, password)));
        assertEquals(KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));
        // registerProfile returns true once it has started the screen; the controller below is
        // built from that exact intent, but no lifecycle step has run on it yet.
        assertTrue(DmmOlgId.getInstance().registerProfile(game));
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DmmOlgIdProfileRegisterWebViewActivity.class, intent);
    }

    /**
     * Opens the screen and leaves it before the user check answers (nothing idles the main looper in
     * between), then returns to it once the check has answered.
     */
    private static void answerWhileStopped(ActivityController<DmmOlgIdProfileRegisterWebViewActivity> screen) {
        // The whole chain to stopped runs in one go and the main looper is not idled in between,
        // so the user check is still waiting when the screen stops.
        screen.create().start().postCreate(null).resume().pause().stop();
        // The progress bar going GONE marks that the check has answered, while the screen is still
        // stopped.
        UnityHost.idleUntil(() -> screen.get().getProgressBar().getVisibility() == View.GONE);
        screen.restart().resume().visible();
        // Idling after the return runs the work the answer left behind, so the fragment or the
        // dialog can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(String name) {
        // Reads the string resource by name, so the expected dialog texts follow the app's
        // resources.
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    @Test
    public void userCheckErrorsCloseTheScreenThroughADialog() {
        AndroidPlugin plugin = production();

        // Each refused user's dialog reads as the check code, " : ", then the reason text, and
        // closing it puts the same code under user_check.
        Intent dave = closeDialog(openProfile(plugin, "dave@example.com", "dave-pass"),
                "2001 : " + string("dmm_olgid_sdk_black_status_user"));
        assertEquals(2001, dave.getIntExtra("user_check", -1));

        plugin.logout("out");
        Intent erin = closeDialog(openProfile(plugin, "erin@example.com", "erin-pass"),
                "2002 : " + string("dmm_olgid_sdk_withdrawed_user"));
        assertEquals(2002, erin.getIntExtra("user_check", -1));

        plugin.logout("out");
        Intent alice = closeDialog(openProfile(plugin, "alice@example.com", "alice-pass"),
                string("dmm_olgid_sdk_already_register_profile"));
        // For a user already registered the dialog has no code prefix, and the extras hold only
        // already_register with no user_check code.
        assertTrue(alice.hasExtra("already_register"));
        assertEquals(1, alice.getExtras().size());
    }

    @Test
    public void answersThatArriveWhileStoppedAreShownOnReturn() {
        AndroidPlugin plugin = production();
        ActivityController<DmmOlgIdProfileRegisterWebViewActivity> bob =
                profileScreen(plugin, "bob@example.com", "bob-pass");
        answerWhileStopped(bob);
        // bob passes the check, so on return the registration fragment is in place.
        assertTrue(bob.get().getSupportFragmentManager()
                .findFragmentByTag(DmmOlgIdProfileRegisterFragment.class.getName()) != null);

        plugin.logout("out");
        answerWhileStopped(profileScreen(plugin, "dave@example.com", "dave-pass"));
        // dave's refusal, answered while the screen was stopped, shows as a dialog once the screen
        // is back.
        assertTrue(UnityHost.dialogShowing());
        assertEquals("2001 : " + string("dmm_olgid_sdk_black_status_user"),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void errorDialogOutlivesLeavingAndRotation() {
        // setup takes the screen up to resumed, so the first check and its dialog happen before
        // the screen is left below.
        ActivityController<DmmOlgIdProfileRegisterWebViewActivity> dave =
                profileScreen(production(), "dave@example.com", "dave-pass").setup();
        UnityHost.awaitScreen(dave.get());

        // Back in the foreground: no second check, so no second dialog.
        dave.pause().stop().restart().resume();
        UnityHost.idleUntil(() -> dave.get().getProgressBar().getVisibility() == View.GONE);
        // Counts the dialog fragments on screen; exactly one shows the first dialog was kept and
        // not doubled.
        int dialogs = 0;
        for (Fragment fragment : dave.get().getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof DialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);

        // Rotated: the recreated dialog keeps its text, and closing it returns the error number.
        dave.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001 : " + string("dmm_olgid_sdk_black_status_user"),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        UnityHost.pressDialogButton();
        // Pressing the button finishes the screen, and the error number is carried under
        // user_check.
        UnityHost.idleUntil(dave.get()::isFinishing);
        assertEquals(RESULT_USER_CHECK_ERROR, shadowOf(dave.get()).getResultCode());
        assertEquals(2001, shadowOf(dave.get()).getResultIntent().getIntExtra("user_check", -1));
    }

    @Test
    public void supportLibraryActivityOpensTheScreens() {
        AndroidPlugin plugin = production();
        // A bare support FragmentActivity, not the game, is enough to host login and
        // registerProfile; each call starts its screen under its own request code.
        FragmentActivity parent = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(DmmOlgId.getInstance().login(parent));
        assertEquals(DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY,
                shadowOf(parent).getNextStartedActivityForResult().requestCode);

        assertEquals(KIND_SUCCEEDED, kind(login(plugin, "bob@example.com", "bob-pass")));
        assertEquals(KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));
        assertTrue(DmmOlgId.getInstance().registerProfile(parent));
        assertEquals(DmmOlgId.REQUEST_REGISTER_PROFILE_ACTIVITY,
                shadowOf(parent).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unregisteredUserFillsInTheProfile() throws IOException {
        AndroidPlugin plugin = production();
        UnityHost.Screen screen = openProfile(plugin, "bob@example.com", "bob-pass");
        // An unregistered user passes the check and gets the registration fragment instead of a
        // dialog.
        assertTrue(((FragmentActivity) screen.activity).getSupportFragmentManager()
                .findFragmentByTag(DmmOlgIdProfileRegisterFragment.class.getName()) != null);

        // Submits the page with a nickname; the screen then ends with RESULT_OK, Unity gets a
        // success, and getOlgId afterwards answers with the user's ID.
        UnityHost.submitPage(screen.activity, Collections.singletonMap("nickname", "bobby"));
        assertEquals(KIND_SUCCEEDED, kind(send(screen::deliverResult)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());

        JsonObject olgId = send(() -> plugin.getOlgId("olgid", null));
        assertEquals(KIND_SUCCEEDED, kind(olgId));
        assertEquals("10000002", text(olgId, "olgId"));
    }

    @Test
    public void unknownApplicationIsAUserCheckError() {
        // Same as production except the application ID, which the check cannot find, giving code
        // 1000 under user_check.
        AndroidPlugin plugin = new AndroidPlugin("Receiver", "100009", "ck-goddess", "cs-goddess-secret",
                "goddess-client", "goddess-client-secret", REDIRECT_URL, CALLBACK_URL, "production", "general");
        Intent result = closeDialog(openProfile(plugin, "alice@example.com", "alice-pass"),
                "1000 : " + string("dmm_olgid_sdk_cannot_get_application_info"));
        assertEquals(1000, result.getIntExtra("user_check", -1));
    }

    @Test
    public void rejectedSignatureIsAnHttpStatusError() {
        // Only the consumer secret differs, so the signed request is answered with HTTP 401, which
        // lands under http_status rather than user_check, yet with the same result code.
        AndroidPlugin plugin = new AndroidPlugin("Receiver", "100001", "ck-goddess", "wrong-secret",
                "goddess-client", "goddess-client-secret", REDIRECT_URL, CALLBACK_URL, "production", "general");
        Intent result = closeDialog(openProfile(plugin, "alice@example.com", "alice-pass"),
                "401 : " + string("dmm_olgid_sdk_network_status_error"));
        assertEquals(401, result.getIntExtra("http_status", -1));
    }
}

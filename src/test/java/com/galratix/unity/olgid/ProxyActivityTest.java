/*
 * Tests OlgIdProxyActivity under Robolectric by handing it chosen results directly. The answer
 * helper starts a login, takes the proxy launched from the game activity, finds the SDK screen
 * that proxy started for a result, and replies with a chosen result code and extras. The tests
 * check how codes and extras become result kinds, error codes and multi-line error messages, each
 * ending with a line that names the callback and method. They also check that a proxy answers
 * once: destroying proxies that have already answered must not add to UnityPlayer.messages. A
 * proxy destroyed without a result reports the plugin's login state.
 */
package com.galratix.unity.olgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galratix.SdkTestBase;
import com.galratix.stubs.UnityHost;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ProxyActivityTest extends SdkTestBase {

    /**
     * This is the last line of every error message that onActivityResult gives for a login, so
     * expected messages are built as detail lines followed by this.
     */
    private static final String WHEN = "when: onActivityResult, method: " + OlgIdProxyActivity.METHOD_LOGIN;

    private AndroidPlugin plugin;

    @Before
    public void createPlugin() {
        plugin = production();
    }

    /** Opens a login through the proxy and hands the proxy the SDK screen's result. */
    private JsonObject answer(int resultCode, Intent data) {
        plugin.login("login");
        Activity proxy = UnityHost.startNext(game);
        // The result must be delivered for this exact intent, the SDK screen the proxy started for
        // a result, for the proxy to answer.
        Intent request = shadowOf(proxy).getNextStartedActivityForResult().intent;
        return send(() -> shadowOf(proxy).receiveResult(request, resultCode, data));
    }

    @Test
    public void resultCodesBecomeResultKinds() {
        // RESULT_OK succeeds even when an error_message extra is present; that extra is ignored
        // and errorMessage stays null.
        JsonObject ok = answer(Activity.RESULT_OK, new Intent().putExtra("error_message", "detail"));
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(ok));
        assertEquals("login", text(ok, "subjectId"));
        assertNull(text(ok, "errorMessage"));

        // RESULT_CANCELED with no data is a plain cancel, whose message is only WHEN.
        JsonObject cancelled = answer(Activity.RESULT_CANCELED, null);
        assertEquals(ResultMessage.KIND_CANCELLED, kind(cancelled));
        assertEquals(WHEN, text(cancelled, "errorMessage"));

        // RESULT_CANCELED carrying an error_code becomes an error rather than a cancel.
        JsonObject failed = answer(Activity.RESULT_CANCELED, new Intent().putExtra("error_code", "E800000"));
        assertEquals(ResultMessage.KIND_ERROR, kind(failed));
        assertEquals("E800000", text(failed, "errorCode"));

        // An unknown code such as 42 is an error whose first line names the code: "invalid result
        // code, is 42".
        JsonObject unknown = answer(42, null);
        assertEquals(ResultMessage.KIND_ERROR, kind(unknown));
        assertEquals("invalid result code, is 42\n" + WHEN, text(unknown, "errorMessage"));

        // Each proxy has answered and finished; destroying them sends nothing more.
        int sent = UnityPlayer.messages.size();
        UnityHost.destroyFinished();
        assertEquals(sent, UnityPlayer.messages.size());
    }

    @Test
    public void extrasBecomeErrorLines() {
        // Extras turn into lines in this order: error_message, then the Failing URL line, then
        // WHEN. error_code goes only to errorCode.
        JsonObject web = answer(238499, new Intent().putExtra("error_code", "E800000")
                .putExtra("error_message", "通信エラー").putExtra("failing_url", "https://evo.dmmapis.com/x"));
        assertEquals(ResultMessage.KIND_ERROR, kind(web));
        assertEquals("E800000", text(web, "errorCode"));
        assertEquals("通信エラー\nFailing URL : https://evo.dmmapis.com/x\n" + WHEN, text(web, "errorMessage"));

        // Lines come out as http_status, already_register, user_check and then unknown, which is
        // not the order the extras were put. A key with value 0 still adds its line, and without
        // error_code, errorCode stays null.
        JsonObject profile = answer(570534, new Intent().putExtra("user_check", 2001).putExtra("http_status", 401)
                .putExtra("already_register", 0).putExtra("unknown", 0));
        assertEquals(ResultMessage.KIND_ERROR, kind(profile));
        assertNull(text(profile, "errorCode"));
        assertEquals("HTTPステータスエラー ステータスコード : 401\nプロフィール登録済みエラー\nUserCheck エラー : 2001\n"
                + "unknown error\n" + WHEN, text(profile, "errorMessage"));
    }

    @Test
    public void refusedScreenIsAnsweredOnce() {
        // Not signed in: the SDK refuses to open the profile screen.
        plugin.registerProfile("profile");
        // startNext runs inside send because the refusal is reported while the proxy starts,
        // before any screen result exists.
        JsonObject refused = send(() -> UnityHost.startNext(game));
        assertEquals(ResultMessage.KIND_ERROR, kind(refused));
        int sent = UnityPlayer.messages.size();
        UnityHost.destroyFinished();
        assertEquals(sent, UnityPlayer.messages.size());
    }

    @Test
    public void closedWithoutAResultReportsTheLoginState() throws IOException {
        plugin.login("gone");
        // Finishing the proxy with no result, then destroying it, yields a cancel from onDestroy
        // that still carries the subject id.
        UnityHost.startNext(game).finish();
        JsonObject cancelled = send(UnityHost::destroyFinished);
        assertEquals(ResultMessage.KIND_CANCELLED, kind(cancelled));
        assertEquals("gone", text(cancelled, "subjectId"));
        assertEquals("when: onDestroy, method: " + OlgIdProxyActivity.METHOD_LOGIN, text(cancelled, "errorMessage"));

        // The user signs in, but the proxy is destroyed before the screen's result reaches it.
        plugin.login("signed-in");
        Activity proxy = UnityHost.startNext(game);
        UnityHost.Screen screen = UnityHost.startForResult(proxy);
        UnityHost.awaitScreen(screen.activity);
        Map<String, String> typed = new HashMap<String, String>();
        typed.put("login_id", "alice@example.com");
        typed.put("password", "alice-pass");
        UnityHost.submitPage(screen.activity, typed);
        // Waiting until the screen is finishing lets the sign-in complete before the proxy is
        // finished without ever receiving the screen's result.
        UnityHost.idleUntil(screen.activity::isFinishing);
        proxy.finish();
        // onDestroy reports success here because the plugin is already signed in, and there is no
        // error message.
        JsonObject succeeded = send(UnityHost::destroyFinished);
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(succeeded));
        assertEquals("signed-in", text(succeeded, "subjectId"));
        assertNull(text(succeeded, "errorMessage"));
    }
}

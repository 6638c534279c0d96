/*
 * Drives AndroidPlugin the way a game would, with every test starting from production() and
 * signing in through the base class's login helper. Each call runs inside send, which yields the
 * call's result as a JsonObject, and kind and text read fields from it. Tests also read the
 * plugin's status getters and the token stored in DOAAgent.getInstance(), so each test both drives
 * and inspects that shared state. Accounts are chosen for the outcome they lead to: a registered
 * profile, an unregistered profile, a token near expiry and an expired refresh token. Steps within
 * a test depend on order, because later calls need the sign-in or internal session made earlier.
 */
package com.galratix.unity.olgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratix.SdkTestBase;
import com.galratix.doa.DOAAgent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * AndroidPlugin's calls in production mode, through the SDK, DOAAgent and the sign-in stand-in.
 */
public class ProductionPluginTest extends SdkTestBase {

    @Test
    public void loginAndLogout() {
        AndroidPlugin plugin = production();
        // パスワード誤りではサインインページが再表示され、ユーザーはキャンセルする
        assertEquals(ResultMessage.KIND_CANCELLED, kind(login(plugin, "alice@example.com", "wrong")));
        assertFalse(plugin.isLoggedIn());

        // The correct password succeeds, and getExploitId then gives the id the account is stored
        // under.
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(login(plugin, "alice@example.com", "alice-pass")));
        assertTrue(plugin.isLoggedIn());
        assertEquals("u-alice", plugin.getExploitId());
        // A second login while signed in is refused, and the refusal carries TAG_ALREADY_LOGGED_IN
        // as an integer in internalErrorTag.
        assertEquals(ResultMessage.TAG_ALREADY_LOGGED_IN,
                send(() -> plugin.login("again")).get("internalErrorTag").getAsInt());

        // After logout the exploit id is null, not an empty string.
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.logout("out"))));
        assertFalse(plugin.isLoggedIn());
        assertNull(plugin.getExploitId());
    }

    @Test
    public void statusCalls() {
        AndroidPlugin plugin = production();
        // With no sign-in, the token counts as expired and not updatable, and there is no
        // expiration date.
        assertTrue(plugin.isAccessTokenExpired());
        assertFalse(plugin.isAccessTokenUpdatable());
        assertNull(plugin.getAccessTokenExpirationDate());

        login(plugin, "alice@example.com", "alice-pass");
        // A fresh token is valid but not yet updatable; updateAccessToken below shows that only a
        // token close to expiry becomes updatable.
        assertFalse(plugin.isAccessTokenExpired());
        assertFalse(plugin.isAccessTokenUpdatable());
        assertNotNull(plugin.getAccessTokenExpirationDate());
        // 7200秒の寿命は保存された有効期限(エポック秒)に表れる
        long left = Long.parseLong(DOAAgent.getInstance().getAccessTokenExpiration())
                - System.currentTimeMillis() / 1000;
        // The range allows for time spent between issue and check. For example, a token issued at
        // t is stored as t+7200; checked at t+3, left is 7197. Integer division of the millis only
        // truncates toward the stored second.
        assertTrue(left > 7000 && left <= 7200);
    }

    @Test
    public void publishInternalSessionThenGetOlgId() {
        AndroidPlugin plugin = production();
        login(plugin, "alice@example.com", "alice-pass");
        // getOlgId needs a published internal session; getOlgIdRefusals shows the refusal when
        // there is none.
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));

        JsonObject result = send(() -> plugin.getOlgId("olgid", "{\"item\":\"sword\"}"));
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(result));
        // The result carries both the OLG ID and the game callback's raw status and body, and the
        // body's olg_id matches olgId.
        assertEquals("10000001", text(result, "olgId"));
        assertEquals(200, result.get("callbackStatusCode").getAsInt());
        JsonObject body = JsonParser.parseString(text(result, "callbackResponseBody")).getAsJsonObject();
        assertEquals("10000001", body.get("olg_id").getAsString());

        // getOAuthConsumerAsJson returns a plain JSON string rather than a result message. After
        // getOlgId it holds the consumer key and a non-empty token.
        JsonObject consumer = JsonParser.parseString(plugin.getOAuthConsumerAsJson()).getAsJsonObject();
        assertEquals("ck-goddess", consumer.get("consumerKey").getAsString());
        assertTrue(consumer.get("token").getAsString().length() > 0);
    }

    @Test
    public void getOlgIdRefusals() {
        AndroidPlugin plugin = production();
        // Refusals are matched as substrings of errorMessage. The steps clear one precondition at
        // a time: sign in, then publish a session, then expire the token.
        assertTrue(text(send(() -> plugin.getOlgId("a", null)), "errorMessage").contains("RequireLogin"));

        login(plugin, "alice@example.com", "alice-pass");
        assertTrue(text(send(() -> plugin.getOlgId("b", null)), "errorMessage")
                .contains("NotPublishedIntSession"));

        send(() -> plugin.publishInternalSession("session"));
        // Stored expirations are epoch seconds, so 1 lies far in the past, and getOlgId reports
        // AccessTokenExpired even though the session is published.
        DOAAgent.getInstance().saveAccessTokenExpiration("1");
        assertTrue(text(send(() -> plugin.getOlgId("c", null)), "errorMessage").contains("AccessTokenExpired"));
    }

    @Test
    public void getOlgIdReportsAnUnregisteredProfile() {
        AndroidPlugin plugin = production();
        // This account signs in normally, but its profile is not registered. getOlgId therefore
        // ends as an error with the string code 2000 and the profile-not-registered tag.
        login(plugin, "bob@example.com", "bob-pass");
        send(() -> plugin.publishInternalSession("session"));
        JsonObject result = send(() -> plugin.getOlgId("olgid", null));
        assertEquals(ResultMessage.KIND_ERROR, kind(result));
        assertEquals("2000", text(result, "errorCode"));
        assertEquals(ResultMessage.TAG_PROFILE_NOT_REGISTERED, result.get("internalErrorTag").getAsInt());
    }

    @Test
    public void updateAccessToken() {
        AndroidPlugin plugin = production();
        login(plugin, "alice@example.com", "alice-pass");
        // Right after sign-in the token is far from expiry, so the update is declined with
        // NO_NEED_UPDATE as its errorCode.
        assertEquals("NO_NEED_UPDATE", text(send(() -> plugin.updateAccessToken("fresh")), "errorCode"));
        // The logout is needed before the next account signs in, since a login while signed in is
        // refused.
        plugin.logout("out");

        // 有効期限まで1時間を切ったトークンはリフレッシュトークンで更新される
        login(plugin, "frank@example.com", "frank-pass");
        assertTrue(plugin.isAccessTokenUpdatable());
        // Reading the stored token before and after the update shows that the update replaced the
        // token itself.
        String before = DOAAgent.getInstance().getAccessToken();
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.updateAccessToken("near"))));
        assertNotEquals(before, DOAAgent.getInstance().getAccessToken());
        plugin.logout("out");

        // 期限切れのリフレッシュトークンは E210012 で拒否され、タグが付く
        login(plugin, "carol@example.com", "carol-pass");
        JsonObject refused = send(() -> plugin.updateAccessToken("expired"));
        assertEquals(ResultMessage.KIND_ERROR, kind(refused));
        assertEquals("E210012", text(refused, "errorCode"));
        assertEquals(ResultMessage.TAG_REFRESH_TOKEN_EXPIRED, refused.get("internalErrorTag").getAsInt());
    }

    @Test
    public void expandAccessTokenExpirationDate() {
        AndroidPlugin plugin = production();
        // With no sign-in, extending is refused with REQUIRE_LOGIN as its errorCode.
        assertEquals("REQUIRE_LOGIN", text(send(() -> plugin.expandAccessTokenExpirationDate("out")), "errorCode"));

        login(plugin, "alice@example.com", "alice-pass");
        // The extension replaces the stored access token and leaves it unexpired.
        String before = DOAAgent.getInstance().getAccessToken();
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.expandAccessTokenExpirationDate("x"))));
        assertNotEquals(before, DOAAgent.getInstance().getAccessToken());
        assertFalse(plugin.isAccessTokenExpired());
    }

    @Test
    public void registerUser() {
        AndroidPlugin plugin = production();
        // 登録画面は登録後も残るため、ユーザーが閉じた時点でキャンセルとして通知される
        JsonObject result = send(() -> {
            // The call and play's input run inside one send, so the result the screen finally ends
            // with is the one that gets captured.
            plugin.registerUser("register");
            play("registerUser", "newcomer@example.com", "newcomer-pass");
        });
        assertEquals(ResultMessage.KIND_CANCELLED, kind(result));
        // The result is cancelled, yet the plugin is signed in as the new member.
        assertTrue(plugin.isLoggedIn());
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));
        // 新規会員はプロフィール未登録
        assertEquals("2000", text(send(() -> plugin.getOlgId("olgid", null)), "errorCode"));
    }
}

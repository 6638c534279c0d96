/*
 * Stand-in for the sign-in service, written for tests and the example (not part of the SDK).
 * Holds the apps and users of stubs/users.json and everything the stand-in has issued since
 * (codes, tokens, sessions), each with its expiry.
 */
package com.galratix.stubs;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * スタブのデータ: users.json のアプリとユーザー、発行済みのコード・トークン・セッション。
 */
final class SignInData {

    /** users.json のアプリ（サンドボックスのアプリには client_id がない） */
    static final class App {
        String appId, consumerKey, consumerSecret, clientId, clientSecret, redirectUri;
        boolean sandbox;
    }

    /** users.json のユーザー（登録ページで作られたユーザーも含む）。寿命は秒。 */
    static final class User {
        String loginId, password, userId, uniqueId, secureId, grade, status;
        volatile boolean profileRegistered;
        boolean sandbox;
        long accessLifetime, refreshLifetime;
    }

    /** 発行したもの（コード、トークン、セッション）と、その有効期限 */
    static final class Issued {
        final String value;
        final App app;
        final User user;
        final long expiresAt;
        /** 認可コード: redirect_uri、アクセストークン: 組のリフレッシュトークン、OLG ID のトークン: シークレット */
        volatile String extra;
        /** OLG ID のトークン: セキュリティトークン (st) */
        volatile String securityToken;

        Issued(String value, App app, User user, long lifetimeSeconds) {
            this.value = value;
            this.app = app;
            this.user = user;
            this.expiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000L;
        }

        /** 寿命 0 で発行したものは発行時点で期限切れ */
        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    /** users.json の形 */
    private static final class Content {
        List<App> apps = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Issued> codes = new ConcurrentHashMap<>();
    final Map<String, Issued> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Issued> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, Issued> sessions = new ConcurrentHashMap<>();
    final Map<String, Issued> olgTokens = new ConcurrentHashMap<>();
    private final Path mFile;
    private Content mContent;

    SignInData(Path file) throws IOException {
        mFile = file;
        reset();
    }

    /** users.json を読み直し、発行済みのものと登録されたユーザーをすべて忘れる。 */
    synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(mFile, StandardCharsets.UTF_8)) {
            mContent = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(reader, Content.class);
        }
        for (Map<String, Issued> map : List.of(codes, accessTokens, refreshTokens, sessions, olgTokens)) {
            map.clear();
        }
    }

    /** 推測できないランダムな値 */
    static String random(String prefix) {
        byte[] bytes = new byte[18];
        RANDOM.nextBytes(bytes);
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** 新しい値を発行して map に覚える。 */
    static Issued issue(Map<String, Issued> map, String prefix, App app, User user, long lifetimeSeconds) {
        Issued issued = new Issued(random(prefix), app, user, lifetimeSeconds);
        map.put(issued.value, issued);
        return issued;
    }

    synchronized App appByClientId(String clientId) {
        for (App app : mContent.apps) {
            if (app.clientId != null && app.clientId.equals(clientId)) {
                return app;
            }
        }
        return null;
    }

    synchronized App appById(String appId, boolean sandbox) {
        for (App app : mContent.apps) {
            if (app.appId.equals(appId) && app.sandbox == sandbox) {
                return app;
            }
        }
        return null;
    }

    /** login_id とパスワードが一致するユーザー（password が null なら unique_id で探す） */
    synchronized User user(String id, String password, boolean sandbox) {
        for (User user : mContent.users) {
            if (user.sandbox == sandbox && (password == null ? user.uniqueId.equals(id)
                    : user.loginId.equals(id) && user.password.equals(password))) {
                return user;
            }
        }
        return null;
    }

    /** 登録ページ: 新しいユーザーを作る。login_id が使用済みなら null。 */
    synchronized User register(String loginId, String password) {
        long maxId = 10000000L;
        for (User user : mContent.users) {
            if (user.loginId.equals(loginId)) {
                return null;
            }
            maxId = user.sandbox ? maxId : Math.max(maxId, Long.parseLong(user.userId));
        }
        User user = new User();
        user.loginId = loginId;
        user.password = password;
        user.userId = String.valueOf(maxId + 1);
        user.uniqueId = random("u-");
        user.secureId = random("s-");
        user.grade = "2";
        user.status = "active";
        user.accessLifetime = 7200;
        user.refreshLifetime = 2592000;
        mContent.users.add(user);
        return user;
    }
}

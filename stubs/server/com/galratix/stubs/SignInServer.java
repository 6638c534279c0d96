/*
 * Stand-in for the sign-in service, written for tests and the example (not part of the SDK).
 * One HTTPS server on 127.0.0.1:443 answers every host the SDK names (stubs/hosts maps them here):
 * the DOA connect API, the register pages, the OLG ID API with its sandbox login and profile page,
 * and the game server's validation callback.
 */
package com.galratix.stubs;

import com.galratix.stubs.SignInData.App;
import com.galratix.stubs.SignInData.Issued;
import com.galratix.stubs.SignInData.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.HmacSha1MessageSigner;

/**
 * サインインサービスのスタブ。{@link #start()} で起動し、{@link #reset()} で初期状態に戻す。<br>
 * 受け取った内容と、それまでに発行したもの（メモリ上）だけから応答を作る。
 */
public final class SignInServer {

    private static final List<String> DOA_HOSTS =
            Arrays.asList("evo.dmmapis.com", "stg.gateway.galratix.com", "dev.gateway.galratix.com");
    private static final List<String> REGISTER_HOSTS =
            Arrays.asList("www.dmm.com", "www.dmm.co.jp", "www.member-site.example", "www.member-site-jp.example");
    private static final List<String> OLG_HOSTS = Arrays.asList("olgid.galratix.com", "sbx-olgid.galratix.com");
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final long CODE_LIFETIME = 600;
    private static final long SESSION_LIFETIME = 86400;
    private static final long OLG_TOKEN_LIFETIME = 86400;

    private static HttpsServer sServer;
    private static ExecutorService sExecutor;
    private static SignInData sData;

    private SignInServer() {
    }

    /** 起動する（起動済みなら何もしない）。パスはプロジェクトのルート (user.dir) から。 */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            Path root = Paths.get(System.getProperty("user.dir"));
            sData = new SignInData(root.resolve("stubs/users.json"));
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(root.resolve("target/stub.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            sServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // The validity relay calls back into this server, so it needs more than one thread.
            sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "sign-in-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            sServer.setExecutor(sExecutor);
            sServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        route(new Call(exchange));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        exchange.sendResponseHeaders(500, -1);
                    } finally {
                        exchange.close();
                    }
                }
            });
            sServer.start();
        } catch (Exception e) {
            sServer = null;
            throw new IllegalStateException("The sign-in stand-in could not start", e);
        }
    }

    /** users.json を読み直し、発行済みのコード・トークン・セッション・登録をすべて忘れる。 */
    public static synchronized void reset() {
        try {
            if (sData != null) {
                sData.reset();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 停止する。 */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    private static void route(Call c) throws IOException {
        String[] p = c.path.split("/");
        if (DOA_HOSTS.contains(c.host) && p.length == 4 && c.path.startsWith("/connect/v1/")) {
            if (p[3].equals("authorize")) {
                authorize(c);
                return;
            } else if (p[3].equals("token") && c.post) {
                token(c);
                return;
            } else if (p[3].equals("issue_session_id") && c.post) {
                issueSessionId(c);
                return;
            }
        } else if (REGISTER_HOSTS.contains(c.host) && c.path.startsWith("/my/-/register/")) {
            register(c);
            return;
        } else if (REGISTER_HOSTS.contains(c.host) && c.path.equals("/my/-/login/")) {
            c.html(200, "<p>ログインページ（スタブ）</p>");
            return;
        } else if (OLG_HOSTS.contains(c.host) && p.length >= 5 && c.path.startsWith("/olgid/v1/")) {
            boolean sandbox = c.host.startsWith("sbx-");
            App app = sData.appById(p[3], sandbox);
            String rest = c.path.substring(("/olgid/v1/" + p[3] + "/").length());
            if (rest.equals("user/check") && c.post) {
                userCheck(c, app);
                return;
            } else if (rest.equals("validity") && c.post) {
                validity(c, app);
                return;
            } else if (rest.equals("sandbox/login") && c.post && sandbox && app != null) {
                sandboxLogin(c);
                return;
            } else if (rest.equals("profile/register") && app != null) {
                profileRegister(c);
                return;
            } else if (rest.equals("profile/register/done") && app != null) {
                c.html(200, "<p>プロフィールを登録しました。</p>");
                return;
            }
        } else if (c.host.equals("game.galratix.com") && c.path.equals("/olgid/callback") && c.post) {
            gameCallback(c);
            return;
        }
        c.send(404, TEXT, "Not Found");
    }

    // ---- DOA connect API ----

    private static void authorize(Call c) throws IOException {
        App app = sData.appByClientId(c.param("client_id"));
        if (app == null || !app.redirectUri.equals(c.param("redirect_uri"))) {
            c.html(400, "<p>client_id または redirect_uri が正しくありません。</p>");
            return;
        }
        User user = c.post ? sData.user(c.param("login_id"), c.param("password"), false) : null;
        if (user != null) {
            c.redirect(withNewCode(app, user));
            return;
        }
        c.html(200, (c.post ? "<p class=\"error\">ログインIDまたはパスワードが正しくありません。</p>" : "")
                + "<form method=\"POST\" action=\"https://" + c.host + "/connect/v1/authorize\">"
                + "<input type=\"text\" name=\"login_id\" value=\"" + esc(c.param("login_id")) + "\">"
                + "<input type=\"password\" name=\"password\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + esc(app.clientId) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(app.redirectUri) + "\">"
                + "<input type=\"submit\" value=\"ログイン\"></form>"
                + "<p><a href=\"https://www.member-site.example/my/-/register/?client_id=" + enc(app.clientId)
                + "\">新規会員登録</a></p>");
    }

    /** 新しい認可コード（10 分、1 回限り）を付けた redirect_uri */
    private static String withNewCode(App app, User user) {
        Issued code = SignInData.issue(sData.codes, "c-", app, user, CODE_LIFETIME);
        code.extra = app.redirectUri;
        return app.redirectUri + (app.redirectUri.contains("?") ? "&" : "?") + "code=" + enc(code.value);
    }

    private static void token(Call c) throws IOException {
        App app = basicClient(c.header("Authorization"));
        if (app == null) {
            c.json(401, error("E200001", "クライアント認証に失敗しました。"));
            return;
        }
        String grantType = c.param("grant_type");
        User user;
        String refreshToken;
        if (grantType.equals("authorization_code")) {
            Issued code = sData.codes.remove(c.param("code"));
            if (code == null || code.expired() || code.app != app || !code.extra.equals(c.param("redirect_uri"))) {
                c.json(400, error("E210001", "認可コードが無効です。"));
                return;
            }
            user = code.user;
            refreshToken = SignInData.issue(sData.refreshTokens, "r-", app, user, user.refreshLifetime).value;
        } else if (grantType.equals("refresh_token")) {
            Issued refresh = sData.refreshTokens.get(c.param("refresh_token"));
            if (refresh == null || refresh.app != app) {
                c.json(400, error("E210011", "リフレッシュトークンが無効です。"));
                return;
            } else if (refresh.expired()) {
                c.json(400, error("E210012", "リフレッシュトークンの有効期限が切れています。"));
                return;
            }
            user = refresh.user;
            refreshToken = refresh.value;
        } else if (grantType.equals("exchange_token")) {
            Issued old = sData.accessTokens.get(c.param("access_token"));
            if (old == null || old.app != app) {
                c.json(400, error("E210021", "アクセストークンが無効です。"));
                return;
            } else if (old.expired()) {
                c.json(400, error("E210022", "アクセストークンの有効期限が切れています。"));
                return;
            }
            sData.accessTokens.remove(old.value);
            user = old.user;
            refreshToken = old.extra;
        } else {
            c.json(400, error("E200002", "サポートされていない grant_type です。"));
            return;
        }
        Issued access = SignInData.issue(sData.accessTokens, "a-", app, user, user.accessLifetime);
        access.extra = refreshToken;
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = obj("user_id", user.userId, "aud", app.clientId, "iat", now, "exp", now + user.accessLifetime);
        c.json(200, obj("access_token", access.value, "token_type", "Bearer", "expires_in", user.accessLifetime,
                "scope", "openid", "refresh_token", refreshToken, "id_token", jwt(claims, app.clientSecret),
                "unique_id", user.uniqueId, "secure_id", user.secureId));
    }

    /** Authorization: Basic base64(client_id:client_secret) のアプリ。一致しなければ null。 */
    private static App basicClient(String authorization) {
        String[] pair = {};
        if (authorization != null && authorization.startsWith("Basic ")) {
            try {
                pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                        StandardCharsets.UTF_8).split(":", 2);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        App app = pair.length == 2 ? sData.appByClientId(pair[0]) : null;
        return app != null && app.clientSecret.equals(pair[1]) ? app : null;
    }

    /** HS256 の JWT（base64url、パディングなし）。鍵は client_secret。 */
    private static String jwt(JsonObject claims, String secret) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String input = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return input + "." + b64.encodeToString(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void issueSessionId(Call c) throws IOException {
        String authorization = c.header("Authorization");
        Issued access = authorization != null && authorization.startsWith("Bearer ")
                ? sData.accessTokens.get(authorization.substring(7).trim()) : null;
        if (access == null) {
            c.json(401, error("E220001", "アクセストークンが無効です。"));
        } else if (access.expired()) {
            c.json(401, error("E220002", "アクセストークンの有効期限が切れています。"));
        } else if (!access.user.userId.equals(c.param("user_id"))) {
            c.json(400, error("E220003", "user_id がアクセストークンのユーザーと一致しません。"));
        } else {
            Issued session = SignInData.issue(sData.sessions, "", access.app, access.user, SESSION_LIFETIME);
            c.json(200, obj("int_sesid", session.value));
        }
    }

    private static JsonObject error(String code, String message) {
        return obj("error", code, "error_description", message);
    }

    // ---- register pages (www.dmm.com / www.dmm.co.jp; the member-site hosts answer the same) ----

    private static void register(Call c) throws IOException {
        App app = sData.appByClientId(c.param("client_id"));
        if (c.post && app == null) {
            c.html(400, "<p>client_id が正しくありません。</p>");
            return;
        }
        String loginId = c.param("login_id");
        String password = c.param("password");
        User user = !c.post || loginId.isEmpty() || password.isEmpty() ? null : sData.register(loginId, password);
        if (user != null) {
            c.redirect(withNewCode(app, user));
            return;
        }
        c.html(200, (c.post ? "<p class=\"error\">このログインIDは登録できません。</p>" : "")
                + "<form method=\"POST\" action=\"https://" + c.host + c.path + "\">"
                + "<input type=\"text\" name=\"login_id\" value=\"" + esc(loginId) + "\">"
                + "<input type=\"password\" name=\"password\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + esc(c.param("client_id")) + "\">"
                + "<input type=\"submit\" value=\"登録\"></form>"
                + "<p><a href=\"mailto:support@example.com\">お問い合わせ</a></p>"
                + "<p><a href=\"https://www.dmm.com/my/-/login/\">ログイン</a></p>");
    }

    // ---- OLG ID API ----

    private static void userCheck(Call c, App app) throws IOException {
        if (app == null) {
            c.json(200, olgFailure(1000, "アプリケーションが存在しません。"));
            return;
        } else if (!new OAuthCheck(c).verify(app, null)) {
            c.send(401, TEXT, "OAuth signature verification failed");
            return;
        }
        User user = sData.user(c.param("unique_id"), null, app.sandbox);
        if (user == null) {
            c.json(200, olgFailure(3000, "ユーザーが存在しません。"));
        } else if (user.status.equals("black")) {
            c.json(200, olgFailure(2001, "このユーザーは利用が停止されています。"));
        } else if (user.status.equals("withdrawn")) {
            c.json(200, olgFailure(2002, "このユーザーは退会しています。"));
        } else if (!user.profileRegistered) {
            c.json(200, olgFailure(2000, "プロフィールが登録されていません。"));
        } else {
            Issued token = SignInData.issue(sData.olgTokens, "ot-", app, user, OLG_TOKEN_LIFETIME);
            token.extra = SignInData.random("os-");
            token.securityToken = SignInData.random("st-");
            c.json(200, obj("result", true, "user_id", user.userId, "security_token", token.securityToken,
                    "oauth_token", token.value, "oauth_token_secret", token.extra));
        }
    }

    private static JsonObject olgFailure(int errorNo, String message) {
        return obj("result", false, "error_no", errorNo, "error_message", message);
    }

    private static void validity(Call c, App app) throws IOException {
        OAuthCheck oauth = new OAuthCheck(c);
        Issued token = sData.olgTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (app == null || token == null || token.app != app || token.expired() || !oauth.verify(app, token.extra)) {
            c.send(401, TEXT, "OAuth signature verification failed");
            return;
        } else if (!token.securityToken.equals(c.param("st"))) {
            c.send(403, TEXT, "Invalid security token");
            return;
        }
        String form = c.param("post_data") + (c.param("post_data").isEmpty() ? "" : "&")
                + "opensocial_app_id=" + enc(app.appId) + "&opensocial_viewer_id=" + enc(token.user.userId)
                + (c.params.containsKey("xoauth_signature_publickey")
                        ? "&xoauth_signature_publickey=" + enc(c.param("xoauth_signature_publickey")) : "");
        JsonElement callback;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(c.param("url")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            callback = obj("code", code, "body", in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            callback = JsonNull.INSTANCE;
        }
        c.json(200, obj("callback", callback));
    }

    private static void sandboxLogin(Call c) throws IOException {
        User user = sData.user(c.param("login_id"), c.param("password"), true);
        c.json(200, user == null
                ? obj("result", false, "error", obj("code", 101, "message", "ログインIDまたはパスワードが正しくありません。"))
                : obj("result", true, "grade", user.grade, "unique_id", user.uniqueId, "secure_id", user.secureId));
    }

    private static void profileRegister(Call c) throws IOException {
        Issued session = sData.sessions.get(String.valueOf(c.cookie("INT_SESID")));
        String url = "https://" + c.host + c.path;
        if (session == null || session.expired()) {
            c.html(401, "<p>ログインしていません。</p>");
        } else if (c.post) {
            session.user.profileRegistered = true;
            c.redirect(url + "/done");
        } else {
            c.html(200, "<form method=\"POST\" action=\"" + url + "\"><input type=\"text\" name=\"nickname\">"
                    + "<input type=\"submit\" value=\"登録\"></form>");
        }
    }

    /** ゲームサーバーの検証コールバック */
    private static void gameCallback(Call c) throws IOException {
        String viewer = c.param("opensocial_viewer_id");
        if (!viewer.isEmpty() && viewer.equals(c.param("user_id"))) {
            c.json(200, obj("olg_id", viewer, "app_id", c.param("opensocial_app_id")));
        } else {
            c.json(403, obj("error", "viewer mismatch"));
        }
    }

    // ---- helpers ----

    /** 名前と値を交互に並べた JSON オブジェクト */
    private static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object value = namesAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add(name, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(name, (Boolean) value);
            } else {
                object.addProperty(name, (String) value);
            }
        }
        return object;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** 受け取ったリクエスト 1 件。signpost からは読み取り専用の {@link HttpRequest} として見える。 */
    private static final class Call implements HttpRequest {
        final HttpExchange exchange;
        final String host;
        final String path;
        final boolean post;
        final byte[] body;
        /** フォーム（本文）とクエリのパラメータ */
        final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            host = String.valueOf(header("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            post = exchange.getRequestMethod().equals("POST");
            body = exchange.getRequestBody().readAllBytes();
            if (String.valueOf(getContentType()).startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8));
            }
            decodeForm(exchange.getRequestURI().getRawQuery());
        }

        private void decodeForm(String form) {
            for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
                String[] nv = pair.split("=", 2);
                params.putIfAbsent(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                        nv.length < 2 ? "" : URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            return params.getOrDefault(name, "");
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            for (String line : exchange.getRequestHeaders().getOrDefault("Cookie", List.<String>of())) {
                for (String pair : line.split(";")) {
                    String[] nv = pair.trim().split("=", 2);
                    if (nv.length == 2 && nv[0].equals(name)) {
                        return nv[1];
                    }
                }
            }
            return null;
        }

        void send(int status, String contentType, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        void json(int status, JsonObject body) throws IOException {
            send(status, "application/json; charset=UTF-8", body.toString());
        }

        void html(int status, String content) throws IOException {
            send(status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                    + "<title>stand-in</title></head><body>" + content + "</body></html>");
        }

        void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        }

        @Override public String getMethod() { return exchange.getRequestMethod(); }
        @Override public String getRequestUrl() { return "https://" + host + exchange.getRequestURI(); }
        @Override public void setRequestUrl(String url) { throw new UnsupportedOperationException(); }
        @Override public void setHeader(String name, String value) { throw new UnsupportedOperationException(); }
        @Override public String getHeader(String name) { return header(name); }
        @Override public Map<String, String> getAllHeaders() {
            Map<String, String> all = new HashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                all.put(name, header(name));
            }
            return all;
        }
        @Override public InputStream getMessagePayload() { return new ByteArrayInputStream(body); }
        @Override public String getContentType() { return header("Content-Type"); }
        @Override public Object unwrap() { return exchange; }
    }

    /**
     * OAuth 1.0a HMAC-SHA1 の検証。クライアントの signpost と同じ手順（Authorization ヘッダ、クエリ、
     * フォームの本文からパラメータを集める）で署名を計算し、受け取った oauth_signature と比べる。
     */
    private static final class OAuthCheck extends AbstractOAuthConsumer {
        private static final long serialVersionUID = 1L;
        private final transient HttpRequest mRequest;
        private final HttpParameters mParams = new HttpParameters();

        OAuthCheck(HttpRequest request) throws IOException {
            super("", "");
            mRequest = request;
            collectHeaderParameters(request, mParams);
            collectQueryParameters(request, mParams);
            collectBodyParameters(request, mParams);
        }

        @Override
        protected HttpRequest wrap(Object request) {
            return (HttpRequest) request;
        }

        String get(String name) {
            return mParams.getFirst(name, true);
        }

        /** コンシューマキーがアプリのもので、署名がアプリ（とトークン）のシークレットで正しければ true */
        boolean verify(App app, String tokenSecret) {
            String signature = get("oauth_signature");
            if (signature == null || !app.consumerKey.equals(get("oauth_consumer_key"))
                    || !"HMAC-SHA1".equals(get("oauth_signature_method"))) {
                return false;
            }
            HttpParameters signed = new HttpParameters();
            signed.putAll(mParams, false);
            signed.remove("oauth_signature");
            HmacSha1MessageSigner signer = new HmacSha1MessageSigner();
            signer.setConsumerSecret(app.consumerSecret);
            signer.setTokenSecret(tokenSecret);
            try {
                return signer.sign(mRequest, signed).equals(signature);
            } catch (Exception e) {
                return false;
            }
        }
    }
}

/*
 * Runs AndroidPlugin from a script under Robolectric. It starts SignInServer, launches the game
 * activity through UnityHost and builds the plugin from the properties file named by the
 * example.config system property. It then handles each line of the file named by example.calls.
 * Query calls print their return value and go straight to the next line. Action calls then wait
 * until UnityPlayer.messages has grown past the size it had before the call, and then call
 * UnityHost.destroyFinished. For login, registerUser and registerProfile, UnityHost.play also
 * receives the call name and the words after the subject.
 */
package com.galratix.example;

import android.app.Activity;

import com.galratix.stubs.SignInServer;
import com.galratix.stubs.UnityHost;
import com.galratix.unity.olgid.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example that plays Unity's part: it starts the sign-in stand-in, launches the game's
 * activity, builds AndroidPlugin from a configuration file and makes the calls that a call file
 * lists, one call a line ("method subjectId [arguments]"). Where a call opens a screen, it does what
 * Android and the user would. It prints each call, each value a call returns ("= value") and each
 * message sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class OlgIdExample {

    @Test
    public void run() throws Exception {
        SignInServer.start();
        Properties config = new Properties();
        // Properties.load reads key=value text, and getProperty returns null for a key the file
        // lacks, so a missing key reaches the constructor below as null.
        try (InputStream in = new FileInputStream(System.getProperty("example.config"))) {
            config.load(in);
        }
        Activity game = UnityHost.launchGame();
        // Arguments are passed by position, so their order must match the AndroidPlugin
        // constructor's parameter order, and every value is a String, developmentMode included.
        AndroidPlugin plugin = new AndroidPlugin(config.getProperty("gameObject"),
                config.getProperty("appId"), config.getProperty("consumerKey"),
                config.getProperty("consumerSecret"), config.getProperty("clientId"),
                config.getProperty("clientSecret"), config.getProperty("oauthSignaturePublicKey"),
                config.getProperty("redirectUrl"), config.getProperty("validationCallbackUrl"),
                config.getProperty("environment"), config.getProperty("developmentMode"));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")),
                StandardCharsets.UTF_8)) {
            // Only a # in the first column marks a comment, because the check runs on the
            // untrimmed line; "  # x" is not skipped and fails as an unknown call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 4 keeps later spaces in the last word: "login u1 a b c d" gives [login,
            // u1, a, "b c d"].
            String[] w = line.trim().split(" +", 4);
            // A line with no subject word passes null to the plugin method.
            String subject = w.length > 1 ? w[1] : null;
            // The size is taken before the call so that the wait below can tell when this call has
            // produced its first message.
            int sent = UnityPlayer.messages.size();
            // Query cases end with continue, so they skip both the message wait and
            // destroyFinished at the bottom of the loop.
            switch (w[0]) {
                case "isLoggedIn":
                    System.out.println("= " + plugin.isLoggedIn());
                    continue;
                case "isAccessTokenExpired":
                    System.out.println("= " + plugin.isAccessTokenExpired());
                    continue;
                case "isAccessTokenUpdatable":
                    System.out.println("= " + plugin.isAccessTokenUpdatable());
                    continue;
                case "getAccessTokenExpirationDate":
                    System.out.println("= " + plugin.getAccessTokenExpirationDate());
                    continue;
                case "getOAuthConsumerAsJson":
                    System.out.println("= " + plugin.getOAuthConsumerAsJson());
                    continue;
                case "getExploitId":
                    System.out.println("= " + plugin.getExploitId());
                    continue;
                case "logout":
                    plugin.logout(subject);
                    break;
                case "updateAccessToken":
                    plugin.updateAccessToken(subject);
                    break;
                case "expandAccessTokenExpirationDate":
                    plugin.expandAccessTokenExpirationDate(subject);
                    break;
                case "publishInternalSession":
                    plugin.publishInternalSession(subject);
                    break;
                case "getOlgId":
                    // The line is split again with limit 3 so that everything after the subject
                    // reaches getOlgId as one string, spaces included; "getOlgId u1 a b" passes "a
                    // b".
                    plugin.getOlgId(subject, w.length > 2 ? line.trim().split(" +", 3)[2] : null);
                    break;
                case "login":
                    plugin.login(subject);
                    // The words after the subject become the script for the screen this call
                    // opened; "login u1" alone gives copyOfRange(w, 2, 2), an empty array.
                    UnityHost.play(game, w[0], Arrays.copyOfRange(w, 2, w.length));
                    break;
                case "registerUser":
                    plugin.registerUser(subject);
                    UnityHost.play(game, w[0], Arrays.copyOfRange(w, 2, w.length));
                    break;
                case "registerProfile":
                    plugin.registerProfile(subject);
                    UnityHost.play(game, w[0], Arrays.copyOfRange(w, 2, w.length));
                    break;
                default:
                    // An unknown call name stops the whole run; it is not skipped.
                    throw new IllegalArgumentException("unknown call: " + line);
            }
            // The condition holds only once at least one message newer than the count in sent has
            // arrived, so the next line does not start before this call has reported to Unity.
            UnityHost.idleUntil(() -> UnityPlayer.messages.size() > sent);
            UnityHost.destroyFinished();
        }
    }
}

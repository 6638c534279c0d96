/*
 * Stand-in for Unity's UnityPlayer, which no registry serves. It is not the engine: it keeps the
 * current activity and records every message the plug-in sends to a Unity GameObject.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The activity Unity runs in; set by UnityPlayerActivity. */
    public static Activity currentActivity;

    /** Every message sent so far, as "gameObject method message", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    /**
     * Only prints and records; Unity delivers it to the GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println(line);
        synchronized (messages) {
            messages.add(line);
        }
    }
}

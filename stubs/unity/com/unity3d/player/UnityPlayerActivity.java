/*
 * Stand-in for Unity's launcher activity, which no registry serves. It only makes itself the
 * current activity, as Unity does before the game calls the plug-in.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

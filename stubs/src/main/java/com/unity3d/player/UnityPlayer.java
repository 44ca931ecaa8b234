// Stand-in for the Unity engine's player (see README.md): the game that loads the plug-in.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's activity; the Unity host sets it. */
    public static Activity currentActivity;

    /** Logs each message under the tag "Unity", so that a reader sees what the game receives. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logged here; Unity calls the named method on the game object.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}

/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer): not the Unity engine. It holds the
 * game's current activity and records each message sent to the game's objects, so the Java side
 * can run without Unity.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message sent to Unity: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }
}

// Stand-in for com.unity3d.player.UnityPlayer (the Unity engine's player class, served by no
// registry): only the members the SDK calls. UnitySendMessage keeps every message it was sent, in
// order, so a test can read what the engine would have received.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The activity the engine runs in; the game (or a test) sets it. */
    public static Activity currentActivity;

    /** Every message sent so far, each as {object, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] {obj, method, msg});
        }
    }
}

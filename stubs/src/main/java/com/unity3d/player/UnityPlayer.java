// Stand-in for Unity's player library (the host program): the activity Unity runs in, and the
// message channel back to Unity's game objects. Each message is kept in SENT and printed.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
  public static Activity currentActivity;
  /** Every message sent to Unity, as "gameObject|method|message", oldest first. */
  public static final List<String> SENT = new ArrayList<String>();

  public static void UnitySendMessage(String gameObject, String method, String message) {
    // No game object receives it here, unlike in Unity.
    String m = gameObject + "|" + method + "|" + message;
    synchronized (SENT) {
      SENT.add(m);
    }
    System.out.println("UnitySendMessage " + m);
  }
}

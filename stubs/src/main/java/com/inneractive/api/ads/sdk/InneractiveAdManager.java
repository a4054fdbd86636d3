// Stand-in for the Inneractive SDK's manager (an ad service): keeps what the plug-in set, with
// getters so a run can show it. Only the members the plug-in calls.
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {
  private static Context context;
  private static int logLevel;
  private static InneractiveVideoConfig videoParams;

  public static void initialize(Context context) { InneractiveAdManager.context = context; }
  public static void setLogLevel(int level) { logLevel = level; }
  public static void setVideoParams(InneractiveVideoConfig config) { videoParams = config; }

  public static boolean isInitialized() { return context != null; }
  public static int getLogLevel() { return logLevel; }
  public static InneractiveVideoConfig getVideoParams() { return videoParams; }
}

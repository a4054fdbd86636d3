// Stand-in for the InMobi SDK (an ad service): keeps the account, location and targeting it is
// given, so a run can show what the plug-in set. Only the members the plug-in calls, with getters.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public final class InMobiSdk {
  public enum AgeGroup { BELOW_18, BETWEEN_18_AND_24, BETWEEN_25_AND_34, BETWEEN_35_AND_54, ABOVE_55 }
  public enum Gender { MALE, FEMALE }
  public enum LogLevel { NONE, ERROR, DEBUG }

  private static String accountId;
  private static Location location;
  private static AgeGroup ageGroup;
  private static Gender gender;
  private static LogLevel logLevel = LogLevel.NONE;

  /**
   * Only the account id is kept; the context is ignored, while the InMobi SDK initialises with it.
   */
  public static void init(Context context, String accountId) { InMobiSdk.accountId = accountId; }
  public static String getVersion() { return "stand-in 1.0"; }
  public static void setLocation(Location location) { InMobiSdk.location = location; }
  public static void setAgeGroup(AgeGroup ageGroup) { InMobiSdk.ageGroup = ageGroup; }
  public static void setGender(Gender gender) { InMobiSdk.gender = gender; }
  public static void setLogLevel(LogLevel logLevel) { InMobiSdk.logLevel = logLevel; }

  public static String getAccountId() { return accountId; }
  public static Location getLocation() { return location; }
  public static AgeGroup getAgeGroup() { return ageGroup; }
  public static Gender getGender() { return gender; }
  public static LogLevel getLogLevel() { return logLevel; }
}

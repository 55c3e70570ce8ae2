/* Stand-in for the FairBid SDK: what the app tells about its user; kept here, sent nowhere. */
package com.fyber.fairbid.user;

import android.content.Context;
import android.location.Location;

import java.util.Date;

public final class UserInfo {
    private static volatile String userId;
    public static volatile Gender gender;
    public static volatile Location location;
    public static volatile Date birthDate;
    public static volatile String iabUsPrivacyString;
    public static volatile Boolean gdprConsent;

    public static void setUserId(String id) { userId = id; }
    public static String getRawUserId() { return userId; }
    public static void setGender(Gender g) { gender = g; }
    public static void setLocation(Location l) { location = l; }
    public static void setBirthDate(Date d) { birthDate = d; }
    public static void setIabUsPrivacyString(String s, Context c) { iabUsPrivacyString = s; }
    public static void setGdprConsent(boolean consent, Context c) { gdprConsent = consent; }
}

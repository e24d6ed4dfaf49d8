/*
 * Keeps the user's register number, name and FCM token in static fields shared across the app. It
 * also supplies the SharedPreferences file name and the key names used to look those values up
 * there, as DeregisterFragment does for the register number.
 */
package com.torrevia.uvce.tpouvce.Helpers;

public final class PersonalDetails
{
    /**
     * These live in memory only and are null until their setters run, so callers fall back to
     * SharedPreferences when they find null.
     */
    private static String RegisterNumber,Name,FCMtoken;

    /**
     * Name of the private preferences file; the SP strings below are keys inside it.
     */
    private static String SharedPreferenceTag = "tpo_pref";
    private static String SPNameKey = "sp_name";
    private static String SPFcmToken = "sp_fcm_token";
    private static String SPUserLoggedIn = "sp_user_logged_in";
    private static String SPRegisterNumberKey = "sp_register_number";

    public static void setName(String name) {
        Name = name;
    }

    public static void setRegisterNumber(String registerNumber) {
        RegisterNumber = registerNumber;
    }

    public static void setFCMtoken(String fCMtoken) {
        FCMtoken = fCMtoken;
    }

    public static String getName() {
        return Name;
    }

    public static String getRegisterNumber()
    {
        return RegisterNumber;
    }

    public static String getFCMtoken() {
        return FCMtoken;
    }

    public static String getSharedPreferenceTag() {
        return SharedPreferenceTag;
    }

    public static String getSPRegisterNumberKey() {
        return SPRegisterNumberKey;
    }

    public static String getSPNameKey() {
        return SPNameKey;
    }

    public static String getSPFcmTokenKey() {
        return SPFcmToken;
    }

    public static String getSPUserLoggedIn() {
        return SPUserLoggedIn;
    }
}

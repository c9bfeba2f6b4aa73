/*
 * Collects string keys for stored preferences, grouped by use: global values such as the auth
 * token, mobile number and current position; sign-in state; home screen options; and the matches
 * modes. Only constants are defined here.
 */
package com.dranetro.ryder.utils;

public class PreferenceKey {

    //global keys
    public static final String PREF_KEY_AUTH_TOKEN = "auth_token";
    public static final String PREF_KEY_MOBILE_NUMBER = "pref_key_mobile_number";
    public static final String PREF_KEY_CURRENT_LAT = "pref_key_current_lat";
    public static final String PREF_KEY_CURRENT_LON = "pref_key_current_lon";
    public static final String PREF_KEY_CURRENT_ADDRESS = "pref_key_current_address";


    //sign in and sign up screen
    public static final String PREF_KEY_USER_LOGGED_IN = "user_logged_in";
    public static final String PREF_KEY_LOGIN_SCREEN_POSITION = "pref_key_login_screen_position";

    //home screen
    public static final String PREF_KEY_HOME_HITCHING_MODE = "pref_key_home_hitching_mode";
    public static final String PREF_KEY_OPEN_DRAWER = "pref_key_open_drawer";

    //matches
    public static final String PREF_KEY_RYDER_MATCHES_HITCHING_MODE = "pref_key_ryder_matches_hitching_mode"; // hitching
    /**
     * Hitching and driving modes for matches use separate keys, so each keeps its own stored
     * value.
     */
    public static final String PREF_KEY_RYDER_MATCHES_DRIVING_MODE = "pref_key_ryder_matches_driving_mode";  // driving

    public static final String PREF_KEY_BACK_PRESSED_ON_MATCHES = "pref_key_back_pressed_on_matches";
}

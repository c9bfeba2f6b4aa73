/*
 * Holds app-wide constant values: preference, intent, bundle and broadcast key names, trip status
 * and car type strings, analytics and location-service settings, and file names. Nothing here has
 * behaviour or state. Other classes read these fields by name, so changing a value changes every
 * key or comparison that uses it, and anything stored earlier under an old key is no longer found.
 */
package com.dranetro.ryder.utils;

public class Constants {

    public static final String PACKAGE_NAME = "com.dranetro.ryder";
    public static final String RYDER_FB_LINK = "https://www.facebook.com/exampleapp";

    /**
     * DEBUG and RELEASE are compile-time constants, so code guarded by them is settled when the
     * app is built, not at run time.
     */
    public static final boolean DEBUG = false;
    public static final boolean RELEASE = true;
    /**
     * Its value is just its own name, as with the PREF_ keys below, so it works as a lookup key.
     */
    public static final String AUTH_TOKEN = "AUTH_TOKEN";

    public static final String SELREVO_ACCESS_KEY = "YOUR_SELREVO_ACCESS_KEY";
    public static final String SELREVO_SECRET_KEY = "YOUR_SELREVO_SECRET_KEY";

    public static final String FEEDBACK_EMAIL_ADDRESS = "contact@app.example";

    public static final int VALUE_SECONDS_IN_DAY = 24 * 60 * 60;  // 1 day in seconds

    /**
     * Four cancellation reason strings, held in one shared array that every user of the field
     * reads.
     */
    public static final String[] TRIP_CANCEL_REASONS = {"Driver is late", "Changed my mind", "Booked another cab", "Driver denied duty"};

    /**
     * Length of the code expected from mobile verification: four characters.
     */
    public static final int MOBILE_VERIFY_OTP_SIZE = 4;

    public static final String BUNDLE_KEY_SMS_OTP_CODE = "BUNDLE_KEY_SMS_OTP_CODE";

    public static final String BUNDLE_KEY_IMAGE_PATH_NAME = "BUNDLE_KEY_IMAGE_PATH_NAME";

    // Car Type
    public static final String CAR_AUTO = "auto";
    public static final String CAR_BIKE = "bike";
    public static final String CAR_LUXURY = "luxury";
    public static final String CAR_SUV = "suv";
    public static final String CAR_SEDAN = "sedan";
    public static final String CAR_HATCHBACK = "hatchback";


    /**
     * Trip and booking status values, all lower-case with underscores between words; four of the
     * cancelled states name who cancelled, besides the plain STATUS_CANCELLED.
     */
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_ARCHIVED = "archived";
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_ENROUTE_PICKUP = "enroute_pickup";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_INITIATOR_CANCELLED = "initiator_cancelled";
    public static final String STATUS_DRIVER_CANCELLED = "driver_cancelled";
    public static final String STATUS_ACCEPTOR_CANCELLED = "acceptor_cancelled";
    public static final String STATUS_USER_CANCELLED = "user_cancelled";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_ONGOING = "ongoing";
    public static final String STATUS_IN_PROGRESS = "in_progress";

    public static final String STATUS_ARRIVED = "arrived";
    public static final String STATUS_SEARCHING = "searching";
    public static final String STATUS_READY = "ready";
    public static final String UNAVAILABLE = "unavailable";

    /**
     * Preference key names; each value equals its field name.
     */
    public static final String PREF_HELP_SCREEN_SHOWN = "PREF_HELP_SCREEN_SHOWN";
    public static final String PREF_KEY_TRIP_ID = "PREF_KEY_TRIP_ID";
    public static final String PREF_KEY_EDIT_FROM_TO_DIALOGUE_SHOW = "PREF_KEY_EDIT_FROM_TO_DIALOGUE_SHOW";
    public static final String PREF_KEY_CHECK_IN_LOCATION_READ_DIALOGUE_SHOW = "PREF_KEY_CHECK_IN_LOCATION_READ_DIALOGUE_SHOW";

    public static final String GOOGLE_ANALYTICS_ID = "UA-00000000-0";
    /**
     * The leading dot hides the directory in Unix-style listings by default, a convention
     * Android's file system follows.
     */
    public static final String THIS_APP_DIRECTORY = ".Ryder";
    public static final String PROFILE_IMAGE = "profile.png";
    public static final String TEMP_IMAGE = "temp.png";
    public static final String PLAIN_TEXT_TYPE = "text/plain";
    public static final String PATH_REFER_FRIEND = "referfriend";
    public static final String SMS_SENDER_ID = "YORIDE";

    public static final String FORBIDDEN_EMAIL_NOT_VERIFIED = "forbidden_email_not_verified";
    public static final String FORBIDDEN_PHONE_NOT_VERIFIED = "forbidden_mobile_not_verified";
    public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    public static final String KEY_ACTIVITY_RESULT_STATUS = "KEY_ACTIVITY_RESULT_STATUS";

    /**
     * Upper-case mode values, unlike the lower-case Analytics.P2P and PACKAGE.
     */
    public static final String MODE_P2P = "P2P";
    public static final String MODE_PACKAGE = "PACKAGE";

    public static final String LOCATION_CURRENT_LATITUDE = "LOCATION_CURRENT_LATITUDE";
    public static final String LOCATION_CURRENT_LONGITUDE = "LOCATION_CURRENT_LONGITUDE";
    public static final String LOCATION_CURRENT_ADDRESS = "LOCATION_CURRENT_ADDRESS";
    public static final String LOCATION_CURRENT_CITY = "LOCATION_CURRENT_CITY";
    public static final String LOCATION_CURRENT_FULL_ADDRESS = "LOCATION_CURRENT_FULL_ADDRESS";

    public static final String GCM_ID = "GCM_ID";

    /**
     * Log tag prefix; DateUtil's own tag starts with the same text.
     */
    public static final String TAG = "RYA:";
    public static final String APP_NAME = "ryder_";

    // ======= Location Services =======
    public static final int SUCCESS_RESULT = 0;
    /**
     * Only these two codes are defined, 0 for success and 1 for failure, so any other received
     * code matches neither.
     */
    public static final int FAILURE_RESULT = 1;
    /**
     * Prefixed with the package name so intent extra keys cannot collide with other apps' keys,
     * e.g. "com.dranetro.ryder.RECEIVER".
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    /**
     * Built like RECEIVER and giving "com.dranetro.ryder.RESULT_DATA_KEY"; both keys are
     * compile-time constants, since PACKAGE_NAME is one.
     */
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
// =======================================================

    public static final String ACTION_ALARM_SERVICE = "action_alarm_service";

    public static final String ACR_MESSAGE = "ACR_MESSAGE";
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    /**
     * REGISTRATION_COMPLETE and SENT_TOKEN_TO_SERVER are camel-case and the rest upper-case; each
     * must match exactly where it is sent and where it is received.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String BROAD_CAST_RECEIVER_SMS_OTP_CODE = "BROAD_CAST_RECEIVER_SMS_OTP_CODE";
    public static final String BROAD_CAST_RECEIVER_UPDATE_TRIPS = "BROAD_CAST_RECEIVER_UPDATE_TRIPS";

    public static final String SCHEMA_YORIDE = "yoride";
}

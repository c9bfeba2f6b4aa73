/*
 * Sends usage events to Google Analytics and Localytics through static helpers, and holds the
 * category, action and label strings that callers pass to them. Google Analytics calls go through
 * the Tracker from BaseApplication.getInstance(). Only trackScreenView then asks for queued hits
 * to be dispatched at once, so events sent with trackEvent leave on the library's normal schedule.
 * Localytics calls go straight to the static Localytics.tagEvent, either with an attribute map or
 * with the value folded into the event name.
 */
package com.dranetro.ryder.utils;

import com.dranetro.ryder.BaseApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.localytics.android.Localytics;

import java.util.Map;

public class Analytics {

    /**
     * CATEGORY_CLICK and CATEGORY_VIEW are upper-case single words while most other values are
     * phrases with spaces; reports match these strings exactly, so changing any value starts a
     * separate series in the reports.
     */
    public static final String CATEGORY = "Category";
    public static final String CATEGORY_CLICK = "CLICK";
    public static final String CATEGORY_VIEW = "VIEW";

    public static final String CATEGORY_BOOK_RIDE_HIT = "Book Now Button Hit";
    public static final String CATEGORY_BOOK_RIDE = "Book Mode";
    /**
     * Same string as CATEGORY_BOOK_RIDE, so events sent under either constant are reported as one
     * category.
     */
    public static final String CATEGORY_BOOK_MODE = "Book Mode";
    public static final String CATEGORY_LIST_REFRESHED = "List Refreshed";
    public static final String CATEGORY_OPERATOR_DETAILS = "View Operator Details";
    public static final String CATEGORY_REGISTER = "Register";

    public static final String CATEGORY_CHECK_IN = "Check in";
    public static final String CATEGORY_RATE_RIDE = "Rate Ride";
    public static final String CATEGORY_RATING_PROVIDED = "Rating Provided";
    public static final String CATEGORY_SEARCHED_FOR_OPTIONS = "Searched for options";


    public static final String CATEGORY_BUS_CHECK_IN = "public_transport_check_in";
    public static final String CATEGORY_TRIP_END = "complete_taxi_booking";

    public static final String CATEGORY_PAYMENT_MODE = "Payment Mode";
    public static final String CATEGORY_SET_ALERT = "Set alert";
    public static final String CATEGORY_CHECKED_DETAILS = "Checked Details";


    // Labels
    public static final String PUBLIC_TRANSPORT = "Public Transport";
    public static final String TAXI = "Taxi";
    public static final String SHARED_TAXI = "Shared Taxi";
    public static final String BIKE_TAXI = "Bike Taxi";

    public static final String LATER = "Later";
    public static final String NOW = "Now";

    public static final String FROM = "From";
    public static final String TO = "To";
    public static final String TIME = "When";

    public static final String OCCUPANCY = "Occupancy";
    public static final String OPERATOR = "Operator";
    public static final String ROUTE_NUMBER = "Route number";
    public static final String MODE = "Mode";

    public static final String CATEGORY_PAY_NOW = "Pay Now";
    /**
     * Same text as TIME, so events labelled with either cannot be told apart in reports.
     */
    public static final String WHEN = "When";
    public static final String CARD = "Card";
    public static final String CASH = "Cash";

    public static final String CATEGORY_CANCEL_TRIP = "Cancel Booking";
    /**
     * Lower-case, unlike Constants.MODE_P2P and MODE_PACKAGE, so the two sets of strings are not
     * interchangeable.
     */
    public static final String P2P = "p2p";
    public static final String PACKAGE = "package";

    public static final String SEARCH_P2P = "Search-P2P";
    public static final String SEARCH_PACKAGE = "Search-PACKAGE";

    public static final String REASON = "Reason";
    public static final String RATING = "Rating";

    public static final String TRANSPORTATION_TYPE = "Type";

    public static final String CATEGORY_SIGN_IN = "User Signed In";
    public static final String CATEGORY_SIGN_UP = "User Registered";

    public static final String CATEGORY_SIGN_OUT = "User Signed Out";

    // login
    public static final String LOGIN_OPENED = "Login Opened";
    public static final String LOGIN_SUCCESS = "Login Success";
    public static final String LOGIN_STATUS = "Login Status";
    public static final String LOGIN_TYPE = "Login Type";

    //Booking
    public static final String CATEGORY_BOOKING_ATTEMPTED = "Booking Attempted";
    public static final String CATEGORY_BOOKING_PROCESSED = "Booking Processed";

    public static final String CATEGORY_NAVIGATION = "Navigation";

    public static final String APP_LAUNCH = "App Launch";

    public static final String CATEGORY_VENDOR_LOGIN_REQUESTED = "Vendor Login Requested";
    public static final String VENDOR_LOGIN_COMPLETE = "Vendor login complete";

    public static final String CATEGORY_SAVE_OFFLINE = "Save Offline";
    public static final String CATEGORY_DELETE_ACCOUNT = "Account Deleted";

    public static final String CATEGORY_TRIP_CREATED = "Trip Created";

    public static final String EMAIL_VERIFIED = "Email verified";
    public static final String MOBILE_VERIFIED = "Mobile verified";

    public static final String FB = "Facebook";
    public static final String GPLUS = "Google Plus";
    public static final String EMAIL = "Email";
    public static final String YO_RIDE = "YoRide";

    public static final String VEHICLE = "VEHICLE";

    public static final String UN_KNOWN = "Unknown";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String REFRESH_LIST = "Refresh List";
    public static final String FROM_LOCATION = "From Location";
    public static final String FROM_STOP = "From Stop";
    public static final String TO_LOCATION = "To Location";
    public static final String TO_STOP = "To Stop";

    /**
     * Sets the screen name on the tracker before sending, because the screen-view hit takes its
     * name from the tracker; dispatchLocalHits then pushes queued hits out without waiting for the
     * periodic dispatch.
     */
    public static void trackScreenView(String title) {
        Tracker t = BaseApplication.getInstance().tracker();
        t.setScreenName(title);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        BaseApplication.getInstance().analytics().dispatchLocalHits();
    }

    /**
     * Sends one event hit with category, action and label; the hit is queued and leaves with the
     * next dispatch, not at once as in trackScreenView.
     */
    public static void trackEvent(String category, String action, String label) {
        Tracker t = BaseApplication.getInstance().tracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)  // required
                .setAction(action)      // required
                .setLabel(label)        // optional
                .build());
    }

    /**
     * Same as the three-argument form, but the hit carries no label.
     */
    public static void trackEvent(String category, String action) {
        Tracker t = BaseApplication.getInstance().tracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)  // required
                .setAction(action)      // required
                .build());
    }

    /**
     * A null or empty map sends nothing at all, so an event is never tagged without attributes;
     * for example a map holding only LOGIN_TYPE to EMAIL is sent, while an empty map is dropped.
     */
    public static void trackLocalytics(String eventName, Map<String, String> attributes) {
        if (attributes != null && attributes.size() > 0)
            Localytics.tagEvent(eventName, attributes);
    }

    //Add a single value to the call
    public static void trackLocalytics(String eventName, String attributeValue) {
        // Folds the value into the event name, so (LOGIN_TYPE, FB) becomes the event "Login
        // Type:Facebook" with no attributes, and each distinct value counts as a separate event.
        Localytics.tagEvent(eventName + ":" + attributeValue);

    }


    public static void trackPublicTransportCheckin() {
        // intentionally does nothing
    }
}

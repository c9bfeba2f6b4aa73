/*
 * Holds endpoint addresses as compile-time String constants, most of them built by appending a
 * path to BASE_URL. Each one is a static final concatenation of constants, so Java inlines its
 * value into the classes that read it, and editing BASE_URL takes effect only where those classes
 * are recompiled. Tokens such as :id, :stop_id, :name and :agency_id_trip_id are not filled in
 * here, so the caller must replace them before making a request.
 */
package com.dranetro.ryder.utils;

public class URLS {

    public static final String BASE_URL = "https://api.citymover.example";
    public static final String RYDER = "www.transitapp.example/";
    /**
     * RYDER has no scheme and ends in a slash, so these two prefix it to give the https and http
     * forms of the same host.
     */
    public static final String RYDER_HTTPS = "https://" + RYDER;
    public static final String RYDER_HTTP = "http://" + RYDER;
    public static final String FIREBASE_BASE_URL = "https://citymover.firebase.example";

    public static final String APP_SIGN_UP = BASE_URL + "/users.json";
    public static final String APP_SIGN_IN = BASE_URL + "/users/sign_in.json";
    public static final String FB_SIGNUP = BASE_URL + "/users/facebook_auth.json";
    public static final String GPLUS_SIGNUP = BASE_URL + "/users/google_auth.json";
    public static final String FORGOT_PASSWORD = BASE_URL + "/users/password.json";
    public static final String REVERSE_GEOCODING = "https://maps.googleapis.com/maps/api/geocode/json";
    public static final String GET_LOCATIONS = BASE_URL + "/locations.json";
    /**
     * Identical string to GET_LOCATIONS; the two constants differ only in name.
     */
    public static final String POST_LOCATIONS = BASE_URL + "/locations.json";
    public static final String CREATE_TRIP = BASE_URL + "/trips.json";
    /**
     * Identical string to CREATE_TRIP.
     */
    public static final String GET_TRIPS = BASE_URL + "/trips.json";
    public static final String CREATE_TRIP_REQUEST = BASE_URL + "/trip_requests.json";
    /**
     * Stops at the collection path with no id or .json suffix, unlike its neighbours, so a segment
     * has to be appended before use.
     */
    public static final String DELETE_USER = BASE_URL + "/users";
    /**
     * SUB_USER, SUB_TRIP and SUB_INITIATOR_TRIP_REQUEST carry no host and form a full URL only
     * when joined to one.
     */
    public static final String SUB_USER = "/users";
    public static final String SUB_TRIP = "/trips";
    public static final String SIGN_OUT = BASE_URL + "/users/sign_out.json";
    public static final String SUB_SEPARATOR = "/";
    public static final String RATE_DRIVER = BASE_URL + "/ratings.json";
    public static final String UPLOAD_PROFILE_PIC = BASE_URL + "/users/profile_picture.json";
    public static final String POPULAR_LOCATION = BASE_URL + "/locations/popular.json";
    public static final String ALERTS = BASE_URL + "/alerts.json";
    public static final String GET_ALERT = BASE_URL + "/alerts/:id.json";
    /**
     * Identical string to GET_ALERT, token included.
     */
    public static final String DELETE_ALERTS = BASE_URL + "/alerts/:id.json";
    public static final String REFRESH_ALERT = BASE_URL + "/alerts/:id/refresh.json";
    public static final String GET_MATCH_BIKE_TAXIS = BASE_URL + "/trips/:id/matches/bike_taxis.json";
    public static final String GET_MATCH_SHARED_TAXIS = BASE_URL + "/trips/:id/matches/shared_taxis.json";
    public static final String GET_MATCH_TAXIS = BASE_URL + "/trips/:id/matches/all_taxis.json";
    public static final String GET_MATCH_PUBLIC_TRANSPORT = BASE_URL + "/trips/:id/matches/public_transport.json";
    public static final String BUS_ROUTES = BASE_URL + "/public_transport/stops/:stop_id/routes.json";
    /**
     * The :name token sits in the query string rather than the path, so its replacement becomes a
     * query parameter value.
     */
    public static final String SEARCH_STOPS = BASE_URL + "/public_transport/stops.json?name=:name";
    public static final String CANCEL_TRIP = BASE_URL + "/trips/:id/cancel.json";
    public static final String STOPS = BASE_URL + "/public_transport/trips/:agency_id_trip_id/stops.json";
    public static final String CHECK_IN = BASE_URL + "/public_transport/check_in.json";
    public static final String UPDATE_USER = BASE_URL + "/users/details.json";
    public static final String UPDATE_USER_PROFILE_PIC = BASE_URL + "/users/update_profile_picture.json";
    public static final String REQUEST_EMAIL_VERIFY = BASE_URL + "/users/request_email_verification.json";
    public static final String REQUEST_MOBILE_VERIFICATION_OTP = BASE_URL + "/users/request_mobile_verification.json";
    public static final String COMPLETE_MOBILE_VERIFICATION = BASE_URL + "/users/complete_mobile_verification.json";
    public static final String SUB_INITIATOR_TRIP_REQUEST = "/initiator_trip_requests";
    public static final String ADD_OPERATOR_AUTH = BASE_URL + "/users/add_auth.json";
    /**
     * Ends with an empty state parameter, so whatever is appended to the string becomes its value;
     * the redirect target is the RYDER_HTTP host.
     */
    public static final String OLA_AUTH = "https://devapi.olacabs.com/oauth2/authorize?" +
            "response_type=token&client_id=YOUR_OLA_CLIENT_ID" +
            "&redirect_uri=http://www.transitapp.example/&scope=profile%20booking&state=";
    public static final String REGISTER_DEVICE = BASE_URL + "/users/register_device.json";
    public static final String UPDATE_PASSWORD = BASE_URL + "/users/update_password.json";

    /**
     * These two are web pages on a separate host and are not built from BASE_URL.
     */
    public static final String URL_FEEDBACK = "http://www.citymover.example/feedback";

    public static final String URL_TERMS_OF_SERVICE = "http://www.citymover.example/terms-of-service";
}

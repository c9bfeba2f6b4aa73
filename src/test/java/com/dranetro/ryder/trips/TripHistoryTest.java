/*
 * Checks the trip history screen under Robolectric against the in-JVM server from
 * RyderTestSupport. Each test first builds server state over plain HTTP through call. signUp
 * stores the user locally and returns its token, createTrip and book add a trip and its booking,
 * and the server's advance hook moves a booking through its statuses. The test then opens
 * ActivityTrips from ActivityMain's menu and reads a tab through rows, which selects the tab and
 * renders each adapter row itself. The offline test depends on an earlier online visit having
 * written the completed trip to the local copy.
 */
package com.dranetro.ryder.trips;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityCompletedTripDetails;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.activity.ActivityTrips;
import com.dranetro.ryder.adapter.MyFragmentPagerAdapter;
import com.dranetro.ryder.data.DataUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trip history in three tabs (server and SQLite copy) and a completed trip's details. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {

    @Test
    public void completedTripIsListedAndItsDetailsOpen() {
        String token = signUp("history-job@example.com");
        String trip = createTrip(token), request = book(token, trip);
        // RyderApi.advance walks the statuses pending, enroute_pickup, arrived, in_progress and
        // completed, so four calls take a pending booking to completed; fewer would keep it out of
        // tab 2.
        for (int i = 0; i < 4; i++) server().ryder.advance(request);
        ActivityTrips trips = openTrips();
        // Tab 2 is the completed tab; upper-casing lets the label's case vary.
        assertEquals("COMPLETED", tabs(trips).getTabAt(2).getText().toString().toUpperCase());
        List<String> completed = rows(trips, 2);
        assertEquals(1, completed.size());
        // rows gives one "operator|pickup|drop" string per row, so this prefix checks both the
        // operator and the pickup; passing the row as the message shows it on failure.
        assertTrue(completed.get(0), completed.get(0).startsWith("Uber|MG Road"));
        ActivityCompletedTripDetails details = openRow(trips, 2, 0, ActivityCompletedTripDetails.class);
        assertTrue(text(details, R.id.booking_id).startsWith("CRN"));
        assertEquals("Uber uberGO", text(details, R.id.operator_name));
        assertTrue(text(details, R.id.summary_end_point).startsWith("Forum Mall"));
        // The pattern only needs a digit from 1 to 9 somewhere in the text, so "120" or "Rs 85.00"
        // pass while "0" or "0.00" fail.
        assertTrue(text(details, R.id.to_pay_fare_value).matches(".*[1-9][0-9]*.*"));
    }

    @Test
    public void statusDecidesTheTabAndOpenTripsOpenTracking() {
        String token = signUp("history-tabs@example.com");
        createTrip(token);                                    // searching -> pending
        book(token, createTrip(token));                       // accepted -> pending
        String active = createTrip(token), request = book(token, active);
        server().ryder.advance(request);                      // active -> ongoing
        String cancelled = createTrip(token);
        book(token, cancelled);
        // Booking and then cancelling this fourth trip puts it in the completed tab, which is why
        // tab 2 expects exactly one row below.
        call("POST", "/trips/" + cancelled + "/cancel.json", token, "{\"trip\":{\"cancel_reason\":\"Changed my mind\"}}");
        ActivityTrips trips = openTrips();
        // Tab 0 holds the one active trip, tab 1 the searching and accepted trips, and tab 2 the
        // cancelled one.
        assertEquals(1, rows(trips, 0).size());
        assertEquals(2, rows(trips, 1).size());
        assertEquals(1, rows(trips, 2).size());
        clickRow(trips, 0, 0);
        // The intent is read back from the shadow rather than launched, so the tracking screen
        // itself never starts here.
        Intent tracking = shadowOf(trips).getNextStartedActivity();
        assertEquals(ActivityTrachRide.class.getName(), tracking.getComponent().getClassName());
        // The booking id travels as KEY_TRIP_ID and the trip id under the initiator key, so
        // swapping request and active in these asserts would fail.
        assertEquals(request, tracking.getStringExtra("KEY_TRIP_ID"));
        assertEquals(active, tracking.getStringExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID"));
        assertTrue(trips.isFinishing());
    }

    @Test
    public void offlineTheCompletedTabShowsTheStoredCopy() {
        String token = signUp("history-offline@example.com");
        String request = book(token, createTrip(token));
        for (int i = 0; i < 4; i++) server().ryder.advance(request);
        // A first, online visit, fully torn down once the pager has its adapter; the offline
        // asserts below depend on this visit having stored the completed trip.
        ActivityController<ActivityTrips> online = Robolectric.buildActivity(ActivityTrips.class).setup();
        waitUntil(() -> pager(online.get()).getAdapter() != null);
        online.pause().stop().destroy();
        // With no active network info, a connectivity check through this manager reports no
        // connection, so the next visit has to use the stored copy.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityTrips offline = openTrips();
        // Polled, because the stored rows need not be present at the moment the pager is.
        waitUntil(() -> rows(offline, 2).size() == 1);
        // The only booking is completed, so the ongoing tab must stay empty offline too.
        assertEquals(0, rows(offline, 0).size());
        ActivityCompletedTripDetails details = openRow(offline, 2, 0, ActivityCompletedTripDetails.class);
        assertTrue(text(details, R.id.booking_id).startsWith("CRN"));
        assertTrue(text(details, R.id.summary_start_point).startsWith("MG Road"));
    }

    /**
     * Opens the screen the way a user does, through the trips item in ActivityMain's menu, and
     * follow hands back the ActivityTrips that click started. It returns only once the pager has
     * an adapter, which list needs to reach the tab fragments.
     */
    private static ActivityTrips openTrips() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_trips);
        ActivityTrips trips = follow(main, ActivityTrips.class);
        waitUntil(() -> pager(trips).getAdapter() != null);
        return trips;
    }

    private static ViewPager pager(ActivityTrips trips) { return (ViewPager) trips.findViewById(R.id.viewpager); }

    private static TabLayout tabs(ActivityTrips trips) { return (TabLayout) trips.findViewById(R.id.tabs); }

    /** Selects the tab and reads its rows as "operator|pickup|drop". */
    private static List<String> rows(ActivityTrips trips, int tab) {
        ListView list = list(trips, tab);
        List<String> out = new ArrayList<>();
        // A tab whose fragment has no view yet gives a null list, and so an empty result rather
        // than an exception. getView with no convert view inflates a fresh row for each index,
        // whatever is on screen.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tv_operator) + "|" + text(row, R.id.tv_pickup) + "|" + text(row, R.id.tv_drop));
        }
        return out;
    }

    private static ListView list(ActivityTrips trips, int tab) {
        tabs(trips).getTabAt(tab).select();
        waitUntil(() -> true);
        Fragment page = ((MyFragmentPagerAdapter) pager(trips).getAdapter()).getItem(tab);
        // Null when the page's view has not been created yet; rows treats that as an empty tab.
        return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.listView);
    }

    private static void clickRow(ActivityTrips trips, int tab, int row) {
        ListView list = list(trips, tab);
        // The click goes to the view_holder child of a freshly built row. Whatever the screen does
        // next therefore has to come from a listener set on that child in the adapter's getView,
        // not from the ListView's item click.
        list.getAdapter().getView(row, null, list).findViewById(R.id.view_holder).performClick();
    }

    private static <T extends android.app.Activity> T openRow(ActivityTrips trips, int tab, int row, Class<T> expected) {
        clickRow(trips, tab, row);
        return follow(trips, expected);
    }

    private static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    // ----- the server side: a signed-up user and their trips, as the app's other screens would leave them -----

    /** Signs up on the server, stores the user as the app's sign-in does, and returns the token. */
    public static String signUp(String email) {
        // The reply is the user JSON holding authentication_token; this request carries no token.
        JsonObject user = call("POST", "/users.json", null, "{\"user\":{\"name\":\"Asha Rao\",\"email\":\"" + email
                + "\",\"password\":\"secret12\",\"password_confirmation\":\"secret12\"}}").getAsJsonObject();
        // Saved to preferences the way the app's own sign-in does, so activities built afterwards
        // start signed in as this user.
        DataUser.saveUserToPref(DataUser.getUserData(user.toString()));
        // Marks both mobile and email verified through the server's hook, skipping the code and
        // mail steps.
        server().ryder.setVerified(email, true, true);
        return user.get("authentication_token").getAsString();
    }

    private static String createTrip(String token) {
        // Every trip runs from MG Road to Forum Mall, which the row and details asserts rely on;
        // the new trip's id is returned.
        return call("POST", "/trips.json", token, "{\"trip\":{\"start_latitude\":12.9755,\"start_longitude\":77.6068,"
                + "\"start_address\":\"MG Road\",\"destination_latitude\":12.9345,\"destination_longitude\":77.6112,"
                + "\"destination_address\":\"Forum Mall\",\"mode\":\"hitching\",\"number_of_passengers\":1,"
                + "\"fare_chart_classification_name\":\"p2p\"}}").getAsJsonObject().get("id").getAsString();
    }

    /** Books the trip's uberGO (product 1) at its listed fare chart; returns the trip request id. */
    private static String book(String token, String trip) {
        String chart = null;
        // Scans every offer and keeps the fare chart of the last one whose product type id is 1;
        // if no offer matches, chart stays null and the text null is sent.
        for (JsonElement offer : call("GET", "/trips/" + trip + "/matches/all_taxis.json", token, null).getAsJsonArray()) {
            JsonObject o = offer.getAsJsonObject();
            if (o.getAsJsonObject("operator_product_type").get("id").getAsInt() == 1) {
                chart = o.getAsJsonObject("operator_fare_chart").get("id").getAsString();
            }
        }
        // initiator_id ties the booking to the trip; the returned id is the trip request id that
        // advance and the tracking intent use.
        return call("POST", "/trip_requests.json", token, "{\"trip_request\":{\"initiator_id\":\"" + trip
                + "\",\"operator_product_type_id\":\"1\",\"operator_fare_chart_id\":\"" + chart + "\"},\"trip\":{\"number_of_passengers\":1}}")
                .getAsJsonObject().get("id").getAsString();
    }

    public static JsonElement call(String method, String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            // The token goes in the Authentication-Token header, which RyderApi reads before the
            // authentication_token query parameter.
            if (token != null) c.setRequestProperty("Authentication-Token", token);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request; any status of 300 or more fails the test with the
            // method, path and code in the message.
            assertTrue(method + " " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 300);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A 204 has no body, so an empty stream is read instead of the connection's; Gson
            // gives null for that empty text.
            try (InputStream in = c.getResponseCode() == 204 ? new java.io.ByteArrayInputStream(new byte[0]) : c.getInputStream()) {
                for (int n; (n = in.read()) >= 0; ) bytes.write(n);
            }
            return new Gson().fromJson(bytes.toString("UTF-8"), JsonElement.class);
        } catch (java.io.IOException e) {
            // I/O failures become unchecked, so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}

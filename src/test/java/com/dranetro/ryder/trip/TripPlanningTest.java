/*
 * Exercises trip planning from the main screen under Robolectric against the test server: choosing
 * places from popular places, history, the current GPS fix or the map, picking a time, setting
 * home, and the checks that stop a trip before anything reaches the server. Each test signs up a
 * fresh user over raw HTTP and builds the main screen; destination fragments are found in the
 * landing fragment's child manager. Screens the main screen starts for a result are built by
 * startFor and answered by answer, which share the request field, so each answer must follow its
 * own start. What the server stored is read back over the same HTTP helper with the user's token.
 */
package com.dranetro.ryder.trip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dranetro.ryder.R;
import com.dranetro.ryder.RyderTestSupport;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityPlacePicker;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.activity.ActivityTimePicker;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.fragment.FragmentBookTaxiLanding;
import com.dranetro.ryder.fragment.FragmentDestinationHourly;
import com.dranetro.ryder.fragment.FragmentDestinationPoint;
import com.dranetro.ryder.fragment.FragmentLocationHistory;
import com.dranetro.ryder.fragment.FragmentPopularPlaces;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.google.android.gms.location.places.ui.PlacePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Point-to-point and hourly trips from the main screen, picking places, home and work. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanningTest {

    /**
     * Token of the signed-up user; http sends it on every request once set, and the sign-up
     * request itself goes out before it is set.
     */
    private String token;
    private ActivityMain main;
    /**
     * Intent of the screen last started for a result; answer and place deliver results against it,
     * so each new start replaces it.
     */
    private Intent request;

    @Before
    public void signUpAndOpenMain() throws Exception {
        // A random UUID keeps each test's email unique on the server.
        String email = "trip-" + UUID.randomUUID() + "@mail.example";
        DataUser user = DataUser.getUserData(http("POST", "/users.json", "{\"user\":{\"name\":\"Tara Trip\",\"email\":\"" + email
                + "\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\"}}"));
        DataUser.saveUserToPref(user);
        token = user.getAuthentication_token();
        // Fine location is granted before the main screen is built, because later tests feed it
        // GPS fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @Test
    public void pointToPointTripOpensTheOperatorsListWithTheTrip() throws Exception {
        // Pickup and drop come from popular places, then 9:30 tomorrow from the time picker.
        FragmentDestinationPoint point = fragment(FragmentDestinationPoint.class);
        ActivityPlacePicker picker = startFor(point, R.id.destination_from, ActivityPlacePicker.class);
        row(picker, FragmentPopularPlaces.class, "MG Road").performClick();
        answer(picker);
        picker = startFor(point, R.id.destination_to, ActivityPlacePicker.class);
        row(picker, FragmentPopularPlaces.class, "Forum Mall").performClick();
        answer(picker);
        assertEquals("Forum Mall, Koramangala, Bengaluru, Karnataka 560095, India", text(point, R.id.destination_to));
        ActivityTimePicker timePicker = startFor(point, R.id.timer_button, ActivityTimePicker.class);
        TimePicker clock = timePicker.findViewById(R.id.timePicker);
        clock.setHour(9);
        clock.setMinute(30);
        ((RadioButton) timePicker.findViewById(R.id.time_tomorrow)).setChecked(true);
        timePicker.findViewById(R.id.button_ok).performClick();
        // The picker's result carries the chosen time in epoch seconds; it is read before
        // answering, to check the server's starts_at later.
        long seconds = shadowOf(timePicker).getResultIntent().getLongExtra(ActivityTimePicker.KEY_TIME_IN_SECONDS, 0);
        answer(timePicker);
        assertEquals("9:30 AM - Tomorrow", text(point, R.id.destination_at));

        point.getView().findViewById(R.id.destination_go).performClick();
        // The trip handed to the operators list must carry the server's id and the p2p
        // classification.
        NetDataCreateTrip trip = (NetDataCreateTrip) operatorsList().getSerializableExtra("NET_TRIP_DATA");
        assertEquals("p2p", trip.getFareChartClassificationName());
        JSONObject held = latestTrip();
        assertEquals(trip.getTripId(), String.valueOf(held.getLong("id")));
        assertTrue(held.getJSONObject("start").getString("address").startsWith("MG Road, Shanthala Nagar"));
        assertTrue(held.getJSONObject("destination").getString("address").startsWith("Forum Mall"));
        // The server keeps starts_at as zone-less UTC, so the expected value formats the same
        // epoch seconds in UTC: 9:30 at +05:30 gives 04:00:00.
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(seconds)),
                held.getString("starts_at"));
        assertEquals("p2p", held.getString("fare_chart_classification_name"));
    }

    @Test
    public void hourlyPackageTripStartsAtTheDeviceLocation() throws Exception {
        // The geocoder reports itself absent, yet the screen is expected to label the fix "Current
        // location" and still store the full street address in preferences.
        ShadowGeocoder.setIsPresent(false);
        FragmentDestinationHourly hourly = fragment(FragmentDestinationHourly.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(FragmentBookTaxiLanding.FRAGMENT_HOURLY_PACKAGE).select();
        fix(12.9720, 77.6410);
        waitUntil(() -> text(hourly, R.id.destination_hour_from).equals("Current location"));
        assertEquals("Indiranagar 100 Feet Road, Indiranagar, Bengaluru, Karnataka 560038, India",
                PreferenceUtil.getInstance().getStringValue("LOCATION_CURRENT_ADDRESS"));
        hourly.getView().findViewById(R.id.package_name).performClick();
        // package_two is shown as "8 hr 80 km" and reaches the server as the "8hr80km"
        // classification.
        ShadowDialog.getLatestDialog().findViewById(R.id.package_two).performClick();
        assertEquals("8 hr 80 km", text(hourly, R.id.package_name));

        hourly.getView().findViewById(R.id.destination_go).performClick();
        Intent next = operatorsList();
        // An hourly trip goes out in PACKAGE mode, with start and destination stored as the same
        // place.
        assertEquals("PACKAGE", next.getStringExtra("KEY_MODE"));
        JSONObject held = latestTrip();
        assertEquals(((NetDataCreateTrip) next.getSerializableExtra("NET_TRIP_DATA")).getTripId(), String.valueOf(held.getLong("id")));
        assertEquals("8hr80km", held.getString("fare_chart_classification_name"));
        assertTrue(held.getJSONObject("start").getString("address").startsWith("Indiranagar 100 Feet Road"));
        assertEquals(held.getJSONObject("start").toString(), held.getJSONObject("destination").toString());
    }

    @Test
    public void placesComeFromHistoryTheCurrentLocationOrTheMap() throws Exception {
        // Posts a trip first so its two places appear in the location history tab.
        http("POST", "/trips.json", "{\"trip\":{\"start_latitude\":12.9507,\"start_longitude\":77.5848,\"start_full_address\":"
                + "\"Lalbagh Botanical Garden, Mavalli, Bengaluru\",\"destination_latitude\":12.9716,\"destination_longitude\":77.596,"
                + "\"destination_full_address\":\"UB City, Vittal Mallya Road, Bengaluru\"}}");
        FragmentDestinationPoint point = fragment(FragmentDestinationPoint.class);
        ActivityPlacePicker picker = startFor(point, R.id.destination_to, ActivityPlacePicker.class);
        // Tapping a history row's name holder picks that place as it is stored.
        row(picker, FragmentLocationHistory.class, "UB City").findViewById(R.id.name_holder).performClick();
        answer(picker);
        assertEquals("UB City, Vittal Mallya Road, Bengaluru", text(point, R.id.destination_to));

        picker = startFor(point, R.id.destination_from, ActivityPlacePicker.class);
        // Choosing the current location waits for a fix; the picker finishes only after the fix
        // below arrives.
        tab(picker, FragmentLocationHistory.class).getView().findViewById(R.id.holder_currentlocation).performClick();
        fix(12.9770, 77.5712);
        waitUntil(picker::isFinishing);
        answer(picker);
        // The fix becomes a street address after the picker closes, and its latitude, 12.977, is
        // kept in preferences within 1e-4.
        waitUntil(() -> text(point, R.id.destination_from).startsWith("Kempegowda Bus Station, Gandhi Nagar"));
        assertEquals(12.977f, PreferenceUtil.getInstance().getFloatValue("LOCATION_CURRENT_LATITUDE"), 1e-4);

        picker = startFor(point, R.id.destination_from, ActivityPlacePicker.class);
        // The row's icon, unlike its name, opens the map place picker around that history place.
        row(picker, FragmentLocationHistory.class, "Lalbagh Botanical Garden").findViewById(R.id.icon).performClick();
        Intent map = shadowOf(picker).getNextStartedActivityForResult().intent;
        double[] bounds = map.getDoubleArrayExtra(PlacePicker.EXTRA_BOUNDS);
        // Indices 0 and 2 bound the latitude and 1 and 3 the longitude; the history place must lie
        // strictly inside.
        assertTrue(bounds[0] < 12.9507 && 12.9507 < bounds[2] && bounds[1] < 77.5848 && 77.5848 < bounds[3]);
        // The map's answer is given as the place picker's extras; the chosen place replaces the
        // pickup text.
        shadowOf(picker).receiveResult(map, Activity.RESULT_OK, googlePlace("g-1", "Lalbagh West Gate", "Lalbagh West Gate, Bengaluru", 12.9490, 77.5820));
        answer(picker);
        assertEquals("Lalbagh West Gate, Bengaluru", text(point, R.id.destination_from));
    }

    @Test
    public void homeIsSetOnTheMapSavedOnTheServerAndPicked() throws Exception {
        FragmentDestinationPoint point = fragment(FragmentDestinationPoint.class);
        ActivityPlacePicker picker = startFor(point, R.id.destination_to, ActivityPlacePicker.class);
        // A null name returns the list header, which holds the home entry.
        View header = row(picker, FragmentPopularPlaces.class, null);
        assertEquals("Address not set", ((TextView) header.findViewById(R.id.home_place_address)).getText().toString());
        // With no home set, tapping home only shows the toast and keeps the picker open.
        header.findViewById(R.id.home_name_holder).performClick();
        assertEquals("Address not set", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Editing home starts the map place picker; its answer becomes the home address in the
        // header at once and is also saved on the server.
        header.findViewById(R.id.edit_home).performClick();
        Intent map = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, map.getAction());
        shadowOf(picker).receiveResult(map, Activity.RESULT_OK,
                googlePlace("g-home", "Prestige Shantiniketan", "Prestige Shantiniketan, Whitefield, Bengaluru", 12.9907, 77.7289));
        assertEquals("Prestige Shantiniketan, Whitefield, Bengaluru", ((TextView) header.findViewById(R.id.home_place_address)).getText().toString());
        // The save reaches the server later, so popular locations are polled until an entry of
        // type home exists.
        waitUntil(() -> http("GET", "/locations/popular.json", null).contains("\"location_type\":\"home\""));
        JSONObject home = new JSONArray(http("GET", "/locations/popular.json", null)).getJSONObject(0);
        assertEquals("Prestige Shantiniketan, Whitefield, Bengaluru", home.getString("full_address"));
        assertEquals(12.9907, home.getDouble("latitude"), 1e-4);

        // With home set, tapping it now picks it and finishes the picker.
        header.findViewById(R.id.home_name_holder).performClick();
        answer(picker);
        assertEquals("Prestige Shantiniketan, Whitefield, Bengaluru", text(point, R.id.destination_to));
    }

    @Test
    public void destinationChecksStopTheTripBeforeTheServer() throws Exception {
        FragmentDestinationPoint point = fragment(FragmentDestinationPoint.class);
        // Same-place and no-network failures show in this shared message view; missing fields set
        // errors on the fields themselves.
        TextView message = main.findViewById(R.id.error_message);
        View go = point.getView().findViewById(R.id.destination_go);
        go.performClick();
        assertEquals("Select a pickup place", error(point, R.id.destination_from));
        // place answers the picker without building it; identical pickup and drop coordinates give
        // the same-place message.
        place(point, R.id.destination_from, "Cubbon Park, Bengaluru", 12.9763, 77.5929);
        place(point, R.id.destination_to, "Cubbon Park, Bengaluru", 12.9763, 77.5929);
        go.performClick();
        assertEquals("From and To can't be the same", message.getText().toString());
        // A null address answers OK with no data, which is expected to clear the drop field.
        place(point, R.id.destination_to, null, 0, 0);
        assertEquals("", text(point, R.id.destination_to));
        go.performClick();
        assertEquals("Select a drop place", error(point, R.id.destination_to));

        place(point, R.id.destination_to, "Lalbagh, Bengaluru", 12.9507, 77.5848);
        // With no active network the app reports no internet connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        go.performClick();
        assertEquals("No internet connection", message.getText().toString());
        FragmentDestinationHourly hourly = fragment(FragmentDestinationHourly.class);
        hourly.getView().findViewById(R.id.destination_go).performClick();
        assertEquals("This field is required", error(hourly, R.id.destination_hour_from));
        place(hourly, R.id.destination_hour_from, "Lalbagh, Bengaluru", 12.9507, 77.5848);
        hourly.getView().findViewById(R.id.destination_go).performClick();
        assertEquals("Select an hourly package", error(hourly, R.id.package_name));
        hourly.getView().findViewById(R.id.package_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.package_one).performClick();
        // Cleared so that the next "No internet connection" proves the hourly screen set it again.
        message.setText("");
        hourly.getView().findViewById(R.id.destination_go).performClick();
        assertEquals("No internet connection", message.getText().toString());
        waitUntil(() -> true);
        // Nothing was started and the server holds no trips, its list being "[]".
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("[]", http("GET", "/trips.json", null));
    }

    @Test
    public void timePickerRefusesAPastTimeAndTomorrowAddsADay() {
        FragmentDestinationHourly hourly = fragment(FragmentDestinationHourly.class);
        ActivityTimePicker picker = startFor(hourly, R.id.destination_at, ActivityTimePicker.class);
        TimePicker clock = picker.findViewById(R.id.timePicker);
        // 00:00 today is already past, so OK is refused and the picker stays open.
        clock.setHour(0);
        clock.setMinute(0);
        picker.findViewById(R.id.button_ok).performClick();
        assertEquals("You can't select a past time", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        ((RadioButton) picker.findViewById(R.id.time_tomorrow)).setChecked(true);
        picker.findViewById(R.id.button_ok).performClick();
        ZoneId zone = ZoneId.systemDefault();
        // With tomorrow checked, the same 00:00 becomes the start of the next day in the system
        // zone.
        assertEquals(LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toEpochSecond(),
                shadowOf(picker).getResultIntent().getLongExtra(ActivityTimePicker.KEY_TIME_IN_SECONDS, 0));
        answer(picker);
        // Midnight reads as 12:00 AM.
        assertEquals("12:00 AM - Tomorrow", text(hourly, R.id.destination_at));
    }

    // ----- helpers -----

    /** A "gps" fix from the device's location service. */
    private void fix(double lat, double lng) {
        waitUntil(() -> true);
        // A GPS-provider fix stamped with the current time, delivered through the shadow location
        // manager.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The destination tabs are pages of the landing fragment, in its child manager. */
    private <T extends Fragment> T fragment(Class<T> type) {
        // The main screen's attached fragment is the landing fragment; the destination pages are
        // in its child manager.
        return find(main.getAttachedFragment().getChildFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T tab(ActivityPlacePicker picker, Class<T> type) {
        return find(picker.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Returns the first fragment of the type; none found throws an AssertionError naming the
     * class.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String error(Fragment f, int id) {
        CharSequence error = ((TextView) f.getView().findViewById(id)).getError();
        // getError is null when no error is set, and null is passed on so asserts can compare it.
        return error == null ? null : error.toString();
    }

    /** Clicks the view and starts the screen the fragment started for a result. */
    private <T extends Activity> T startFor(Fragment f, int viewId, Class<T> expected) {
        f.getView().findViewById(viewId).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric records the start both as a for-result start and as a plain start; this
        // assert also takes it off the plain queue, so operatorsList later finds only the
        // operators list.
        assertEquals(request, shadowOf(main).getNextStartedActivity());
        assertEquals(expected.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(expected, request).setup().get();
    }

    /** Hands the finished screen's result back to the main screen, as Android does. */
    private void answer(Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's own result code and intent against the stored request.
        shadowOf(main).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitUntil(() -> true);
    }

    /** Answers the place picker started from the field as it answers: a place's bundle, or OK without one. */
    private void place(Fragment f, int field, String address, double lat, double lng) {
        f.getView().findViewById(field).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drains the plain-start record of the same intent, as startFor does.
        shadowOf(main).getNextStartedActivity();
        DataLocation location = new DataLocation();
        location.setName(address);
        location.setAddress(address);
        location.setLat(lat);
        location.setLng(lng);
        // RESULT_OK with the location's bundle as extras; a null address sends null data.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, address == null ? null : new Intent().putExtras(location.getBundle()));
    }

    /** The list row of the picker's tab with this place name; the list's header for a null name. */
    private static View row(ActivityPlacePicker picker, Class<? extends Fragment> tab, String name) {
        ListView list = tab(picker, tab).getView().findViewById(R.id.listView);
        int first = list.getHeaderViewsCount();
        // Rows load after the tab is shown, so the wait is for more rows than the header count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > first);
        // For a null name the loop starts at 0 and returns the first view, the header.
        for (int i = name == null ? 0 : first; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name == null || ((TextView) row.findViewById(R.id.placeName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no place " + name);
    }

    private static Intent googlePlace(String id, String name, String address, double lat, double lng) {
        return new Intent().putExtra(PlacePicker.EXTRA_PLACE_ID, id).putExtra(PlacePicker.EXTRA_PLACE_NAME, name)
                .putExtra(PlacePicker.EXTRA_PLACE_ADDRESS, address).putExtra(PlacePicker.EXTRA_PLACE_LAT, lat)
                .putExtra(PlacePicker.EXTRA_PLACE_LNG, lng);
    }

    /** The operators list the main screen opened, with the trip it was given. */
    private Intent operatorsList() {
        Intent[] next = new Intent[1];
        // Polls the plain-start queue; earlier starts must already have been drained, or the class
        // check fails.
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ActivityShowOperatorsList.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(next[0].getSerializableExtra("NET_TRIP_DATA"));
        return next[0];
    }

    private JSONObject latestTrip() throws Exception {
        // Element 0 of the server's trip list; in the tests that read it, the user has only the
        // trip the screen created.
        return new JSONArray(http("GET", "/trips.json", null)).getJSONObject(0);
    }

    private String http(String method, String path, String body) {
        try {
            // Talks to the test server directly over HTTP, apart from the app's network layer.
            HttpURLConnection c = (HttpURLConnection) new URL(RyderTestSupport.server().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("Authentication-Token", token);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and above are read from the error stream, so failing replies come
            // back as text instead of throwing.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads one byte at a time until -1, then decodes the whole reply as UTF-8.
                for (int b; (b = in.read()) >= 0; ) out.write(b);
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            // IO failures become unchecked, so callers inside lambdas such as waitUntil need no
            // try block.
            throw new UncheckedIOException(e);
        }
    }
}

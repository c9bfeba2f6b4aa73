/*
 * Drives the departure-alert screens end to end against the test server: building an alert by
 * stop, route and time, then checking it in the list and in the server's alerts, deleting it,
 * tracking it, opening it from a push, and searching stops. Tests that need a ready alert create
 * it directly through the server's API with createAlert, then reach the UI through openAlerts. The
 * UI path runs openStopSearch, then pickStop, then the route row click, submit and the time picker
 * result, in that order. Each later step looks up views that exist only once the earlier one has
 * finished. Screen contents arrive asynchronously, so every read is preceded by a waitUntil on the
 * condition it needs.
 */
package com.dranetro.ryder.alerts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.view.inputmethod.EditorInfo;

import com.dranetro.ryder.MyGcmListenerService;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityAlertTrack;
import com.dranetro.ryder.activity.ActivityAlerts;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityTimePicker;
import com.dranetro.ryder.data.DataBusStop;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static com.dranetro.ryder.trips.TripHistoryTest.call;
import static com.dranetro.ryder.trips.TripHistoryTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Departure alerts - build one (stop, route, time), list, delete, track it, and the push that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Test
    public void alertIsBuiltSavedListedAndDeleted() {
        String token = signUp("alerts-job@example.com");
        ActivityAlerts alerts = openStopSearch();
        ListView first = pickStop(alerts, "MG Road");
        waitUntil(() -> first.getAdapter().getCount() > 0);
        // Chooses a route for the first stop only so that the old stop's routes are in place when
        // a second stop is picked below.
        first.getAdapter().getView(0, null, first).findViewById(R.id.ll_bus_route).performClick();
        // Leaves the route step so the new alert's stop can be chosen again.
        alerts.onBackPressed();
        ListView routes = pickStop(openStopSearch(alerts), "Silk Board");
        // Checked before waiting: right after a new stop is picked, the route list must be empty
        // rather than still showing the earlier stop's routes.
        assertEquals("a new stop's route step lists none of the last stop's routes", 0, routes.getAdapter().getCount());
        waitUntil(() -> routes.getAdapter().getCount() > 0);
        routes.getAdapter().getView(0, null, routes).findViewById(R.id.ll_bus_route).performClick();
        alerts.findViewById(R.id.submit).performClick();

        // Submitting hands the time choice to a separate activity started for a result, so the
        // test builds it from that same intent and feeds its result back to the alerts screen by
        // hand.
        Intent pick = shadowOf(alerts).getNextStartedActivity();
        assertEquals(ActivityTimePicker.class.getName(), pick.getComponent().getClassName());
        ActivityTimePicker picker = Robolectric.buildActivity(ActivityTimePicker.class, pick).setup().get();
        // Thirty minutes ahead unless that would cross midnight; at 23:45, for example, 00:15 is
        // not after 23:45, so the current time is used and the alert stays on the same day.
        LocalTime time = LocalTime.now().plusMinutes(30).isAfter(LocalTime.now()) ? LocalTime.now().plusMinutes(30) : LocalTime.now();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(time.getHour());
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(time.getMinute());
        picker.findViewById(R.id.button_ok).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not return activity results by itself, so the picker's result intent is
        // delivered to the alerts screen explicitly.
        shadowOf(alerts).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> alerts.findViewById(R.id.save_alert) != null);
        assertEquals("Silk Board Junction", text(alerts, R.id.stop_name));
        alerts.findViewById(R.id.save_alert).performClick();

        RecyclerView list = waitForList(alerts, 1);
        View row = list.getChildAt(0);
        assertEquals("Silk Board Junction", text(row, R.id.address));
        // The chosen time as a 12-hour clock, for example 14:05 as "02:05 PM"; both sides are
        // upper-cased because the AM/PM marker's case depends on the locale.
        assertEquals(time.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault())).toUpperCase(), text(row, R.id.tv_subtime).toUpperCase());
        // The server must hold exactly the saved alert, with the headsign the row shows as its
        // title.
        JsonArray held = call("GET", "/alerts.json", token, null).getAsJsonArray();
        assertEquals(1, held.size());
        assertEquals(text(row, R.id.title), held.get(0).getAsJsonObject().getAsJsonObject("route").get("headsign").getAsString());
        // An alert saved through the UI carries a lead of 600 seconds, ten minutes.
        assertEquals(600, held.get(0).getAsJsonObject().get("lead_seconds").getAsInt());

        row.findViewById(R.id.image_delete).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.no_records).getVisibility());
        assertEquals(0, call("GET", "/alerts.json", token, null).getAsJsonArray().size());
    }

    @Test
    public void trackingAnAlertShowsItsNextDeparturesAndRefreshes() {
        String token = signUp("alerts-track@example.com");
        String id = createAlert(token);
        ActivityAlerts alerts = openAlerts();
        waitForList(alerts, 1).getChildAt(0).findViewById(R.id.alert_layout).performClick();
        ActivityAlertTrack track = follow(alerts, ActivityAlertTrack.class);
        waitUntil(() -> !text(track, R.id.optimal_duration).isEmpty());
        assertOptimal(track, token, id);
        assertEquals(3, ((RecyclerView) track.findViewById(R.id.other_options)).getAdapter().getItemCount());
        ((TextView) track.findViewById(R.id.optimal_duration)).setText("");
        track.findViewById(R.id.refresh).performClick();
        waitUntil(() -> !text(track, R.id.optimal_duration).isEmpty());
        assertOptimal(track, token, id);
    }

    @Test
    public void alertPushOpensTheAlertOnTheMainScreen() {
        String id = createAlert(signUp("alerts-push@example.com"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The data extra carries the created alert's id as obj_id, and the tracking screen must
        // open with that same id.
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("message", "Your bus leaves in 10 minutes")
                .putExtra("data", "{\"obj_id\":" + id + "}");
        // Delivers the push directly to the listener service with flags 0 and start id 1, without
        // going through any messaging backend.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        ActivityAlertTrack track = follow(main, ActivityAlertTrack.class);
        assertEquals(id, track.getIntent().getStringExtra("id"));
        waitUntil(() -> !text(track, R.id.optimal_duration).isEmpty());
    }

    @Test
    public void stopSearchStartsAtThreeCharactersOrOnTheKeyboardAction() {
        signUp("alerts-search@example.com");
        ActivityAlerts alerts = openStopSearch();
        EditText field = (EditText) alerts.findViewById(R.id.bus_stop);
        ListView stops = (ListView) alerts.findViewById(R.id.listview_stops);
        field.setText("Si");
        // A one-second wall-clock pause shows that a two-letter query starts no search at all,
        // rather than one that is merely slow.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(0, stops.getAdapter().getCount());
        field.setText("Sil");
        waitUntil(() -> stops.getAdapter().getCount() == 1);
        assertEquals("Silk Board Junction", ((DataBusStop) stops.getAdapter().getItem(0)).getName());
        // "MG" is also two letters, so only the keyboard's search action can produce the MG Road
        // result awaited below.
        field.setText("MG");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> "MG Road".equals(((DataBusStop) stops.getAdapter().getItem(0)).getName()));
    }

    /**
     * Reaches the alerts list the way a user does, through the main screen's alerts menu item.
     */
    private static ActivityAlerts openAlerts() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_alerts);
        return follow(main, ActivityAlerts.class);
    }

    /** From the list, "add" opens the new alert's screen, and its stop opens the stop search. */
    private static ActivityAlerts openStopSearch() {
        ActivityAlerts alerts = openAlerts();
        waitUntil(() -> alerts.findViewById(R.id.add_alert) != null);
        alerts.findViewById(R.id.add_alert).performClick();
        return openStopSearch(alerts);
    }

    /** The new alert's stop opens the stop search. */
    private static ActivityAlerts openStopSearch(ActivityAlerts alerts) {
        waitUntil(() -> alerts.findViewById(R.id.holder_stop_name) != null);
        alerts.findViewById(R.id.holder_stop_name).performClick();
        waitUntil(() -> alerts.findViewById(R.id.bus_stop) != null);
        return alerts;
    }

    /** Picks the first stop found for the name; the route step is shown before its routes arrive. */
    private static ListView pickStop(ActivityAlerts alerts, String name) {
        ((EditText) alerts.findViewById(R.id.bus_stop)).setText(name);
        ListView stops = (ListView) alerts.findViewById(R.id.listview_stops);
        waitUntil(() -> stops.getAdapter().getCount() > 0);
        stops.performItemClick(null, 0, 0);
        // The route step is a fragment transaction, so it is run at once to make route_list
        // findable.
        alerts.getSupportFragmentManager().executePendingTransactions();
        return (ListView) alerts.findViewById(R.id.route_list);
    }

    /**
     * Returns the alert list once it shows exactly the given number of rows.
     */
    private static RecyclerView waitForList(ActivityAlerts alerts, int rows) {
        waitUntil(() -> alerts.findViewById(R.id.alert_list) != null);
        RecyclerView list = (RecyclerView) alerts.findViewById(R.id.alert_list);
        waitUntil(() -> {
            // A RecyclerView creates its row views only during layout, so each poll measures and
            // lays the list out at 480 by 800 before counting children.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == rows;
        });
        return list;
    }

    /** The shown wait is the server's, read just before or after (a minute may turn in between). */
    private static void assertOptimal(ActivityAlertTrack track, String token, String id) {
        String shown = text(track, R.id.optimal_duration);
        String now = minutes(track, token, id);
        assertTrue(shown + " vs " + now, Arrays.asList(now.split("\\|")).contains(shown));
    }

    /**
     * Returns the formatted wait for the server's current duration and for one minute more, joined
     * by "|"; a server value of 12 gives the format of 12 and of 13. The extra minute covers a
     * minute passing between the screen's read and this one.
     */
    private static String minutes(Activity a, String token, String id) {
        String m = call("GET", "/alerts/" + id + ".json", token, null).getAsJsonObject().getAsJsonObject("transit")
                .getAsJsonObject("optimal").get("duration").getAsString();
        return a.getString(R.string.format_minutes, m) + "|" + a.getString(R.string.format_minutes, "" + (Integer.parseInt(m) + 1));
    }

    /** Silk Board Junction (BLR-11) on the first route leaving it, at 30 minutes from now. */
    private static String createAlert(String token) {
        JsonObject route = call("GET", "/public_transport/stops/BLR-11/routes.json", token, null).getAsJsonArray().get(0).getAsJsonObject();
        // The start time is in Unix seconds, now plus 1800, which is thirty minutes; route,
        // pattern and direction are copied from the first route the server lists for the stop.
        return call("POST", "/alerts.json", token, "{\"alert\":{\"alert_type\":\"PUBLIC_TRANSPORT\",\"route_id\":\"" + route.get("id").getAsString()
                + "\",\"pattern_id\":\"" + route.get("pattern_id").getAsString() + "\",\"stop_id\":\"BLR-11\",\"direction\":\""
                + route.get("direction").getAsString() + "\",\"start_time\":" + (System.currentTimeMillis() / 1000 + 1800) + ",\"lead_seconds\":600}}")
                .getAsJsonObject().get("id").getAsString();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
}

/*
 * Each test signs up a fresh user, creates a trip and opens the operator list through the
 * Operators helpers, then drives that list against the stub server. Taps go to views inside the
 * fragment the activity has attached. Results are read back from the list adapter, from started
 * intents and dialogs, or from the server through lastTrip. Filter changes go through a real
 * ActivityFilter built from the intent the list started, and apply hands its result back.
 * Responses arrive asynchronously, so every check that depends on the network waits with
 * waitUntil.
 */
package com.dranetro.ryder.operators;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityFilter;
import com.dranetro.ryder.activity.ActivityGetAuth;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityOTPVerify;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.EnumOperatorsHexVal;
import com.dranetro.ryder.fragment.FragmentLoginForAuth;
import com.dranetro.ryder.fragment.FragmentShowOperatorsList;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.URLS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static com.dranetro.ryder.operators.Operators.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the operator list rests on: sorting, filters, a type with no cabs, the 409 refresh, the 449 login, the verification codes, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OperatorRulesTest {

    /**
     * Projects the rows to their fares in display order, so comparing the result with sorted(...)
     * shows whether the list is ordered by fare.
     */
    private static List<Float> fares(List<DataOperator> rows) {
        List<Float> out = new ArrayList<>();
        for (DataOperator o : rows) out.add(o.getFare());
        return out;
    }

    /**
     * Projects the rows to getDuration in display order, for the same comparison by ETA.
     */
    private static List<Float> etas(List<DataOperator> rows) {
        List<Float> out = new ArrayList<>();
        for (DataOperator o : rows) out.add(o.getDuration());
        return out;
    }

    /**
     * Sorts a copy by natural order so the caller can still compare the shown order with it; the
     * input list is left as it was.
     */
    private static <T extends Comparable<T>> List<T> sorted(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Looks the id up in the attached fragment's view rather than the activity root, so it finds
     * the fragment's buttons; the cast fails unless the activity is an ActivityShowOperatorsList
     * with a fragment view attached.
     */
    private static void click(Activity activity, int id) {
        ((ActivityShowOperatorsList) activity).getAttachedFragment().getView().findViewById(id).performClick();
    }

    /**
     * The filter gives each operator a row whose view id is the enum's getNumVal(); the click goes
     * to that row's holder child.
     */
    private static void toggleOperator(ActivityFilter filter, EnumOperatorsHexVal operator) {
        filter.findViewById(operator.getNumVal()).findViewById(R.id.holder).performClick();
    }

    /**
     * Sorts by ETA and then by cost, then checks that choosing ride time in the filter yields the
     * cost order.
     */
    @Test
    public void sortsByEtaAndByCostAndRideTimeFallsBackToCost() {
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        click(activity, R.id.fab_sort_by_eta);
        assertEquals(sorted(etas(rows(activity))), etas(rows(activity)));
        // Proves that this trip's ETA order and fare order differ, so the cost check below can't
        // pass just because the list happened to be in fare order already.
        assertNotEquals(sorted(fares(rows(activity))), fares(rows(activity)));
        click(activity, R.id.fab_sort_by_cost);
        assertEquals(sorted(fares(rows(activity))), fares(rows(activity)));

        // Returns to ETA order first, so that a fare order seen after apply can only come from the
        // ride-time choice.
        click(activity, R.id.fab_sort_by_eta);
        ActivityFilter filter = filter(activity);
        filter.findViewById(R.id.sort_by_ride_time).performClick();
        apply(activity, filter);
        // Picking ride time in the filter gives exactly the cost order.
        assertEquals(sorted(fares(rows(activity))), fares(rows(activity)));
    }

    /** Bike taxis and shared cabs don't go as far as the airport: their lists offer the next type until one has cabs. */
    @Test
    public void aTypeWithNoCabsForTheTripOffersTheNextType() {
        // A fresh user is needed before the trip can be created.
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators(place("MG Road", "MG Road, Shanthala Nagar, Bengaluru", 12.9755, 77.6068),
                place("Kempegowda International Airport", "Kempegowda International Airport, Devanahalli, Bengaluru", 13.1986, 77.7066));
        // Starts on the shared tab; the loop then follows two types in turn that offer no cabs for
        // this trip.
        tab(activity, R.id.shared_taxi);
        for (int i = 0; i < 2; i++) {
            // Keeps the fragment shown before the tap, so the waits can tell when another type's
            // fragment replaces it.
            Object shown = activity.getAttachedFragment();
            // Waits until the no-cabs holder of this same fragment is showing, so the button
            // tapped next belongs to the current view.
            waitUntil(() -> shown.equals(activity.getAttachedFragment()) && activity.findViewById(R.id.holder_no_taxis).isShown());
            click(activity, R.id.button_try_other_type); // shared cabs, then bike taxis
            // The tap is done once a different fragment is attached; the next pass then waits for
            // that fragment's own no-cabs holder.
            waitUntil(() -> !shown.equals(activity.getAttachedFragment()));
        }
        // After two hops the third type has rows, and its no-cabs holder must be hidden.
        waitUntil(() -> !rows(activity).isEmpty());
        assertFalse(activity.findViewById(R.id.holder_no_taxis).isShown());
    }

    @Test
    public void carTypeMaskAndOperatorSetNarrowTheListAndClearingRestoresIt() {
        // Narrows the taxi list by car type, then by car type and operators, then to nothing, and
        // checks that clearing restores the full list.
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        ActivityFilter filter = filter(activity);
        // The filter screen shows one row per operator; this fixture has six.
        assertEquals(6, ((ViewGroup) filter.findViewById(R.id.linear_layout_holder_service_provider)).getChildCount());
        filter.findViewById(R.id.car_sedan).performClick();
        filter.findViewById(R.id.car_suv).performClick();
        apply(activity, filter);
        // The rows are sorted before comparing, so only which car types remain is checked, not
        // their order.
        assertEquals(Arrays.asList("sedan", "sedan", "sedan", "sedan", "suv"), sorted(carTypes(rows(activity))));

        filter = filter(activity);
        // The reopened filter carries, in its intent, the mask the list kept from the last apply;
        // the sedan and SUV picks combine to 6.
        assertEquals(6, filter.getIntent().getIntExtra(ActivityFilter.KEY_CAR_TYPE, 0));
        // Clicking SUV again deselects it, leaving sedan; the two operator toggles put those
        // operators in the selected set.
        filter.findViewById(R.id.car_suv).performClick();
        toggleOperator(filter, EnumOperatorsHexVal.OLA);
        toggleOperator(filter, EnumOperatorsHexVal.MERU);
        apply(activity, filter);
        // Only two rows match sedan and the chosen operators.
        assertEquals(Arrays.asList("Meru Sedan", "Prime"), sorted(names(rows(activity))));

        filter = filter(activity);
        // Toggling one operator off again, deselecting sedan and choosing luxury leaves a
        // combination that no row matches.
        toggleOperator(filter, EnumOperatorsHexVal.MERU);
        filter.findViewById(R.id.car_sedan).performClick();
        filter.findViewById(R.id.car_luxury).performClick();
        apply(activity, filter);
        View view = activity.getAttachedFragment().getView();
        // An empty result shows its own holder; rows() reads as empty because the list is hidden
        // or has no items.
        assertEquals(View.VISIBLE, view.findViewById(R.id.holder_no_filter_result).getVisibility());
        assertTrue(rows(activity).isEmpty());

        // Clearing restores all 11 rows in the default cost order.
        click(activity, R.id.button_clear_filters);
        assertEquals(11, rows(activity).size());
        assertEquals(sorted(fares(rows(activity))), fares(rows(activity)));
        filter = filter(activity);
        // A default of -1 keeps a missing extra from passing as the cleared mask 0; the operator
        // set must also come back empty, so clearing resets what the filter opens with next time.
        assertEquals(0, filter.getIntent().getIntExtra(ActivityFilter.KEY_CAR_TYPE, -1));
        assertTrue(((java.util.Set<?>) filter.getIntent().getSerializableExtra(ActivityFilter.KEY_OPERATORS_SELECT_SET)).isEmpty());
    }

    @Test
    public void changedFaresAnswer409AndTheListIsReloaded() {
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        FragmentShowOperatorsList list = list(activity, R.id.taxi);
        // Records the fare chart id the row holds before the server changes its fares.
        long chart = rows(activity).get(names(rows(activity)).indexOf("Mega Sedan")).getOperatorFareChart().getId();
        // Makes the server's fares for this operator differ from the ones the list holds, so the
        // booking below is refused with 409.
        api().reviseFares("Mega Cabs");
        book(activity, "Mega Sedan");
        Dialog changed = dialog("Fares updated");
        // The list refreshes while the dialog is up; a changed chart id shows that fresh fares
        // reached the row.
        waitUntil(() -> rows(activity).get(names(rows(activity)).indexOf("Mega Sedan")).getOperatorFareChart().getId() != chart);
        // The refresh happens in place: the same list fragment stays and the activity does not
        // finish.
        assertTrue(activity.getAttachedFragment() == list && !activity.isFinishing());
        changed.findViewById(R.id.button_ok).performClick();

        // Booking again with the refreshed chart succeeds and opens tracking.
        book(activity, "Mega Sedan");
        trackedRequest(activity);
    }

    @Test
    public void operatorLoginNeedsAGrantTheServerIssued() {
        // Shows that only a grant the server issued lets the operator login through: a refused or
        // unissued token leaves the booking undone.
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        book(activity, "Prime");
        // Booking this operator first asks the user to log in to it; OK opens the login fragment.
        dialog("Log in to Ola").findViewById(R.id.button_ok).performClick();
        waitUntil(() -> activity.getAttachedFragment() instanceof FragmentLoginForAuth);
        FragmentLoginForAuth login = (FragmentLoginForAuth) activity.getAttachedFragment();
        // handleRedirect returns false for a URL outside URLS.RYDER_HTTP and true for one under
        // it.
        assertFalse(login.handleRedirect("https://devapi.olacabs.com/oauth2/authorize?x=1"));
        // An error fragment in the redirect is handled by showing the please_try_again toast.
        assertTrue(login.handleRedirect(URLS.RYDER_HTTP + "#error=access_denied"));
        assertEquals(activity.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());

        // A token the server never issued: the fragment sends it and shows the progress wheel
        // until the server answers.
        login.handleRedirect(URLS.RYDER_HTTP + "#access_token=forged&expires_in=3600");
        View progress = activity.findViewById(R.id.progress_wheel);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitUntil(() -> progress.getVisibility() == View.GONE);
        // After the refusal the login fragment stays and nothing is started.
        assertTrue(activity.getAttachedFragment() == login);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        waitUntil(() -> activity.getAttachedFragment() instanceof FragmentShowOperatorsList);
        // Back returns to the list, and the server's trip holds no trip request.
        assertEquals(0, lastTrip().optJSONArray("initiator_trip_requests").length());

        // A separate ActivityGetAuth gets the operator row as an extra and a code the server
        // issued; it finishes with AUTH_SENT_SUCCESS set, and booking the same row then reaches
        // tracking.
        Intent intent = new Intent(activity, ActivityGetAuth.class).putExtra(ActivityGetAuth.OPERATOR, rows(activity).get(names(rows(activity)).indexOf("Prime")));
        ActivityGetAuth getAuth = Robolectric.buildActivity(ActivityGetAuth.class, intent).setup().get();
        ((FragmentLoginForAuth) getAuth.getAttachedFragment()).handleRedirect(URLS.RYDER_HTTP + "?code=" + api().issueOperatorToken("ola"));
        waitUntil(getAuth::isFinishing);
        assertTrue(shadowOf(getAuth).getResultIntent().getBooleanExtra(ActivityGetAuth.AUTH_SENT_SUCCESS, false));
        book(activity, "Prime");
        trackedRequest(activity);
    }

    @Test
    public void unverifiedMobileIsAskedFirstAndOpensTheOtpScreen() {
        // Mobile unverified, so booking stops at a verification dialog.
        signUp(false, false);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        book(activity, "Mega Sedan");
        // OK on that dialog starts ActivityOTPVerify with the flag asking it to request a code as
        // it opens, and the list stays open behind it.
        dialog("Verify your mobile number").findViewById(R.id.button_ok).performClick();
        Intent otp = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOTPVerify.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getBooleanExtra("KEY_OTP_REQUEST_ON_CREATE", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingTheTripBeforeBookingCancelsItAsChangedMyMind() throws Exception {
        // Editing the trip from the list cancels the server trip with the reason "Changed my
        // mind".
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        FragmentShowOperatorsList list = list(activity, R.id.taxi);
        ListView listView = list.getView().findViewById(R.id.operator_list);
        // Binds adapter position 0 directly, as the list would, and taps the edit control in that
        // view.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.edit_holder).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        ((CheckBox) warning.findViewById(R.id.checkbox_dont_show_again)).setChecked(true);
        warning.findViewById(R.id.dialogue_btn_ok).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // ActivityMain is started with WHICH_FRAGMENT 0.
        assertEquals(0, main.getIntExtra("WHICH_FRAGMENT", -1));
        // The server cancels the trip asynchronously, so its status is polled before the reason is
        // read.
        waitUntil(() -> "cancelled".equals(lastTrip().optString("status")));
        JSONObject trip = lastTrip();
        assertEquals("Changed my mind", trip.getString("cancel_reason"));
        assertTrue(PreferenceUtil.getInstance().getBooleanValue("PREF_KEY_EDIT_FROM_TO_DIALOGUE_SHOW", false));
    }
}

/*
 * Hosts the screen for choosing how to ride on a trip that has already been created: taxi, shared
 * cab, bike taxi and public transport lists share one content area, with a transport-type bar
 * below and price details and operator login screens as extra steps. switchFragment is the one
 * navigation path, and it saves the last list shown in preferences so handleIntent can reopen it.
 * Booking starts from fragment callbacks, asks for seats on shared fares, then either opens an
 * operator's own app or sends a server request whose result opens the ride tracking screen. The
 * trip from the intent is shared by every step, and leaving before a booking is sent cancels the
 * trip and returns to the main screen.
 */
package com.dranetro.ryder.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.CallbackTransportationType;
import com.dranetro.ryder.callbacks.NumberOfSeatsClickListener;
import com.dranetro.ryder.data.DataInitiatorTripRequest;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.DataUiDataBookCab;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.EnumTaxiOperator;
import com.dranetro.ryder.data.EnumTransportationType;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.fragment.FragmentEstimationPrices;
import com.dranetro.ryder.fragment.FragmentLoginForAuth;
import com.dranetro.ryder.fragment.FragmentPublicTransport;
import com.dranetro.ryder.fragment.FragmentShowOperatorsList;
import com.dranetro.ryder.fragment.FragmentTransportTypeHolder;
import com.dranetro.ryder.helper.DialogueHelper;
import com.dranetro.ryder.helper.HelperThirdPartyAppLaunch;
import com.dranetro.ryder.netdata.NetDataAddOperatorAuth;
import com.dranetro.ryder.netdata.NetDataCancelTrip;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataCreateTripRequest;
import com.dranetro.ryder.netdata.NetDataRequest;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ActivityShowOperatorsList extends MyActivityFragmentHolder {
    private static final String TAG = "RYA:AcShowOperators";

    /**
     * Preference key for the last list fragment ID shown. switchFragment writes only IDs 1, 4, 5
     * and 6 to it, so the price estimate and login screens are never restored.
     */
    private static final String LAST_FRAGMENT_ATTACHED = "LAST_FRAGMENT_ATTACHED";
    /**
     * Intent extra carrying the NetDataCreateTrip that handleIntent reads. Every list fragment and
     * every booking request takes the trip ID and places from it.
     */
    public static final String NET_TRIP_DATA = "NET_TRIP_DATA";
    public static final String KEY_LATITUDE = "KEY_LATITUDE";
    public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    public static final String KEY_START_TIME_STRING = "KEY_START_TIME_STRING";
    public static final String KEY_DESTINATION_NAME = "KEY_DESTINATION_NAME";
    public static final String KEY_START_NAME = "KEY_START_NAME";
    public static final String KEY_TRIP_ID = "KEY_TRIP_ID";
    /**
     * Intent extra for the trip mode. A value of PACKAGE, in any letter case, hides the public
     * transport tab and forces the taxi list.
     */
    public static final String KEY_MODE = "KEY_MODE";

    /**
     * Fragment IDs passed to switchFragment. Values 1, 4, 5 and 6 are also the saved last-tab
     * value, and transportationType maps them to transport types.
     */
    private static final int FRAGMENT_OPERATORS_LIST = 1;
    private static final int FRAGMENT_PRICE_ESTIMATE = 2;
    private static final int FRAGMENT_LOGIN_FOR_AUTH = 3;
    private static final int FRAGMENT_SHARED_CAB_OPERATORS_LIST = 4;
    private static final int FRAGMENT_PUBLIC_TRANSPORT = 5;
    private static final int FRAGMENT_BIKE_TAXIS = 6;
    /**
     * Set to true once an in-app booking request is sent. While it is true, deleteUnsuccessTrip
     * does nothing, so leaving the screen no longer cancels the trip or navigates to the main
     * screen.
     */
    private boolean mTripBookClicked = false;

    /**
     * Each fragment is created once with the activity and reused on every switch, so trip details,
     * callbacks and fragment state survive tab changes.
     */
    private FragmentPublicTransport mFragmentPublicTransport = new FragmentPublicTransport();
    private FragmentShowOperatorsList mFragmentShowTaxiOperatorsList = new FragmentShowOperatorsList();
    /**
     * Three instances of the same list fragment that differ only by the transport type set in
     * onCreate.
     */
    private FragmentShowOperatorsList mFragmentShowBikeTaxiOperatorsList = new FragmentShowOperatorsList();
    private FragmentShowOperatorsList mFragmentShowSharedCabOperatorsList = new FragmentShowOperatorsList();
    private FragmentEstimationPrices mFragmentEstimationPrices = new FragmentEstimationPrices();
    private FragmentLoginForAuth mFragmentLoginForAuth = new FragmentLoginForAuth();
    private FragmentTransportTypeHolder mFragmentTransportTypeHolder = new FragmentTransportTypeHolder();

    /**
     * Trip received through the intent. Its trip ID is used both as the initiator ID of booking
     * requests and as the ID cancelled on back.
     */
    NetDataCreateTrip mNetDataCreateTrip;

    /**
     * Overwritten by the KEY_MODE extra in handleIntent, which can leave it null, so every check
     * calls TextUtils.isEmpty before comparing.
     */
    private String mMode="P2P";

    /**
     * Moves to the next list when the current one has nothing suitable. Taxi goes to shared cabs
     * and shared cabs go to bike taxis; any other type, bike or public transport, goes back to the
     * taxi list.
     */
    public void tryOtherOption(EnumTransportationType enumTransportationType) {
        if(enumTransportationType==EnumTransportationType.TAXI){
            switchFragment(FRAGMENT_SHARED_CAB_OPERATORS_LIST);
        }else if(enumTransportationType==EnumTransportationType.SHARED_TAXI){
            switchFragment(FRAGMENT_BIKE_TAXIS);
        }else{
            switchFragment(FRAGMENT_OPERATORS_LIST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is given to the parent before its onCreate runs. The list fragments get their
        // transport type before handleIntent attaches one of them.
        super.setLayout(R.layout.activity_operators_list);
        super.onCreate(savedInstanceState);

        mFragmentShowTaxiOperatorsList.setTransportationType(EnumTransportationType.TAXI);
        mFragmentShowSharedCabOperatorsList.setTransportationType(EnumTransportationType.SHARED_TAXI);
        mFragmentShowBikeTaxiOperatorsList.setTransportationType(EnumTransportationType.BIKE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs the full setup again, so a new trip replaces the one held by every fragment and the
        // screen is chosen afresh.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Wires the callbacks and the trip into all fragments, then picks the first screen. In package
     * mode the public transport tab is hidden and the taxi list is forced. Otherwise the saved
     * list ID is restored; for example, a saved 4 reopens shared cabs.
     */
    private void handleIntent(Intent intent){
        if(intent!=null){
            mFragmentEstimationPrices.setCallback(mCallBack);
            mFragmentShowTaxiOperatorsList.setCallback(mCallBack);
            mFragmentShowSharedCabOperatorsList.setCallback(mCallBack);
            mFragmentShowBikeTaxiOperatorsList.setCallback(mCallBack);
            mNetDataCreateTrip =(NetDataCreateTrip)intent.getSerializableExtra(NET_TRIP_DATA);
            mMode = intent.getStringExtra(KEY_MODE);

            Log.d(TAG,"mNetDataCreateTrip "+ mNetDataCreateTrip);

            mFragmentShowTaxiOperatorsList.setTripDetails(mNetDataCreateTrip);
            mFragmentShowSharedCabOperatorsList.setTripDetails(mNetDataCreateTrip);
            mFragmentShowBikeTaxiOperatorsList.setTripDetails(mNetDataCreateTrip);
            mFragmentPublicTransport.setTripDetails(mNetDataCreateTrip);
            mFragmentPublicTransport.setCallback(mCallBackPublicTransport);
            if(!TextUtils.isEmpty(mMode) && mMode.equalsIgnoreCase("PACKAGE")){
                mFragmentTransportTypeHolder.setVisibility(EnumTransportationType.PUBLIC_TRANSPORT,View.GONE);
                mFragmentTransportTypeHolder.setTripMode(mMode);
                switchFragment(FRAGMENT_OPERATORS_LIST);
            }else{
                switchFragment(PreferenceUtil.getInstance().getIntValue(LAST_FRAGMENT_ATTACHED, FRAGMENT_PUBLIC_TRANSPORT));
                // Attaches the bottom transport-type bar after the content fragment, using the
                // saved ID to mark its selected tab.
                setTransportationTypeFragment(PreferenceUtil.getInstance().getIntValue(LAST_FRAGMENT_ATTACHED, FRAGMENT_OPERATORS_LIST));
            }
        }
    }

    /**
     * Maps a fragment ID to the tab it belongs to. IDs without a tab of their own, such as 2 for
     * price estimate or 3 for login, fall through to TAXI.
     */
    private EnumTransportationType transportationType(int selected){
        EnumTransportationType enumTransportationType ;
        switch (selected){
            case FRAGMENT_OPERATORS_LIST:
                enumTransportationType = EnumTransportationType.TAXI;
                break;
            case FRAGMENT_SHARED_CAB_OPERATORS_LIST:
                enumTransportationType = EnumTransportationType.SHARED_TAXI;
                break;
            case FRAGMENT_PUBLIC_TRANSPORT:
                enumTransportationType = EnumTransportationType.PUBLIC_TRANSPORT;
                break;
            case FRAGMENT_BIKE_TAXIS:
                enumTransportationType = EnumTransportationType.BIKE;
                break;
            default:
                enumTransportationType = EnumTransportationType.TAXI;
                break;
        }
        return enumTransportationType;
    }

    /**
     * Selects the tab, hooks up mCallbackTransportationType and replaces whatever is in
     * container_bottom_fragment with the holder. commit only schedules the transaction, so the
     * holder's view may not exist right after this call.
     */
    public void setTransportationTypeFragment(int selected){
        mFragmentTransportTypeHolder.setSelected(transportationType(selected));
        mFragmentTransportTypeHolder.setCallbackTransportationType(mCallbackTransportationType);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_bottom_fragment, mFragmentTransportTypeHolder).commit();
    }

    /**
     * Attaches the requested fragment through switchContent with a title resource. List IDs are
     * saved under LAST_FRAGMENT_ATTACHED and select their tab. Detail and login screens hide the
     * bar and are not saved. An ID outside the cases changes nothing except the bar's visibility.
     */
    private void switchFragment(int whichFragment) {

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();

        // Applied again on every switch so that package mode keeps the public transport tab hidden
        // whichever screen is shown.
        if(!TextUtils.isEmpty(mMode) && mMode.equalsIgnoreCase("PACKAGE")){
            mFragmentTransportTypeHolder.setVisibility(EnumTransportationType.PUBLIC_TRANSPORT, View.GONE);
        }
        // The bar is made visible first and hidden again only by the price estimate and login
        // cases. getView returns null until the holder has been attached and its view created.
        if(mFragmentTransportTypeHolder.getView()!=null) {
            mFragmentTransportTypeHolder.getView().setVisibility(View.VISIBLE);
        }

        switch (whichFragment) {
            case FRAGMENT_OPERATORS_LIST:
                preferenceUtil.setIntValue(LAST_FRAGMENT_ATTACHED,whichFragment);
                mFragmentTransportTypeHolder.setSelected(EnumTransportationType.TAXI);
                getSupportActionBar().setTitle(R.string.results);
                switchContent(mFragmentShowTaxiOperatorsList,R.string.results);
                break;
            case FRAGMENT_PRICE_ESTIMATE:
                if(mFragmentTransportTypeHolder.getView()!=null) {
                    mFragmentTransportTypeHolder.getView().setVisibility(View.GONE);
                }
                // The coupon is cleared each time details open, so a code entered for one operator
                // is not carried over to the next.
                mFragmentEstimationPrices.clearCoupon();
                switchContent(mFragmentEstimationPrices,R.string.details);
                break;
            case FRAGMENT_LOGIN_FOR_AUTH:
                if(mFragmentTransportTypeHolder.getView()!=null) {
                    mFragmentTransportTypeHolder.getView().setVisibility(View.GONE);
                }
                switchContent(mFragmentLoginForAuth,R.string.app_name);
                break;
            case FRAGMENT_SHARED_CAB_OPERATORS_LIST:
                preferenceUtil.setIntValue(LAST_FRAGMENT_ATTACHED,whichFragment);
                mFragmentTransportTypeHolder.setSelected(EnumTransportationType.SHARED_TAXI);
                getSupportActionBar().setTitle(R.string.results);
                switchContent(mFragmentShowSharedCabOperatorsList,R.string.results);
                break;
            case FRAGMENT_PUBLIC_TRANSPORT:
                preferenceUtil.setIntValue(LAST_FRAGMENT_ATTACHED,whichFragment);
                mFragmentTransportTypeHolder.setSelected(EnumTransportationType.PUBLIC_TRANSPORT);
                switchContent(mFragmentPublicTransport,R.string.results);
                break;
            case FRAGMENT_BIKE_TAXIS:
                preferenceUtil.setIntValue(LAST_FRAGMENT_ATTACHED,whichFragment);
                mFragmentTransportTypeHolder.setSelected(EnumTransportationType.BIKE);
                switchContent(mFragmentShowBikeTaxiOperatorsList,R.string.results);
                break;
        }
    }

    /**
     * Back first returns from price estimate or login to the taxi list. Otherwise handleBackPress
     * has already run deleteUnsuccessTrip before the default back behaviour runs.
     */
    public void onBackPressed() {
        if(!handleBackPress()){
            super.onBackPressed();
        }
    }

    /**
     * Cancels the pending trip on the server and returns to the main screen, unless a booking has
     * been sent. The cancel request is fire-and-forget: all four callbacks are empty, so its
     * outcome never reaches the user and navigation does not wait for it.
     */
    private void deleteUnsuccessTrip(boolean clearBackActivity){
        Log.d(TAG,"inside delete Unsuccesstrip");
        if(!mTripBookClicked) {
            Log.d(TAG,"mTripBookClicked "+ mTripBookClicked);
            NetDataCancelTrip netDataCancelTrip =  new NetDataCancelTrip(mNetDataCreateTrip.getTripId(),"Changed my mind");
            new MyNetUtil().request(netDataCancelTrip, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {

                }

                @Override
                public void onResponseCode(int resposeCode) {

                }
            });
            Intent intent = new Intent(this,ActivityMain.class);
            // With clearBackActivity set, the main activity starts in a fresh task with everything
            // else cleared; this is the back path. The dialogue path keeps the back stack.
            if(clearBackActivity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // WHICH_FRAGMENT tells the main screen which tab to open. A classification of p2p, in
            // any letter case, gives 0; anything else, such as PACKAGE, gives 1.
            int v = 0;
            if(!mNetDataCreateTrip.getFareChartClassificationName().equalsIgnoreCase("p2p")){
                v = 1;
            }
            intent.putExtra("WHICH_FRAGMENT",v);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks for confirmation before discarding the trip. Once the user has ticked don't-show-again,
     * the preference is true and the trip is cancelled at once, keeping the back stack.
     */
    public void handleBackPressWithDialogue() {
        if(PreferenceUtil.getInstance().getBooleanValue("PREF_KEY_EDIT_FROM_TO_DIALOGUE_SHOW",false)){
            deleteUnsuccessTrip(false);
        }else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialogue_warning_edit_from_to);
            // Copies the current window attributes and changes only the width, so the dialogue
            // fills the screen horizontally and keeps its other settings.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any error message on screen is hidden first, whichever button was tapped.
                    showErrorMessage(false);
                    switch (v.getId()) {
                        case R.id.dialogue_btn_ok:
                            dialog.dismiss();
                            deleteUnsuccessTrip(false);
                            break;
                        case R.id.dialogue_btn_cancel:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            CheckBox checkboxDontShowAgain = ((CheckBox) dialog.findViewById(R.id.checkbox_dont_show_again));
            // The preference is written on every toggle, before either button is pressed. Ticking
            // the box and then tapping cancel still suppresses the dialogue next time.
            checkboxDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtil.getInstance().setBooleanValue("PREF_KEY_EDIT_FROM_TO_DIALOGUE_SHOW",isChecked);
                }
            });
            ((Button) dialog.findViewById(R.id.dialogue_btn_cancel)).setOnClickListener(onClickListener);
            ((Button) dialog.findViewById(R.id.dialogue_btn_ok)).setOnClickListener(onClickListener);

            dialog.show();
        }
    }


    /**
     * Returns true only when it moved from details or login back to the taxi list. For any other
     * fragment it calls deleteUnsuccessTrip and returns false, so callers go on with their default
     * handling.
     */
    public boolean handleBackPress(){
        if(getAttachedFragment() instanceof FragmentEstimationPrices){
            switchFragment(FRAGMENT_OPERATORS_LIST);
            return true;
        }else if(getAttachedFragment() instanceof FragmentLoginForAuth){
            switchFragment(FRAGMENT_OPERATORS_LIST);
            return true;
        }else{
            deleteUnsuccessTrip(true);
        }

        return false;
    }

    /**
     * The up arrow reuses the back logic. When a fragment switch consumed the press, it returns
     * false instead of passing the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(handleBackPress()){
                    return false;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress dialogue for the current in-app booking. launchActivityMapCabRoute dismisses it on
     * success, and the network error callbacks dismiss their captured reference.
     */
    Dialog mProgressDialogue;
    /**
     * Operator from the latest Book now tap. handleAuthCallback uses it to name the provider and
     * to retry the same booking after an operator login.
     */
    private DataOperator mDataOperatorForBooking;
    /**
     * Following methods are used for booking taxis
     */
    private void handleGenericBookTaxi(final DataOperator dataOperator){
        // Shared fare charts are retyped as SHARED_TAXI and need a seat count first. The seats
        // dialogue stores the chosen number on the operator and only then books; other charts book
        // at once.
        Log.d(TAG,"inside handleGenericBookTaxi + dataOperator.getEnumTransportationType() " + dataOperator.getEnumTransportationType());
        if(dataOperator.getOperatorFareChart().isShared()){
            dataOperator.setEnumTransportationType(EnumTransportationType.SHARED_TAXI);
            DialogueHelper.getNumberOfSeatsDialogue(this,new NumberOfSeatsClickListener() {
                @Override
                public void onNumberOfSeats(int seats) {
                    Log.d(TAG,"-------------------------------- Number of seats "+ seats);
                    dataOperator.setNumberOfSeats(seats);
                    handleBookTaxi(dataOperator);
                }
            }).show();
        }else{
            handleBookTaxi(dataOperator);
        }
    }

    private void handleBookTaxi(final DataOperator dataOperator){
        // Two paths. Operators matched by the two EnumTaxiOperator constants are handed to their
        // own app and only tracked, with no server request, so mTripBookClicked stays false. All
        // others create a trip request on the server, show a progress dialogue and open the ride
        // tracking screen on success.
        final String operator = dataOperator.getOperator();
        Log.d(TAG," dataOperator.getOperator() " + dataOperator.getOperator());
        if(dataOperator.getOperator().equalsIgnoreCase(EnumTaxiOperator.UBER.getOperator())||
                        dataOperator.getOperator().equalsIgnoreCase(EnumTaxiOperator.MERU.getOperator())){
            handleThirdPartyApp(dataOperator);

            // The event label joins four fields with colons. For example, type TAXI, mode P2P, a
            // product named X and a time tag T give TAXI:P2P:X:T. The map that follows sends the
            // same fields to the second analytics call.
            Analytics.trackEvent("Booking Attempted", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString()+":"+dataOperator.getMode()+":"+dataOperator.getOperatorProductType().getName()+":"+dataOperator.getAnalyticsTagTime());
            Map<String, String> localyticsValues = new HashMap<>();
            localyticsValues.put("Mode", dataOperator.getMode());
            localyticsValues.put("Operator", dataOperator.getOperator());
            localyticsValues.put("Type", dataOperator.getEnumTransportationType().toString());
            localyticsValues.put("VEHICLE", dataOperator.getOperatorProductType().getName());
            localyticsValues.put("When", dataOperator.getAnalyticsTagTime());
            Analytics.trackLocalytics("Booking Attempted", localyticsValues);
        }else{
            // Without a connection, only an error message is set; no dialogue is shown and the
            // booking flag is left unchanged.
            if(!Util.isInternetConnected(mContext)){
                setErrorMessage(R.string.no_internet);
            }else {
                mProgressDialogue = DialogueHelper.getOperatorProgressDialogue(this,Util.getOperatorLogo(operator),"");
                mProgressDialogue.show();
                final Dialog dialog = mProgressDialogue;
                dialog.show();
                // Set before the request is sent, so from this point back navigation no longer
                // cancels the trip, even if this request later fails.
                mTripBookClicked = true;
                // The request links the chosen option to the trip: the trip ID as initiator, the
                // fare chart and product IDs turned into strings by concatenation with an empty
                // string, and the seats and coupon from the operator.
                final NetDataCreateTripRequest netDataCreateTripRequest = new NetDataCreateTripRequest();
                netDataCreateTripRequest.setInitiatorId(mNetDataCreateTrip.getTripId());
                netDataCreateTripRequest.setOperatorFareChartId(""+dataOperator.getOperatorFareChart().getId());
                netDataCreateTripRequest.setOperatorProductType("" + dataOperator.getOperatorProductType().getId());
                netDataCreateTripRequest.setNumberOfSeats(dataOperator.getNumberOfSeats());
                netDataCreateTripRequest.setCouponCode(dataOperator.getCoupon());

                // The city comes from the LOCATION_CURRENT_CITY preference, not from the trip.
                String city = PreferenceUtil.getInstance().getStringValue("LOCATION_CURRENT_CITY");
                Log.d(TAG,"----------------- "+city+ " ---------------------");
                netDataCreateTripRequest.setCity(city);

                // onResponse parses the created request and opens tracking. The two error
                // callbacks dismiss the progress dialogue, and the data variant shows the server
                // message. onResponseCode handles the status on the main thread.
                new MyNetUtil().request(netDataCreateTripRequest, new MyNetUtil.MyNetCallbacks() {
                    @Override
                    public void onResponse(String response) {
                        final DataInitiatorTripRequest dataInitiatorTripRequest = DataInitiatorTripRequest.getData(response);
                        Analytics.trackEvent("Booking Attempted", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString()+":"+dataOperator.getMode()+":"+dataOperator.getOperatorProductType().getName()+":"+dataOperator.getAnalyticsTagTime());
                        // A successful booking is tracked as both attempted and processed, with
                        // all three verification fields marked Yes.
                        Analytics.trackEvent("Booking Processed", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString()+":"+dataOperator.getMode()+":"+dataOperator.getOperatorProductType().getName()+":"+dataOperator.getAnalyticsTagTime());

                        Map<String, String> localyticsValues = new HashMap<>();
                        localyticsValues.put("Mode", dataOperator.getMode());
                        localyticsValues.put("Operator", dataOperator.getOperator());
                        localyticsValues.put("Type", dataOperator.getEnumTransportationType().toString());
                        localyticsValues.put("VEHICLE", dataOperator.getOperatorProductType().getName());
                        localyticsValues.put("When", dataOperator.getAnalyticsTagTime());

                        localyticsValues.put("Email verified", "Yes");
                        localyticsValues.put("Mobile verified", "Yes");
                        localyticsValues.put("Vendor login complete", "Yes");

                        Analytics.trackLocalytics("Booking Attempted", localyticsValues);
                        Analytics.trackLocalytics("Booking Processed", localyticsValues);

                        // Leaving for the tracking screen also dismisses the progress dialogue and
                        // finishes this activity with RESULT_OK.
                        launchActivityMapCabRoute(dataInitiatorTripRequest, operator);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onErrorResponseData(final ErrorResponseData error) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        if(error!=null) {
                            // Shows the server's message and content. All follow-up actions wait
                            // for the OK tap.
                            final Dialog errorDialog = DialogueHelper.simpleDialogue(ActivityShowOperatorsList.this,error.getMessage(),error.getContent());
                            errorDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A booking that failed from the details screen discards its
                                    // coupon there.
                                    if(getAttachedFragment() instanceof FragmentEstimationPrices){
                                        mFragmentEstimationPrices.clearCoupon();
                                    }
                                    // 449: the user has to log in to the operator first
                                    if(!netDataCreateTripRequest.isSuccess() && netDataCreateTripRequest.getResponseCode()==449){
                                        // The failed operator is passed along, but
                                        // handleAuthCallback names the provider and retries with
                                        // mDataOperatorForBooking.
                                        authenticateUserAndGetToken(dataOperator);
                                    }
                                    errorDialog.dismiss();
                                    // The error code is matched ignoring case. An unverified
                                    // mobile opens OTP verification for the stored number, and an
                                    // unverified email sends a new verification mail. Any other
                                    // code only closes the dialogue.
                                    if (error.getCode().equalsIgnoreCase("forbidden_mobile_not_verified")) {
                                        Intent intent = new Intent(ActivityShowOperatorsList.this, ActivityOTPVerify.class);
                                        intent.putExtra("KEY_PHONE", DataUser.getUserDetailsFromPref().getMobile_number());
                                        intent.putExtra("KEY_PHONE_COUNTRY_CODE", DataUser.getUserDetailsFromPref().getPhone_country_code());
                                        intent.putExtra("KEY_OTP_REQUEST_ON_CREATE", true);
                                        intent.putExtra("KEY_HIDE_EDIT_NO_VIEW", true);

                                        Analytics.trackEvent("Booking Attempted", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString() + ":" + dataOperator.getMode() + ":" + dataOperator.getOperatorProductType().getName() + ":" + dataOperator.getAnalyticsTagTime());

                                        Map<String, String> localyticsValues = new HashMap<>();
                                        localyticsValues.put("Mode", dataOperator.getMode());
                                        localyticsValues.put("Operator", dataOperator.getOperator());
                                        localyticsValues.put("Type", dataOperator.getEnumTransportationType().toString());
                                        localyticsValues.put("VEHICLE", dataOperator.getOperatorProductType().getName());
                                        localyticsValues.put("When", dataOperator.getAnalyticsTagTime());

                                        localyticsValues.put("Email verified", "Unknown");
                                        localyticsValues.put("Mobile verified", "No");
                                        localyticsValues.put("Vendor login complete", "Unknown");

                                        Analytics.trackLocalytics("Booking Attempted", localyticsValues);

                                        startActivity(intent);
                                    } else if (error.getCode().equalsIgnoreCase("forbidden_email_not_verified")) {
                                        Analytics.trackEvent("Booking Attempted", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString() + ":" + dataOperator.getMode() + ":" + dataOperator.getOperatorProductType().getName() + ":" + dataOperator.getAnalyticsTagTime());
                                        Map<String, String> localyticsValues = new HashMap<>();
                                        localyticsValues.put("Mode", dataOperator.getMode());
                                        localyticsValues.put("Operator", dataOperator.getOperator());
                                        localyticsValues.put("Type", dataOperator.getEnumTransportationType().toString());
                                        localyticsValues.put("VEHICLE", dataOperator.getOperatorProductType().getName());
                                        localyticsValues.put("When", dataOperator.getAnalyticsTagTime());

                                        localyticsValues.put("Email verified", "No");
                                        localyticsValues.put("Mobile verified", "Unknown");
                                        localyticsValues.put("Vendor login complete", "Unknown");

                                        Analytics.trackLocalytics("Booking Attempted", localyticsValues);
                                        initialiseEmailVerifyRequest();
                                    }

                                }
                            });
                            errorDialog.show();
                        }
                    }

                    @Override
                    public void onResponseCode(int responseCode) {
                        // The status handling is posted to the main looper, so dismissing the
                        // dialogue and refreshing the list run on the UI thread whichever thread
                        // delivers the code.
                        final Handler mainHandler = new Handler(getMainLooper());
                        final Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                                // 409: the operators list has changed and has to be reloaded
                                if(!netDataCreateTripRequest.isSuccess() && netDataCreateTripRequest.getResponseCode()==HttpURLConnection.HTTP_CONFLICT){
                                    refreshList();
                                }
                                // Only success is tracked here, as Book Mode. The tracking screen
                                // is opened from onResponse, not here.
                                if(netDataCreateTripRequest.isSuccess()) {
                                    Analytics.trackEvent("Book Mode", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString() + ":" + dataOperator.getMode() + ":" + dataOperator.getOperatorProductType().getName() + ":" + dataOperator.getAnalyticsTagTime());
                                    Map<String, String> localyticsValues = new HashMap<>();
                                    localyticsValues.put("Mode", dataOperator.getMode());
                                    localyticsValues.put("Operator", dataOperator.getOperator());
                                    localyticsValues.put("Type", dataOperator.getEnumTransportationType().toString());
                                    localyticsValues.put("VEHICLE", dataOperator.getOperatorProductType().getName());
                                    localyticsValues.put("When", dataOperator.getAnalyticsTagTime());

                                    Analytics.trackLocalytics("Book Mode", localyticsValues);
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                },dataOperator.isJugnoo());
            }
        }
    }

    private void refreshList(){

       // Only a list fragment can reload. Other attached fragments, such as price estimate, skip
       // the refresh.
       if(getAttachedFragment()!=null &&  getAttachedFragment() instanceof FragmentShowOperatorsList) {
           ((FragmentShowOperatorsList) getAttachedFragment()).refreshList();
       }
    }

    /**
     * Asks the server to send a verification email and reports the result in a simple dialogue; on
     * success the message names the user's stored email. Progress is turned off on success, on
     * error data and on the response code, while the Volley error callback does nothing.
     */
    private void initialiseEmailVerifyRequest(){
        NetDataRequest netDataRequest = new NetDataRequest("https://api.tripapp.example/users/request_email_verification.json");
        netDataRequest.setRequestMethod(Request.Method.POST);
        new MyNetUtil().request(netDataRequest, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                String message = ActivityShowOperatorsList.this.getString(R.string.verify_email_sent,DataUser.getUserDetailsFromPref().getEmail());
                final Dialog dialog = DialogueHelper.simpleDialogue(ActivityShowOperatorsList.this,ActivityShowOperatorsList.this.getString(R.string.email_verify),message);
                dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                showProgress(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
                final Dialog dialog = DialogueHelper.simpleDialogue(ActivityShowOperatorsList.this,error.getMessage(),error.getContent());
                dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                showProgress(false);
            }

            @Override
            public void onResponseCode(int responseCode) {
                final Handler mainHandler = new Handler(ActivityShowOperatorsList.this.getMainLooper());
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }

    private void handleThirdPartyApp(DataOperator dataOperator) {
        Log.d(TAG," EnumTaxiOperator.UBER.getOperator() " + EnumTaxiOperator.UBER.getOperator());
        Log.d(TAG," dataOperator.getOperator() " + dataOperator.getOperator());
        // Launches the operator's own app. For the first operator, when the trip destination and
        // the product classification are known, the app opens with start, destination and the fare
        // chart's product reference; otherwise it is simply opened.
        if(dataOperator.getOperator().equalsIgnoreCase(EnumTaxiOperator.UBER.getOperator())){
            if (mNetDataCreateTrip!=null && mNetDataCreateTrip.getDestinationLocation() != null
                    && dataOperator != null && dataOperator.getOperatorProductType() != null
                    && dataOperator.getOperatorProductType().getProductClassification() != null) {
                HelperThirdPartyAppLaunch.launchUberMobileApp(this, mNetDataCreateTrip.getStartLocation(),
                        mNetDataCreateTrip.getDestinationLocation(),
                        "" + dataOperator.getOperatorFareChart().getOperatorProductReferance());
            } else {
                HelperThirdPartyAppLaunch.launchApp(this, EnumTaxiOperator.UBER);
            }
        }else if(dataOperator.getOperator().equalsIgnoreCase(EnumTaxiOperator.MERU.getOperator())){
            HelperThirdPartyAppLaunch.launchApp(this, EnumTaxiOperator.MERU);
        }else if(dataOperator.getOperator().equalsIgnoreCase(EnumTaxiOperator.TAXI_FOR_SURE.getOperator())){
            HelperThirdPartyAppLaunch.launchApp(this, EnumTaxiOperator.TAXI_FOR_SURE);
        }
    }

    /**
     * This is for authentication of user with operator and then book the taxi
     */
    private void authenticateUserAndGetToken(DataOperator dataOperator){

        // Tracks that the operator login screen was opened, then shows FragmentLoginForAuth with
        // mCallBackAuth, so a successful login comes back through handleAuthCallback.
        final Map<String, String> localyticsValues = new HashMap<>();
        localyticsValues.put("Operator", dataOperator.getOperator());
        localyticsValues.put("Login Status", "Login Opened");
        Analytics.trackEvent("Vendor Login Requested",dataOperator.getOperator(),"Login Opened");
        Analytics.trackLocalytics("Vendor Login Requested", localyticsValues);

        mFragmentLoginForAuth.setCallBackAuth(mCallBackAuth);
        switchFragment(FRAGMENT_LOGIN_FOR_AUTH);
    }

    private void handleAuthCallback(Map<String,String> map){
        // Sends the operator login fields to the server, with the provider set to the lower-cased
        // operator name of mDataOperatorForBooking; for example, ABC becomes abc. Only
        // onResponseCode checks success. On success it restarts the whole booking through
        // handleGenericBookTaxi, so a shared fare chart asks for seats again.
        final NetDataAddOperatorAuth netDataAddOperatorAuth = new NetDataAddOperatorAuth();
        netDataAddOperatorAuth.initFromMap(map);
        netDataAddOperatorAuth.setProvider(mDataOperatorForBooking.getOperator().toLowerCase());

        showProgress(true);

        new MyNetUtil().request(netDataAddOperatorAuth, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
                showProgress(false);
            }

            @Override
            public void onResponseCode(int responseCode) {
                // The same main-thread hand-off as in handleBookTaxi, so the retry's dialogues are
                // created on the UI thread.
                final Handler mainHandler = new Handler(ActivityShowOperatorsList.this.getMainLooper());
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if(netDataAddOperatorAuth.isSuccess()){
                            handleGenericBookTaxi(mDataOperatorForBooking);

                            Map<String, String> localyticsValues = new HashMap<>();
                            localyticsValues.put("Operator", mDataOperatorForBooking.getOperator());
                            localyticsValues.put("Login Status", "Login Success");
                            Analytics.trackEvent("Vendor Login Requested", mDataOperatorForBooking.getOperator(), "Login Success");
                            Analytics.trackLocalytics("Vendor Login Requested", localyticsValues);
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }

    private void launchActivityMapCabRoute(final DataInitiatorTripRequest dataInitiatorTripRequest , String operator){
        // Opens the ride tracking screen with the trip, operator, request IDs, time to live and
        // creation time, then dismisses the booking progress and finishes this activity.
        Intent intent  = new Intent(this, ActivityTrachRide.class);
        Log.d(TAG, " sending_data -------------------------------------");
        Log.d(TAG, " sending_data KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID " + dataInitiatorTripRequest.getId());
        Log.d(TAG, " sending_data KEY_FOR_STRING_TRIP_ID " + mNetDataCreateTrip.getTripId());
        Log.d(TAG, " sending_data -------------------------------------");
        intent.putExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID", mNetDataCreateTrip.getTripId());
        intent.putExtra("KEY_TRIP_ID", dataInitiatorTripRequest.getId());
        intent.putExtra("KEY_OPERATOR",operator);
        // The time to live is cast to long, so it is stored as a long extra and must be read back
        // as a long.
        intent.putExtra("KEY_TTL",(long)dataInitiatorTripRequest.getTtl());
        // The creation time is parsed from UTC and converted from milliseconds to whole seconds by
        // integer division; for example, 90,500 ms becomes 90 s.
        intent.putExtra("KEY_CREATED_AT",DateUtil.dateFromUTC(dataInitiatorTripRequest.getCreatedAt()).getTime()/1000L);
        intent.putExtra("KEY_NET_DATA_CREATE_TRIP", mNetDataCreateTrip);
        startActivity(intent);
        if(mProgressDialogue!=null) {
            mProgressDialogue.dismiss();
        }
        killActivity(true);
    }

    private void killActivity(boolean success){
        // Only true has an effect: the result is set to RESULT_OK and the activity finishes. false
        // does nothing.
        if(success) {
            new Intent();
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Shared by the three list fragments and the price estimate fragment, and set on them in
     * handleIntent.
     */
    private CallBack mCallBack = new CallBack() {
       /**
         * This is the call back method which will execute on clicking Details
         */
        @Override
        public void onDetailsClick(DataOperator dataOperator, int position) {
            // Copies the trip's place names, pickup time and destination label into the details
            // model. It hands the model to the price estimate fragment with the operator and
            // switches there, which clears any coupon.
            Analytics.trackEvent("Checked Details", dataOperator.getOperator(), dataOperator.getEnumTransportationType().toString()+":"+dataOperator.getMode()+":"+dataOperator.getOperatorProductType().getName()+":"+dataOperator.getAnalyticsTagTime());
            Map<String, String> localyticsValues = new HashMap<>();
            localyticsValues.put("Mode", dataOperator.getMode());
            localyticsValues.put("Operator", dataOperator.getOperator());
            localyticsValues.put("Type", dataOperator.getEnumTransportationType().toString());
            localyticsValues.put("VEHICLE", dataOperator.getOperatorProductType().getName());
            localyticsValues.put("When", dataOperator.getAnalyticsTagTime());

            Analytics.trackLocalytics("Checked Details", localyticsValues);
            DataUiDataBookCab dataUiDataBookCab = new DataUiDataBookCab();
            showErrorMessage(false);
            dataUiDataBookCab.setFromPlace(mNetDataCreateTrip.getStartPlaceName());
            dataUiDataBookCab.setToPlace(mNetDataCreateTrip.getDestinationPlaceName());
            dataUiDataBookCab.setPickUpTime(mNetDataCreateTrip.getStartTimeString());
            dataUiDataBookCab.setToLabel(mNetDataCreateTrip.getDestinationLabel());
            mFragmentEstimationPrices.setData(dataOperator, dataUiDataBookCab);
            switchFragment(FRAGMENT_PRICE_ESTIMATE);
        }
        @Override
        public void onBookNowClick(final DataOperator dataOperator, int position) {
            // Clears any error and starts the booking, then keeps the operator for a possible
            // retry after operator login.
            showErrorMessage(false);
            handleGenericBookTaxi(dataOperator);
            mDataOperatorForBooking = dataOperator;
        }
    };

    /**
     * Given to the login fragment; the map of login fields goes straight to handleAuthCallback.
     */
    private CallBackAuth mCallBackAuth = new CallBackAuth() {
        @Override
        public void onAuthSuccess(Map<String,String> map) {
            handleAuthCallback(map);
        }
    };

    /**
     * Implemented by mCallBackAuth and called with the login values when the operator login
     * succeeds.
     */
    public interface CallBackAuth {
        abstract void onAuthSuccess(Map<String,String> map);
    }

    /**
     * Tab taps from the bottom bar map one to one onto list fragment IDs, and switchFragment then
     * saves the choice.
     */
    private CallbackTransportationType mCallbackTransportationType = new CallbackTransportationType() {
        @Override
        public void onTransportationTypeClick(EnumTransportationType enumTransportationType) {
            Log.d(TAG," Callback "+ enumTransportationType);
            switch (enumTransportationType){
                case TAXI:
                    switchFragment(FRAGMENT_OPERATORS_LIST);
                    break;
                case SHARED_TAXI:
                    switchFragment(FRAGMENT_SHARED_CAB_OPERATORS_LIST);
                    break;
                case BIKE:
                    switchFragment(FRAGMENT_BIKE_TAXIS);
                    break;
                case PUBLIC_TRANSPORT:
                    switchFragment(FRAGMENT_PUBLIC_TRANSPORT);
                    break;
            }
        }
    };

    /**
     * Implemented here and passed to the taxi, shared, bike and details fragments.
     */
    public interface CallBack {
        /**
         * The activity's implementation ignores the position argument.
         */
        abstract void onDetailsClick(DataOperator dataOperator, int position);
        abstract void onBookNowClick(DataOperator dataOperator, int position);
    }


    /**
     * Implemented by mCallBackPublicTransport for the public transport list, which only offers
     * details.
     */
    public interface CallBackPublicTransport {
        abstract void onDetailsClick(DataPublicTransport dataOperator, int position);
    }

    private CallBackPublicTransport mCallBackPublicTransport = new CallBackPublicTransport() {

        @Override
        public void onDetailsClick(DataPublicTransport dataOperator, int position) {
            // Opens the public transport tracking screen with the tapped item under
            // PUBLIC_TRANS_DATA. This activity stays open underneath it.
            Intent intent = new Intent(ActivityShowOperatorsList.this,ActivityPublicTransportTrack.class);
            intent.putExtra("PUBLIC_TRANS_DATA",dataOperator);
            startActivity(intent);
        }
    };
}

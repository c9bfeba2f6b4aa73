/*
 * Lets the user pick a sort order, a set of car types and a subset of operators, then hands the
 * choice back to the caller as an activity result. handleIntent reads the caller's current values,
 * initViews builds the views and fills the per-view selection maps, and initPreSelectFilter then
 * marks the matching views. That order matters because marking writes into maps that initViews
 * creates. Clicks flip entries in mCarSelectState, mSortBySelectState and mOperatorsSelectSet. On
 * apply, killActivity folds the car map back into the mCars bit field and returns it with the sort
 * value and the operator set.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumCarType;
import com.dranetro.ryder.data.EnumOperatorsHexVal;
import com.dranetro.ryder.data.EnumSortBy;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.MyToggleView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ActivityFilter extends AppCompatActivity {
    /**
     * Extra keys shared by the incoming and outgoing intents. KEY_OPERATORS_SET is only read on
     * the way in, while the other three are read in and written back.
     */
    public static final String KEY_CAR_TYPE = "KEY_CAR_TYPE";
public static final String KEY_OPERATORS_SELECT_SET = "KEY_OPERATORS_SELECT_SET";
public static final String KEY_OPERATORS_SET = "KEY_OPERATORS_SET";
public static final String KEY_SORT_BY = "KEY_SORT_BY";
    private static final String TAG = "RYA:AcFilter";

    /**
     * Every operator the caller offers; one toggle view is inflated per entry.
     */
    private HashSet<EnumOperatorsHexVal> mOperatorsSet = new HashSet<>();

    /**
     * Operators currently chosen. The toggle click listener edits this set in place, and it is
     * returned as is on apply.
     */
    private HashSet<EnumOperatorsHexVal> mOperatorsSelectSet = new HashSet<>();

    /**
     * Car types as a bit field. Each EnumCarType contributes its numeric value, which is tested
     * with AND on entry and summed on apply.
     */
    private int mCars = 0;

    /**
     * Current sort order, overwritten from the intent and by each sort click.
     */
    private EnumSortBy mSortBy = EnumSortBy.SORT_BY_COST;

    //views
    private View mCarAuto, mCarHatchback, mCarSedan, mCarSUV, mCarLuxury;
    private View mSortByETA, mSortByCost, mSortByRideTime, mSortByRating;
    private LinearLayout mViewProviderHolder;

    /**
     * Selection state per view, keyed by the view objects themselves. The change methods ignore a
     * view that is absent from its map, so initSelectState must run before any preselect or click.
     */
    private Map<View, Boolean> mSortBySelectState = new HashMap<>();
    private Map<View, Boolean> mCarSelectState = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        getSupportActionBar().hide();

        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.color_tint));
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds the screen from its values, the same way as on first launch.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing car extra defaults to 0, which preselects no car type. A missing sort extra
        // goes through EnumSortBy.getEnum(0).
        mCars = intent.getIntExtra(KEY_CAR_TYPE, 0);
        mSortBy = EnumSortBy.getEnum(intent.getIntExtra(KEY_SORT_BY, 0));
        // Both operator sets are cast straight from serialized extras, so the caller must put
        // HashSet instances under these keys.
        mOperatorsSet = (HashSet<EnumOperatorsHexVal>) intent.getSerializableExtra(KEY_OPERATORS_SET);
        mOperatorsSelectSet = (HashSet<EnumOperatorsHexVal>) intent.getSerializableExtra(KEY_OPERATORS_SELECT_SET);
        // Views and maps come first, since the preselect step writes into the maps that initViews
        // fills.
        initViews();
        initPreSelectFilter();
    }

    /**
     * Marks the incoming sort order and car types as selected. Only one sort view is marked, but
     * each car type is tested on its own. For example, if CAR_SEDAN's value were 4 and CAR_SUV's
     * 8, an mCars of 12 gives 12 & 4 == 4 and 12 & 8 == 8, so both are selected, while an mCars of
     * 4 selects sedan alone.
     */
    private void initPreSelectFilter() {
        // Any EnumSortBy value not listed here leaves every sort view unselected.
        switch (mSortBy) {
            case SORT_BY_COST:
                setSelected(mSortByCost, mSortBySelectState, true);
                break;
            case SORT_BY_ETA:
                setSelected(mSortByETA, mSortBySelectState, true);
                break;
            case SORT_BY_RIDE_TIME:
                setSelected(mSortByRideTime, mSortBySelectState, true);
                break;
            case SORT_BY_RATING:
                setSelected(mSortByRating, mSortBySelectState, true);
                break;
            default:
                break;
        }

        if ((mCars & EnumCarType.CAR_AUTO.getNumVal()) == EnumCarType.CAR_AUTO.getNumVal()) {
            setSelected(mCarAuto, mCarSelectState, true);
        }

        if ((mCars & EnumCarType.CAR_HATCHBACK.getNumVal()) == EnumCarType.CAR_HATCHBACK.getNumVal()) {
            setSelected(mCarHatchback, mCarSelectState, true);
        }

        if ((mCars & EnumCarType.CAR_SEDAN.getNumVal()) == EnumCarType.CAR_SEDAN.getNumVal()) {
            setSelected(mCarSedan, mCarSelectState, true);
        }

        if ((mCars & EnumCarType.CAR_SUV.getNumVal()) == EnumCarType.CAR_SUV.getNumVal()) {
            setSelected(mCarSUV, mCarSelectState, true);
        }

   if ((mCars & EnumCarType.CAR_LUXURY.getNumVal()) == EnumCarType.CAR_LUXURY.getNumVal()) {
            setSelected(mCarLuxury, mCarSelectState, true);
        }
    }

    /**
     * Inflates one toggle per operator in mOperatorsSet into the provider holder. Each toggle's id
     * is set to the operator's numeric value, so the click listener can map back to the operator
     * with EnumOperatorsHexVal.getEnum. The same logo serves both states, and each toggle starts
     * selected only if its operator is already in mOperatorsSelectSet.
     */
    private void initOperators() {
        mViewProviderHolder = (LinearLayout) findViewById(R.id.linear_layout_holder_service_provider);

        for (EnumOperatorsHexVal integer : mOperatorsSet) {
            Log.d(TAG, " EnumOperatorsHexVal " + integer);
            MyToggleView myToggleView = (MyToggleView) getLayoutInflater().inflate(R.layout.layout_view_my_toggle, null);
            myToggleView.setId(integer.getNumVal());
            myToggleView.showName(false);
            int logo = Util.getOperatorLogoFromHexVal(integer);
            myToggleView.setSelectedDrawableRes(logo);
            myToggleView.setUnSelectedDrawableRes(logo);
            myToggleView.setOnClickListener(mOperatorClickListener);
            myToggleView.setSelected(mOperatorsSelectSet.contains(integer));
            mViewProviderHolder.addView(myToggleView);
        }
    }

    /**
     * Adds or removes the clicked operator to match the toggle's selected state as read at click
     * time. Since mOperatorsSelectSet is a set, repeated adds or removes have no further effect.
     */
    View.OnClickListener mOperatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (((MyToggleView) v).isSelected()) {
                mOperatorsSelectSet.add(EnumOperatorsHexVal.getEnum(v.getId()));
            } else {
                mOperatorsSelectSet.remove(EnumOperatorsHexVal.getEnum(v.getId()));
            }
        }
    };

    /**
     * Looks up the sort and car views, registers them in the selection maps, and routes all their
     * clicks, plus the apply button's, through mOnClickListener. The lookups must come before
     * initSelectState, which uses these references as map keys.
     */
    private void initViews() {
        initOperators();
        mSortByETA = findViewById(R.id.sort_by_eta);
        mSortByCost = findViewById(R.id.sort_by_cost);
        mSortByRideTime = findViewById(R.id.sort_by_ride_time);
        mSortByRating = findViewById(R.id.sort_by_rating);
        mCarSUV = findViewById(R.id.car_suv);
        mCarLuxury = findViewById(R.id.car_luxury);
        mCarSedan = findViewById(R.id.car_sedan);
        mCarHatchback = findViewById(R.id.car_hatchback);
        mCarAuto = findViewById(R.id.car_auto);
        initSelectState();
        mSortByETA.setOnClickListener(mOnClickListener);
        mSortByCost.setOnClickListener(mOnClickListener);
        mSortByRideTime.setOnClickListener(mOnClickListener);
        mSortByRating.setOnClickListener(mOnClickListener);
        mCarSUV.setOnClickListener(mOnClickListener);
        mCarLuxury.setOnClickListener(mOnClickListener);
        mCarSedan.setOnClickListener(mOnClickListener);
        mCarHatchback.setOnClickListener(mOnClickListener);
        mCarAuto.setOnClickListener(mOnClickListener);
        findViewById(R.id.button_apply).setOnClickListener(mOnClickListener);
    }

    /**
     * Registers every car and sort view as unselected. Without these entries the change methods
     * would log and ignore clicks, and in updateSelectCount get would return null and unboxing it
     * would throw.
     */
    private void initSelectState() {

        mCarSelectState.put(mCarLuxury, false);
        mCarSelectState.put(mCarSUV, false);
        mCarSelectState.put(mCarSedan, false);
        mCarSelectState.put(mCarHatchback, false);
        mCarSelectState.put(mCarAuto, false);

        mSortBySelectState.put(mSortByCost, false);
        mSortBySelectState.put(mSortByETA, false);
        mSortBySelectState.put(mSortByRating, false);
        mSortBySelectState.put(mSortByRideTime, false);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. Car views toggle independently, sort views act like radio
            // buttons, and apply returns the result.
            switch (v.getId()) {
                case R.id.button_apply:
                    killActivity();
                    break;

                case R.id.car_luxury:
                    changeCarSelectState(mCarLuxury, mCarSelectState, EnumCarType.CAR_LUXURY);
                    break;
                case R.id.car_suv:
                    changeCarSelectState(mCarSUV, mCarSelectState, EnumCarType.CAR_SUV);
                    break;
                case R.id.car_sedan:
                    changeCarSelectState(mCarSedan, mCarSelectState, EnumCarType.CAR_SEDAN);
                    break;
                case R.id.car_hatchback:
                    changeCarSelectState(mCarHatchback, mCarSelectState, EnumCarType.CAR_HATCHBACK);
                    break;
                case R.id.car_auto:
                    changeCarSelectState(mCarAuto, mCarSelectState, EnumCarType.CAR_AUTO);
                    break;

                case R.id.sort_by_eta:
                    changeSingleSelectState(mSortByETA, mSortBySelectState, EnumSortBy.SORT_BY_ETA);
                    break;
                case R.id.sort_by_ride_time:
                    changeSingleSelectState(mSortByRideTime, mSortBySelectState, EnumSortBy.SORT_BY_RIDE_TIME);
                    break;
                case R.id.sort_by_cost:
                    changeSingleSelectState(mSortByCost, mSortBySelectState, EnumSortBy.SORT_BY_COST);
                    break;
                case R.id.sort_by_rating:
                    changeSingleSelectState(mSortByRating, mSortBySelectState, EnumSortBy.SORT_BY_RATING);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Flips one car view's selection while the other car views keep theirs, so several types can
     * be on at once. mCars itself is only recomputed on apply.
     */
    private void changeCarSelectState(View view, Map<View, Boolean> booleanMap, EnumCarType enumCarType) {
        if (!booleanMap.containsKey(view)) {
            Log.d(TAG, " inside changeOperatorSelectState no View in map ");
            return;
        }

        setSelected(view, booleanMap, !(booleanMap.get(view)));
    }

    /**
     * Performs the same flip as changeCarSelectState; the operator value is only logged.
     */
    private void changeOperatorSelectState(View view, Map<View, Boolean> booleanMap, EnumOperatorsHexVal enumOperatorsHexVal) {
        Log.d(TAG, " inside changeOperatorSelectState " + enumOperatorsHexVal + " mOperators ");
        if (!booleanMap.containsKey(view)) {
            Log.d(TAG, " inside changeOperatorSelectState no View in map ");
            return;
        }

        setSelected(view, booleanMap, !(booleanMap.get(view)));
    }

    /**
     * Radio-style selection. It first clears every view in the map, then selects the tapped view
     * and records value as mSortBy. Because the clear runs first, the get below always reads
     * false, so tapping the option that is already selected keeps it selected rather than turning
     * it off.
     */
    private void changeSingleSelectState(View view, Map<View, Boolean> booleanMap, EnumSortBy value) {
        if (!booleanMap.containsKey(view)) {
            Log.d(TAG, " inside changeSingleSelectState no View in map ");
            return;
        }
        //clear everything
        for (Map.Entry<View, Boolean> entry : booleanMap.entrySet()) {
            entry.getKey().setBackgroundResource(R.drawable.background_white_large_round);
            booleanMap.put(entry.getKey(), false);
        }

        setSelected(view, booleanMap, !(booleanMap.get(view)));
        mSortBy = value;
    }

    /**
     * Keeps each view's background and its map entry in step: the selected drawable for true, the
     * plain rounded one for false.
     */
    private void setSelected(View view, Map<View, Boolean> booleanMap, boolean select) {
        Log.d(TAG, "inside setSelected " + select);
        view.setBackgroundResource(select ? R.drawable.background_white_large_round_selected : R.drawable.background_white_large_round);
        booleanMap.put(view, select);
    }

    /**
     * Returns the choices with RESULT_OK and closes the screen. The car field is rebuilt first so
     * it reflects the current toggles rather than the incoming value.
     */
    private void killActivity() {
        updateSelectCount();
        Intent intent = new Intent();
        intent.putExtra(KEY_CAR_TYPE, mCars);
        intent.putExtra(KEY_OPERATORS_SELECT_SET, mOperatorsSelectSet);
        intent.putExtra(KEY_SORT_BY, mSortBy.getNumVal());
        intent.putExtra(KEY_SORT_BY, mSortBy.getNumVal());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds mCars from zero by summing the values of the selected car types. Summing matches
     * the AND test in initPreSelectFilter only while each type's value is a distinct bit, so that
     * no two types overlap.
     */
    private void updateSelectCount() {
        mCars = 0;
        if (mCarSelectState.get(mCarLuxury)) {
            mCars += EnumCarType.CAR_LUXURY.getNumVal();
        }
        if (mCarSelectState.get(mCarSUV)) {
            mCars += EnumCarType.CAR_SUV.getNumVal();
        }
        if (mCarSelectState.get(mCarSedan)) {
            mCars += EnumCarType.CAR_SEDAN.getNumVal();
        }
        if (mCarSelectState.get(mCarHatchback)) {
            mCars += EnumCarType.CAR_HATCHBACK.getNumVal();
        }
        if (mCarSelectState.get(mCarAuto)) {
            mCars += EnumCarType.CAR_AUTO.getNumVal();
        }
    }
}

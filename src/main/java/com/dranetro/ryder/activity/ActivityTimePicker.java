/*
 * Lets the user pick a time of day, optionally for tomorrow, and returns it to the caller as UTC
 * seconds plus a display string. The hour and minute come from the TimePicker, and the day comes
 * from the radio group, which an intent extra can hide. OK checks the time against now: a past
 * time shows a toast, otherwise RESULT_OK is set with both extras and the activity finishes. Back
 * and the home arrow finish with RESULT_CANCELED.
 */
package com.dranetro.ryder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Use for picking future date and time
 */
public class ActivityTimePicker extends AppCompatActivity {
    /**
     * Result extras: the chosen time as UTC seconds in a long, and as a readable string with the
     * day.
     */
    public static final String KEY_TIME_IN_SECONDS = "KEY_TIME_IN_SECONDS";
    public static final String KEY_TIME_STRING = "KEY_TIME_STRING";
    public static final String HIDE_RADIO = "HIDE_RADIO";
    private static final String TAG = "RYA:ActivityTimePicker";
    private TimePicker mTimePicker;
    private RadioGroup mRadioGroup;
    private Button mButtonOk;
    private int mMinute;
    private int mHour;
    private NumberPicker minutePicker;
    private int TIME_PICKER_INTERVAL = 5; //Interval in minutes
    List<String> displayedValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        getSupportActionBar().hide();
        // initViews must run before handleIntent, which uses the mRadioGroup it sets.
        initViews();
        handleIntent(getIntent());


        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.color_tint));
    }

    private void initViews() {
        mTimePicker = (TimePicker) findViewById(R.id.timePicker);
        mTimePicker.setOnTimeChangedListener(mStartTimeChangedListener);

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_day);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mButtonOk = (Button) findViewById(R.id.button_ok);
        mButtonOk.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            boolean isHideRadio = intent.getBooleanExtra(HIDE_RADIO, false); // by default show radio group .
            mRadioGroup.setVisibility(isHideRadio ? View.GONE : View.VISIBLE);
        }
    }

    private long getSeconds() {
        // getHour and getMinute are used only above API 23; older devices fall back to
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mHour = mTimePicker.getHour();
            mMinute = mTimePicker.getMinute();
        } else {
            mHour = mTimePicker.getCurrentHour();
            mMinute = mTimePicker.getCurrentMinute();
        }

        //Get UTC time in seconds from hour and minute
        long seconds = DateUtil.getUTCMilliSecondsFromLocalTime(mHour, mMinute) / 1000;
        Log.d(TAG, " inside getSeconds -------- before check " + seconds);

        // If tomorrow is checked, one day of 24 × 60 × 60 = 86400 seconds is added; with today or
        // no button checked the value is left as it is.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.time_tomorrow) {
            //86400 seconds
            seconds += 86400L;
        }
        Log.d(TAG, " inside getSeconds -------- after check " + seconds);
        return seconds;
    }

    //MENU code
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }


    private void killActivity() {
        // RESULT_CANCELED with no data lets the caller tell a dismissed picker from a chosen time.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    private void killActivityWithResult() {
        // getSeconds is called again for the extra and also refreshes mHour and mMinute, so
        // get12HrTime below formats the same time that was checked.
        if (!DateUtil.isTimeMoreThanCurrentTime(getSeconds())) {
            Util.toast(R.string.cant_select_past_time);
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_TIME_IN_SECONDS, getSeconds());
            intent.putExtra(KEY_TIME_STRING, get12HrTime());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private String get12HrTime() {
        String time12Hour = DateUtil.get12HrFormatTime(mHour, mMinute);
        // The day label uses the same radio check as getSeconds, giving the formatted time, then "
        // - ", then the tomorrow or today text.
        return time12Hour + " - " + (mRadioGroup.getCheckedRadioButtonId() == R.id.time_tomorrow ? getText(R.string.tomorrow) : getText(R.string.today));
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            killActivityWithResult();
        }
    };

    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                default:
                    break;
            }
        }

    };

    /**
     * Keeps mHour and mMinute in step as the user turns the picker; getSeconds overwrites them
     * again when OK is pressed.
     */
    private TimePicker.OnTimeChangedListener mStartTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
        }
    };

    @SuppressLint("NewApi")
    private void setTimePickerInterval(TimePicker timePicker) {

        try {
            // The minute spinner is found by reflection through the platform's internal id
            // resource; if any lookup fails, the exception is printed and the picker keeps its
            // normal minute range.
            Class<?> classForid = Class.forName("com.android.internal.R$id");

            Field field = classForid.getField("minute");
            minutePicker = (NumberPicker) timePicker
                    .findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            // With an interval of 5, the top index is 60 / 5 - 1 = 11, so the wheel holds indices
            // 0 to 11 and needs exactly 12 labels.
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);

            displayedValues = new ArrayList<>();

            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                // Labels are zero-padded minutes at each step: 00, 05, 10 and so on up to 55.
                displayedValues.add(String.format("%02d", i));
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            minutePicker.setWrapSelectorWheel(true);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }
}

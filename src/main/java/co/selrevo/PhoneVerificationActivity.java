/*
 * Runs a three-step phone verification screen: the user enters a number, the server is asked to
 * send a code, and the code is then either read from an incoming SMS or typed in by hand. All
 * three step layouts are inflated once in onCreate and stacked in one RelativeLayout, and steps
 * are switched by toggling visibility, with a shared progress spinner drawn on top. Entering the
 * auto step starts a 60-second countdown and registers an SMS receiver. A matching SMS or the
 * manual button calls submitCode, and when the countdown ends first, the manual step is shown and
 * the receiver removed. A successful submission stores the number and returns RESULT_OK.
 */
package co.selrevo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.selrevo.network.NetworkCalls;
import co.selrevo.network.model.Config;
import co.selrevo.network.model.FetchVerificationCode;
import co.selrevo.network.model.Identity;
import co.selrevo.network.model.SubmitVerificationCode;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;
import co.selrevo.util.PermissionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneVerificationActivity extends AppCompatActivity {

    /**
     * True when the launching intent carried any extras; then the three layout ids may come from
     * the extras "e", "a" and "m", and the configured colors are not applied.
     */
    boolean hasExtras;
    private ViewGroup rootLayout;
    private ViewGroup phoneLayout;
    private TextView countryCodeView;
    private EditText phoneNumberField;
    private View submitPhoneButton;
    private View cancelButton;

    private ViewGroup autoVerifyLayout;
    private TextView autoVerifyCountryCodeView;
    private TextView autoVerifyPhoneView;
    private TextView countdownView;

    private ViewGroup manualVerifyLayout;
    private TextView manualCountryCodeView;
    private EditText manualCodeField;
    private TextView manualPhoneView;
    private View manualSubmitButton;

    private ProgressBar progressBar;
    /**
     * Digits-only country code, read once from the entry layout's label in onCreate; a label of
     * "+1" gives "1". It prefixes the number in both server requests and is what
     * finishVerification stores.
     */
    private String countryCode;

    /**
     * Registered only while the auto-verify step is active, yet unregisterSmsReceiver may run for
     * it several times.
     */
    private SmsReceiver smsReceiver = new SmsReceiver();

    /**
     * 60-second countdown ticking each second while waiting for the SMS; if no code arrives before
     * it ends, the manual-entry step replaces the auto step.
     */
    @SuppressLint("SimpleDateFormat")
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000){

        public void onTick(long millisUntilFinished) {
            // Whole minutes and leftover seconds: with 59000 ms left, d is 0 and h is 59, shown as
            // "0:59".
            long d = millisUntilFinished / 1000 / 60;
            long h = (millisUntilFinished / 1000) % 60;
            String countdownText = String.format("%d:%02d", d, h);
            countdownView.setText(countdownText);
        }
        public void onFinish() {
            showManualVerify();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three step layouts and the spinner all share this root, each step filling it; only
        // one step is visible at a time.
        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = getLayoutInflater();

        Bundle extras = getIntent().getExtras();
        hasExtras = extras != null;

        //******************************* phone number layout **********************************************
        phoneLayout = (ViewGroup) inflater.inflate(hasExtras ? extras.getInt("e", R.layout.selrevo_enter_phone_number) : R.layout.selrevo_enter_phone_number, null);
        // The entry step starts visible, while the auto and manual steps below start GONE.
        phoneLayout.setVisibility(View.VISIBLE);
        phoneLayout.setLayoutParams(layoutParams1);
        rootLayout.addView(phoneLayout);

        // Looked up on the activity rather than on phoneLayout, which works only because
        // phoneLayout was already added to the content view above.
        countryCodeView = (TextView) findViewById(R.id.selrevo_countryCodeTextView);

        countryCode = countryCodeView.getText().toString().replaceAll("[^\\d]", "");


        ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(this, R.array.selrevo_countryCodes, android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        phoneNumberField = (EditText) phoneLayout.findViewById(R.id.selrevo_phoneNumberEditText);
        submitPhoneButton = phoneLayout.findViewById(R.id.selrevo_submitPhoneNumberButton);
        cancelButton = phoneLayout.findViewById(R.id.selrevo_cancel);

        SelrevoUtils.hideKeyboard(this, submitPhoneButton);
        SelrevoUtils.disableView(submitPhoneButton);
        phoneNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled at 10 or more characters; the field's content is not checked
                // beyond its length.
                if(editable.length() >= 10) {
                    SelrevoUtils.enableView(submitPhoneButton);
                } else {
                    SelrevoUtils.disableView(submitPhoneButton);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        submitPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // progressBar is assigned later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by then.
                SelrevoUtils.disableView(submitPhoneButton);
                progressBar.setVisibility(View.VISIBLE);
                // The number sent is the country-code digits followed by the raw field text, so
                // "1" and "5551234567" give "15551234567".
                FetchVerificationCode.Request request = new FetchVerificationCode.Request(new Identity(), countryCode + phoneNumberField.getText().toString());
                NetworkCalls.serverCall.fetchVerificationCode(request).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        handleResult(response.isSuccessful(), response);
                    }
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A transport failure has no response, so the toast shows "Network Error"
                        // unless the parser yields a message, and the error-condition handler is
                        // skipped.
                        handleResult(false, null);
                    }
                    private void handleResult(boolean isSuccessful, Response<Void> response) {
                        // Re-enabled in both outcomes so the user can retry after an error.
                        SelrevoUtils.enableView(submitPhoneButton);
                        progressBar.setVisibility(View.GONE);
                        if(isSuccessful) {
                            showAutoVerify();
                        } else {
                            co.selrevo.network.model.Error error = NetworkCalls.ErrorParser.parseError(response);
                            Toast.makeText(PhoneVerificationActivity.this, error != null && error.message != null ? error.message : "Network Error", Toast.LENGTH_LONG).show();
                            if(response != null) SelrevoService.handleErrorConditions(response, "fetchVerificationCode");
                        }
                    }
                });
            }
        });

        //******************************* auto verify layout **********************************************

        autoVerifyLayout = (ViewGroup) inflater.inflate(hasExtras ? extras.getInt("a", R.layout.selrevo_auto_verify) : R.layout.selrevo_auto_verify, null);
        autoVerifyLayout.setVisibility(View.GONE);
        autoVerifyLayout.setLayoutParams(layoutParams1);
        rootLayout.addView(autoVerifyLayout);

        autoVerifyCountryCodeView = (TextView) autoVerifyLayout.findViewById(R.id.selrevo_autoVerifyCountryCodeTextView);
        autoVerifyPhoneView = (TextView) autoVerifyLayout.findViewById(R.id.selrevo_autoVerifyPhoneNumberTextView);
        countdownView = (TextView) autoVerifyLayout.findViewById(R.id.selrevo_autoVerifyCountdown);



        //******************************* manual verify layout **********************************************

        manualVerifyLayout = (ViewGroup) inflater.inflate(hasExtras ? extras.getInt("m", R.layout.selrevo_manual_verify) : R.layout.selrevo_manual_verify, null);
        manualVerifyLayout.setVisibility(View.GONE);
        manualVerifyLayout.setLayoutParams(layoutParams1);
        rootLayout.addView(manualVerifyLayout);

        manualCodeField = (EditText) manualVerifyLayout.findViewById(R.id.selrevo_manualVerifyCodeEditText);
        manualCountryCodeView = (TextView) manualVerifyLayout.findViewById(R.id.selrevo_manualVerifyCountryCodeTextView);
        manualPhoneView = (TextView) manualVerifyLayout.findViewById(R.id.selrevo_manualVerifyPhoneNumberTextView);
        manualSubmitButton = manualVerifyLayout.findViewById(R.id.selrevo_manualVerifySubmitButton);


        //******************************* progress bar **********************************************

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // 100dp converted to pixels for this screen's density, used as both width and height of
        // the centered spinner.
        int buffer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(buffer, buffer);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added last, so it draws over whichever step layout is visible.
        rootLayout.addView(progressBar, layoutParams2);

        SelrevoUtils.styleActionBar(this, null);
        // Colors come from the stored config only when the caller gave no extras; texts are
        // applied in both cases.
        if(!hasExtras) applyColors();
        applyTexts();

        // Request code 0 is the one onRequestPermissionsResult checks; refusing the permission
        // ends the activity.
        PermissionHelper.requestPermission(this, Manifest.permission.RECEIVE_SMS, "SMS Permission Needed for Auto Verification", 0);
    }

    /**
     * Paints all three step layouts with the configured background and derives the text, button
     * and cancel-link colors from it. Colors are hex strings parsed in base 16; a missing config,
     * a missing field or an unparsable value falls back to the matching Config.DEFAULT field.
     */
    private void applyColors() {
        int backgroundColor;
        try {
            backgroundColor = Integer.parseInt(SharedPrefs.getConfig().globalBackgroundColor, 16);
        } catch (NumberFormatException | NullPointerException e) {
            backgroundColor = Integer.parseInt(Config.DEFAULT.globalBackgroundColor, 16);
        }
        // Forces full alpha so a six-digit value stays visible: "336699" parses to 0x336699 and
        // becomes 0xFF336699.
        backgroundColor = backgroundColor | 0xFF000000; //set opacity to max

        phoneLayout.setBackgroundColor(backgroundColor);
        autoVerifyLayout.setBackgroundColor(backgroundColor);
        manualVerifyLayout.setBackgroundColor(backgroundColor);

        // SelrevoUtils picks the text color to contrast with the background; the button text below
        // is chosen the same way from the button color.
        int textColor = SelrevoUtils.getTextColorFor(backgroundColor);

        TextView phoneBody = (TextView) phoneLayout.findViewById(R.id.selrevo_body);
        phoneBody.setTextColor(textColor);
        countryCodeView.setTextColor(textColor);


        TextView autoBody = (TextView) autoVerifyLayout.findViewById(R.id.selrevo_body);
        autoBody.setTextColor(textColor);
        autoVerifyCountryCodeView.setTextColor(textColor);
        autoVerifyPhoneView.setTextColor(textColor);
        countdownView.setTextColor(textColor);


        TextView manualBody = (TextView) manualVerifyLayout.findViewById(R.id.selrevo_body);
        manualBody.setTextColor(textColor);
        manualCountryCodeView.setTextColor(textColor);
        manualPhoneView.setTextColor(textColor);
        phoneNumberField.setTextColor(textColor);
        manualCodeField.setTextColor(textColor);


        TextView phoneTitle = (TextView) phoneLayout.findViewById(R.id.selrevo_title);
        phoneTitle.setTextColor(textColor);

        TextView manualTitle = (TextView) manualVerifyLayout.findViewById(R.id.selrevo_title);
        manualTitle.setTextColor(textColor);

        int buttonColor;
        try {
            buttonColor = Integer.parseInt(SharedPrefs.getConfig().globalButtonBackgroundColor, 16);
        } catch (NumberFormatException | NullPointerException e) {
            buttonColor = Integer.parseInt(Config.DEFAULT.globalButtonBackgroundColor, 16);
        }
        buttonColor = buttonColor | 0xFF000000; //set opacity to max

        SelrevoUtils.setViewBackgroundColor(submitPhoneButton, buttonColor);
        SelrevoUtils.setViewBackgroundColor(manualSubmitButton, buttonColor);

        int buttonTextColor = SelrevoUtils.getTextColorFor(buttonColor);
        ((TextView) submitPhoneButton).setTextColor(buttonTextColor);
        ((TextView) manualSubmitButton).setTextColor(buttonTextColor);
        
        // Cancel links on the entry and manual steps use a highlight derived from the background,
        // not from the button color.
        int cancelColor = SelrevoUtils.getHighlightColor(backgroundColor);
        TextView cancel1 = (TextView) phoneLayout.findViewById(R.id.selrevo_cancel);
        cancel1.setTextColor(cancelColor);
        TextView cancel2 = (TextView) manualVerifyLayout.findViewById(R.id.selrevo_cancel);
        cancel2.setTextColor(cancelColor);

    }

    /**
     * Sets only the entry step's title and body from the stored config, falling back field by
     * field to Config.DEFAULT when a value is null.
     */
    private void applyTexts() {
        String phoneTitle = SharedPrefs.getConfig().phoneVerificationLayoutTitleText;
        if (phoneTitle == null) phoneTitle = Config.DEFAULT.phoneVerificationLayoutTitleText;
        TextView phoneTitleView = (TextView) phoneLayout.findViewById(R.id.selrevo_title);
        phoneTitleView.setText(phoneTitle);

        String phoneBody = SharedPrefs.getConfig().phoneVerificationLayoutBodyText;
        if (phoneBody == null) phoneBody = Config.DEFAULT.phoneVerificationLayoutBodyText;
        TextView phoneBodyView = (TextView) phoneLayout.findViewById(R.id.selrevo_body);
        phoneBodyView.setText(phoneBody);


    }

    /**
     * Extracts a code from an incoming SMS and submits it without user input.
     */
    class SmsReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs;
                if (bundle != null) {
                    // An SMS broadcast carries its raw PDUs under "pdus"; with none, nothing
                    // happens.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    final int numPdus = pdus != null ? pdus.length : 0;
                    if (numPdus >= 1) {
                        msgs = new SmsMessage[numPdus];
                        for (int counter = 0; counter < numPdus; counter++) {
                            msgs[counter] = SmsMessage.createFromPdu((byte[]) pdus[counter]);
                        }

                        // Every PDU is converted, but only the first message body is searched for
                        // the marker.
                        String msg = msgs[0].getMessageBody();

                        final String contains = "verification code - ";
                        // The code is everything after the marker up to the end of the body, so
                        // "Your verification code - 4821" gives "4821".
                        int code_start = msg.indexOf(contains);
                        if(code_start >= 0) {
                            // Unregistering before submitting means one matching SMS leads to one
                            // submission, and a later SMS is not seen.
                            unregisterSmsReceiver();
                            String code = msg.substring(code_start + contains.length());
                            submitCode(code);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterSmsReceiver();
        super.onDestroy();
    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Ignoring it lets this run from onDestroy, showManualVerify and the receiver in any order,
     * even when auto verify never started.
     */
    private void unregisterSmsReceiver() {
        try {
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException ignored) {}
    }

    @SuppressLint("DefaultLocale")
    private void showAutoVerify() {
        // Hides the entry step and copies the label and number into the auto step, which is made
        // visible only after the receiver is registered.
        SelrevoUtils.hideKeyboard(this, phoneNumberField);
        phoneLayout.setVisibility(View.GONE);
        autoVerifyCountryCodeView.setText(countryCodeView.getText().toString());
        autoVerifyPhoneView.setText(phoneNumberField.getText().toString());
        // Shows "1:00" to match the 60-second timer started next.
        countdownView.setText(String.format("%d:%02d", 1L, 0L));
        countDownTimer.start();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 places this receiver early among SMS_RECEIVED receivers. The BROADCAST_SMS
        // argument accepts broadcasts only from senders holding that permission.
        filter.setPriority(1000);
        registerReceiver(smsReceiver, filter, Manifest.permission.BROADCAST_SMS, null);
        autoVerifyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the SMS receiver and the manual button. On success it finishes the activity; on
     * failure it toasts the error and leaves the current step visible for another try.
     */
    private void submitCode(String code) {
        SelrevoUtils.disableView(manualSubmitButton);
        progressBar.setVisibility(View.VISIBLE);
        // Uses the same country-code-plus-number string as the code request.
        SubmitVerificationCode.Request request = new SubmitVerificationCode.Request(new Identity(), countryCode + phoneNumberField.getText().toString(), code);
        NetworkCalls.serverCall.submitVerificationCode(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                handleResult(response.isSuccessful(), response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleResult(false, null);
            }
            private void handleResult(boolean isSuccessful, Response<Void> response) {
                SelrevoUtils.enableView(manualSubmitButton);
                progressBar.setVisibility(View.GONE);
                if(isSuccessful) {
                    finishVerification();
                } else {
                    co.selrevo.network.model.Error error = NetworkCalls.ErrorParser.parseError(response);
                    Toast.makeText(PhoneVerificationActivity.this, error != null && error.message != null ? error.message : "Network Error", Toast.LENGTH_LONG).show();
                    if(response != null) SelrevoService.handleErrorConditions(response, "submitVerificationCode");
                }
            }
        });
    }

    /**
     * Called from the countdown's onFinish; stops listening for SMS and wires the submit button to
     * the typed code. The country code shown here is the digits-only value, while the auto step
     * copies the label text as is.
     */
    private void showManualVerify() {
        unregisterSmsReceiver();
        autoVerifyLayout.setVisibility(View.GONE);
        manualVerifyLayout.setVisibility(View.VISIBLE);
        manualCountryCodeView.setText(countryCode);
        manualPhoneView.setText(phoneNumberField.getText().toString());
        manualSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode(manualCodeField.getText().toString());
            }
        });
    }

    /**
     * Cancelling the countdown keeps its onFinish from switching to the manual step after a
     * successful submit.
     */
    private void finishVerification() {
        countDownTimer.cancel();
        String phone = phoneNumberField.getText().toString();
        SharedPrefs.setCountryCode(countryCode);
        SharedPrefs.setPhoneNumber(phone);
        // A user is set up with the phone number only when no user id is stored yet.
        if(SharedPrefs.getUserId() == null) Selrevo.setupUser(phone, true);
        setResult(RESULT_OK);
        Toast.makeText(this, "Thank you.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 0) {
            // Any result other than a single granted entry counts as refusal, including an empty
            // array from an interrupted request.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "SMS Permission is needed", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The action bar's Up button acts like Back, which finishes the activity with the default
     * RESULT_CANCELED result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

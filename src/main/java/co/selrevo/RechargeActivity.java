/*
 * Shows a form for requesting a mobile data recharge paid from the wallet balance, and sends the
 * request. onCreate wires the views and listeners, disables the form, then fetches the recharge
 * config; onConfigResult stores operatorCircleMap and fills the operator spinner. Each selection
 * cascades: the operator fills the circle spinner, the circle fills the data pack spinner, and
 * updateSubmitButton decides whether submit is enabled. Submitting goes through confirmRecharge, a
 * confirmation dialog, submitRecharge and onRechargeResult. The inner adapters read the activity's
 * customLayout and textColor fields and treat index 0 of a list as a placeholder prompt.
 */
package co.selrevo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.selrevo.network.NetworkCalls;
import co.selrevo.network.model.Config;
import co.selrevo.network.model.DeprecatedRequestRecharge;
import co.selrevo.network.model.GetRechargeConfig;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.persist.WalletInfo;
import co.selrevo.util.SelrevoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs the "r" intent extra; the "rl" and "si" extras optionally replace the screen layout and
 * the spinner item layout.
 */
public class RechargeActivity extends AppCompatActivity {
    private View rootView;
    private TextView walletBalanceView;
    private TextView countryCodeView;
    private EditText phoneNumberInput;
    private Spinner operatorSpinner;
    private Spinner circleSpinner;
    private Spinner dataPackSpinner;
    private ViewGroup operatorLayout;
    private ViewGroup circleLayout;
    private ViewGroup dataPackLayout;
    private ImageView operatorCaret;
    private ImageView circleCaret;
    private ImageView dataPackCaret;
    private View submitButton;
    private ProgressBar progressBar;

    /**
     * Read from the "r" extra and sent with every recharge request; the activity finishes at once
     * if it is absent.
     */
    private String rechargeKey;
    /**
     * Digits taken from the country code label and prefixed to the typed number when the request
     * is sent.
     */
    private String countryCode;
    /**
     * True when the caller passed its own layout through "rl"; applyTheme is then skipped and the
     * adapters leave text colors as the layout defines them.
     */
    private boolean customLayout;
    /**
     * Set only by applyTheme and read by both adapters' getView, so it stays 0 when customLayout
     * is true.
     */
    private int textColor;
    private int backgroundColor;
    private int spinnerItemLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the built-in layout when "rl" is absent; any other layout must still
        // contain every view id looked up below.
        int rechargeLayout = getIntent().getIntExtra("rl", R.layout.selrevo_recharge);
        spinnerItemLayout = getIntent().getIntExtra("si", R.layout.selrevo_spinner_item);
        customLayout = (rechargeLayout != R.layout.selrevo_recharge);

        setContentView(rechargeLayout);

        rechargeKey = getIntent().getStringExtra("r");
        // Finishes before any view lookup, so no listener is attached and no network call is made
        // without a key.
        if (rechargeKey == null) {
            finish();
            return;
        }

        rootView = findViewById(R.id.selrevo_root);
        walletBalanceView = (TextView) findViewById(R.id.selrevo_walletBalance);
        countryCodeView = (TextView) findViewById(R.id.selrevo_countryCodeTextView);
        phoneNumberInput = (EditText) findViewById(R.id.selrevo_phoneNumberEditText);
        operatorSpinner = (Spinner) findViewById(R.id.selrevo_operatorSpinner);
        circleSpinner = (Spinner) findViewById(R.id.selrevo_circleSpinner);
        dataPackSpinner = (Spinner) findViewById(R.id.selrevo_datapackSpinner);
        submitButton = findViewById(R.id.selrevo_submitButton);
        operatorLayout = (ViewGroup) findViewById(R.id.selrevo_operatorLayout);
        circleLayout = (ViewGroup) findViewById(R.id.selrevo_circleLayout);
        dataPackLayout = (ViewGroup) findViewById(R.id.selrevo_dataPackLayout);
        operatorCaret = (ImageView) findViewById(R.id.selrevo_operatorCaret);
        circleCaret = (ImageView) findViewById(R.id.selrevo_circleCaret);
        dataPackCaret = (ImageView) findViewById(R.id.selrevo_dataPackCaret);
        // Submit starts disabled and is enabled only by updateSubmitButton once the phone number
        // and data pack are valid.
        SelrevoUtils.disableView(submitButton);
        progressBar = (ProgressBar) findViewById(R.id.selrevo_progressBar);

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the submit conditions, so the button follows the phone
                // number's length as it is typed.
                updateSubmitButton();
            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelrevoUtils.hideKeyboard(RechargeActivity.this, operatorSpinner);

                // Starts from the shared empty list, so an unknown or missing operator leaves the
                // circle spinner empty and hidden.
                List<String> circles = noCircles;
                if (operatorSpinner.getSelectedItem() != null) {
                    String operator = (String) operatorSpinner.getSelectedItem();
                    if (operatorCircleMap.containsKey(operator)) {
                        // Circle names are sorted, then the "Select Circle" prompt is put at index
                        // 0, where OperatorAdapter disables and hides it in the dropdown.
                        circles = new ArrayList<>(operatorCircleMap.get(operator).keySet());
                        Collections.sort(circles);
                        circles.add(0, "Select Circle");
                        setCircleLayoutVisible(true);
                    } else {
                        setCircleLayoutVisible(false);
                    }
                } else {
                    setCircleLayoutVisible(false);
                }

                OperatorAdapter circleAdapter = new OperatorAdapter(RechargeActivity.this, spinnerItemLayout, circles);
                circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                circleSpinner.setAdapter(circleAdapter);

                // A new operator always clears the data pack list and hides its row, so a pack
                // chosen for the previous operator cannot stay selected.
                DataPackAdapter dataPackAdapter = new DataPackAdapter(RechargeActivity.this, spinnerItemLayout, noDataPacks);
                dataPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dataPackSpinner.setAdapter(dataPackAdapter);
                setDataPackLayoutVisible(false);

                // Submit stays off until a circle is picked, which rebuilds the pack list and
                // calls updateSubmitButton.
                SelrevoUtils.disableView(submitButton);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        circleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelrevoUtils.hideKeyboard(RechargeActivity.this, circleSpinner);
                if (circleSpinner.getSelectedItem() != null) {
                    // The "Select Circle" prompt is not a key of the operator's circle map, so
                    // selecting it falls into the branch that hides the data pack row.
                    String operator = (String) operatorSpinner.getSelectedItem();
                    String circle = (String) circleSpinner.getSelectedItem();
                    List<GetRechargeConfig.DataPackWithValidity> dataPacks = noDataPacks;
                    if (!operatorCircleMap.containsKey(operator)) {
                        setDataPackLayoutVisible(false);
                        SelrevoUtils.disableView(submitButton);
                    } else if (!operatorCircleMap.get(operator).containsKey(circle)) {
                        setDataPackLayoutVisible(false);
                        SelrevoUtils.disableView(submitButton);
                    } else {
                        // Copies the config list, so sorting it and inserting the placeholder
                        // leave operatorCircleMap untouched.
                        dataPacks = new ArrayList<>(operatorCircleMap.get(operator).get(circle));
                        // The placeholder is added only when there are at least two packs; a
                        // single pack stays at index 0 and is therefore already selected.
                        if (dataPacks.size() > 1) {
                            Collections.sort(dataPacks);
                            dataPacks.add(0, defaultDataPack);
                        }
                        // Tests the size after the insert: 3 packs become 4 entries and the
                        // spinner stays enabled, while 1 pack stays 1 entry and the spinner is
                        // locked with its caret hidden.
                        if (dataPacks.size() > 1) {
                            dataPackCaret.setVisibility(View.VISIBLE);
                            dataPackSpinner.setEnabled(true);
                            dataPackSpinner.setBackgroundResource(R.drawable.selrevo_transparent_gray_frame_rounded);
                        } else {
                            dataPackCaret.setVisibility(View.INVISIBLE);
                            dataPackSpinner.setEnabled(false);
                            dataPackSpinner.setBackgroundResource(0);
                        }
                        setDataPackLayoutVisible(true);
                        // With a single preselected pack and a 10-character number, this enables
                        // submit without any further selection.
                        updateSubmitButton();
                    }

                    // The adapter is replaced in every branch, so when the circle is not found the
                    // spinner holds the empty list rather than old packs.
                    DataPackAdapter dataPackAdapter = new DataPackAdapter(RechargeActivity.this, spinnerItemLayout, dataPacks);
                    dataPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    dataPackSpinner.setAdapter(dataPackAdapter);
                } else {
                    // A null circle selection keeps submit disabled.
                    SelrevoUtils.disableView(submitButton);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dataPackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelrevoUtils.hideKeyboard(RechargeActivity.this, dataPackSpinner);
                // A null selection leaves the button as it is; any real selection, including the
                // placeholder, re-runs the check.
                if (dataPackSpinner.getSelectedItem() != null) {
                    updateSubmitButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.selrevo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Strips everything but digits from the label, so "+91" becomes "91".
        countryCode = countryCodeView.getText().toString().replaceAll("[^\\d]", "");
        // The form stays disabled, with the progress bar showing, until onConfigResult gets a
        // successful response.
        rootView.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        SelrevoUtils.hideKeyboard(this, phoneNumberInput);
        SelrevoUtils.disableView(submitButton);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRecharge();
            }
        });

        SelrevoUtils.styleActionBar(this, null);

        // Theme colors apply only to the built-in layout; a custom layout keeps its own styling.
        if (!customLayout) {
            applyTheme();
        }
        applyBodyText();
        // Runs after every listener is attached, so the spinners are ready when the config fills
        // the operator adapter.
        fetchRechargeConfig();
    }

    /**
     * Colors come from the stored Config as hex RGB strings; OR-ing 0xff000000 makes them opaque,
     * so "ffffff" becomes 0xffffffff. A null config or field, or an unparsable string, falls back
     * to Config.DEFAULT.
     */
    private void applyTheme() {
        Config config = SharedPrefs.getConfig();
        try {
            backgroundColor = (0xff000000 | Integer.parseInt(config.globalBackgroundColor, 16));
        } catch (NumberFormatException | NullPointerException npe) {
            backgroundColor = (0xff000000 | Integer.parseInt(Config.DEFAULT.globalBackgroundColor, 16));
        }
        findViewById(R.id.selrevo_root).setBackgroundColor(backgroundColor);

        // One contrasting text color is derived from the background and reused for labels, input,
        // carets and spinner items.
        textColor = SelrevoUtils.getTextColorFor(backgroundColor);

        ((TextView) findViewById(R.id.selrevo_body)).setTextColor(textColor);
        ((TextView) findViewById(R.id.selrevo_walletBalance)).setTextColor(textColor);
        walletBalanceView.setTextColor(textColor);
        ((TextView) findViewById(R.id.selrevo_walletBalanceLabel)).setTextColor(textColor);
        countryCodeView.setTextColor(textColor);
        phoneNumberInput.setTextColor(textColor);

        // Picks the caret drawable that matches the text color: black when the text is black,
        // white otherwise.
        int caretResource = textColor == Color.BLACK ? R.drawable.selrevo_caret_down_black : R.drawable.selrevo_caret_down_white;
        operatorCaret.setImageResource(caretResource);
        circleCaret.setImageResource(caretResource);
        dataPackCaret.setImageResource(caretResource);

        // The spinners may not have shown an item yet, so the selected-item TextView can be
        // missing; the null checks skip it and the adapters' getView colors later items.
        TextView spinnerText = (TextView) operatorSpinner.findViewById(android.R.id.text1);
        if (spinnerText != null) {
            spinnerText.setTextColor(textColor);
        }
        spinnerText = (TextView) circleSpinner.findViewById(android.R.id.text1);
        if (spinnerText != null) {
            spinnerText.setTextColor(textColor);
        }
        spinnerText = (TextView) dataPackSpinner.findViewById(android.R.id.text1);
        if (spinnerText != null) {
            spinnerText.setTextColor(textColor);
        }

        // The cancel link uses a highlight color derived from the background instead of the plain
        // text color.
        int linkColor = SelrevoUtils.getHighlightColor(backgroundColor);
        ((TextView) findViewById(R.id.selrevo_cancel)).setTextColor(linkColor);

        // The button color is parsed the same way as the background, with the same fallback, and
        // its text gets its own contrasting color.
        int buttonColor;
        try {
            buttonColor = (0xff000000 | Integer.parseInt(SharedPrefs.getConfig().globalButtonBackgroundColor, 16));
        } catch (NumberFormatException | NullPointerException npe) {
            buttonColor = (0xff000000 | Integer.parseInt(Config.DEFAULT.globalButtonBackgroundColor, 16));
        }
        SelrevoUtils.setViewBackgroundColor(submitButton, buttonColor);
        int buttonTextColor = SelrevoUtils.getTextColorFor(buttonColor);
        ((TextView) submitButton).setTextColor(buttonTextColor);
    }

    /**
     * Runs even for custom layouts, so those layouts must include selrevo_body; a null or empty
     * configured text falls back to the default body text.
     */
    private void applyBodyText() {
        Config config = SharedPrefs.getConfig();
        TextView bodyView = (TextView) findViewById(R.id.selrevo_body);
        if (config.requestRechargeBodyText != null && config.requestRechargeBodyText.length() > 0) {
            bodyView.setText(config.requestRechargeBodyText);
        } else {
            bodyView.setText(Config.DEFAULT.requestRechargeBodyText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance every time the screen returns to the foreground, because updates
        // broadcast while paused are not received.
        walletBalanceView.setText(SelrevoUtils.buildBalanceText());
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(walletInfoReceiver,
                new IntentFilter("co.selrevo.action.WALLET_INFO_UPDATED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(walletInfoReceiver);
    }

    BroadcastReceiver walletInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the balance text from the current wallet state on each WALLET_INFO_UPDATED
            // broadcast; the intent's contents are not read.
            walletBalanceView.setText(SelrevoUtils.buildBalanceText());
        }
    };


    // ################ Fetch Recharge Config Code ##################

    private void fetchRechargeConfig() {
        // The call runs asynchronously; both a server response and a transport failure end in
        // onConfigResult, and a failure passes a null response.
        NetworkCalls.serverCall.getRechargeConfig(new GetRechargeConfig.Request())
                .enqueue(new Callback<GetRechargeConfig.Response>() {
                    @Override
                    public void onResponse(Call<GetRechargeConfig.Response> call, Response<GetRechargeConfig.Response> response) {
                        onConfigResult(response.isSuccessful(), response);
                    }

                    @Override
                    public void onFailure(Call<GetRechargeConfig.Response> call, Throwable t) {
                        onConfigResult(false, null);
                    }
                });
    }

    /**
     * Operator, then circle, then available data packs; null until a successful config response
     * and read by the spinner listeners.
     */
    Map<String, Map<String, List<GetRechargeConfig.DataPackWithValidity>>> operatorCircleMap;

    /**
     * Only a successful response with a body enables the form; otherwise the progress bar
     * disappears but the form stays disabled and only cancel still works.
     */
    private void onConfigResult(boolean isSuccess, Response<GetRechargeConfig.Response> response) {
        GetRechargeConfig.Response configResponse = null;
        if (response != null) {
            configResponse = response.body();
            log("handleResponse : Response code - " + response.code());
            log("handleResponse : Response body - " + Selrevo.gson.toJson(configResponse));
        }
        progressBar.setVisibility(View.GONE);
        if (isSuccess && configResponse != null) {
            // Replaces the shared wallet state with the balance from the response before the
            // operator list is built.
            WalletInfo.setInstance(new WalletInfo(configResponse.walletBalance));
            if (configResponse.walletBalance != null && WalletInfo.getInstance().walletBalance != configResponse.walletBalance.intValue()) {
                WalletInfo.setInstance(new WalletInfo(configResponse.walletBalance));
            }

            operatorCircleMap = configResponse.operatorCircleMap;

            // Operator names are sorted and the "Select Operator" prompt goes first, matching
            // OperatorAdapter's rule that index 0 is a placeholder.
            List<String> operators = new ArrayList<>(operatorCircleMap.keySet());
            Collections.sort(operators);
            operators.add(0, "Select Operator");

            SelrevoUtils.disableView(submitButton);
            // The form is enabled only at this point, after the operator adapter is ready.
            rootView.setEnabled(true);

            OperatorAdapter adapter = new OperatorAdapter(RechargeActivity.this, spinnerItemLayout, operators);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operatorSpinner.setAdapter(adapter);
            operatorLayout.setVisibility(View.VISIBLE);
            // The circle and data pack rows stay hidden until the operator and circle listeners
            // fill them.
            setCircleLayoutVisible(false);
            setDataPackLayoutVisible(false);
        }
    }

    private void setCircleLayoutVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the row keeps its space in the layout while hidden.
        circleLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDataPackLayoutVisible(boolean visible) {
        dataPackLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    // ################ Recharge Request Code ##################

    private void confirmRecharge() {
        // A null selection does nothing; otherwise the pack size is compared with the wallet
        // balance before asking for confirmation.
        GetRechargeConfig.DataPackWithValidity dataPack = (GetRechargeConfig.DataPackWithValidity) dataPackSpinner.getSelectedItem();
        if (dataPack == null) {
            return;
        }
        // The size in MB is compared directly with the wallet balance: a 500 pack against a
        // balance of 300 shows the toast and no dialog.
        if (dataPack.rechargeSizeInMb > WalletInfo.getInstance().walletBalance) {
            Toast.makeText(this, "Insufficient Balance", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog shows each spinner item's toString, and the phone number without the country
        // code.
        String details = "Phone: " + phoneNumberInput.getText().toString()
                + "\nOperator: " + operatorSpinner.getSelectedItem()
                + "\nCircle: " + circleSpinner.getSelectedItem()
                + "\nData Pack: " + dataPackSpinner.getSelectedItem();

        new AlertDialog.Builder(this)
                .setTitle("Confirm Recharge")
                .setMessage(details)
                .setPositiveButton("RECHARGE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the request; the negative button has no
                        // listener and just closes the dialog.
                        submitRecharge();
                    }
                })
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    /**
     * Re-reads the selection when the dialog is confirmed and sends nothing unless the pack size
     * is positive.
     */
    private void submitRecharge() {
        GetRechargeConfig.DataPackWithValidity dataPack = (GetRechargeConfig.DataPackWithValidity) dataPackSpinner.getSelectedItem();
        if (dataPack == null || dataPack.rechargeSizeInMb <= 0) {
            return;
        }

        Toast.makeText(this, "Requesting recharge...", Toast.LENGTH_LONG).show();

        // The number sent is countryCode followed by the typed digits, for example "91" plus ten
        // digits, together with rechargeKey and the pack id.
        NetworkCalls.serverCall.requestRecharge(new DeprecatedRequestRecharge.Request(countryCode + phoneNumberInput.getText().toString(), rechargeKey, dataPack.id))
                .enqueue(new Callback<DeprecatedRequestRecharge.Response>() {
                    @Override
                    public void onResponse(Call<DeprecatedRequestRecharge.Response> call, Response<DeprecatedRequestRecharge.Response> response) {
                        // The body is read only when the response is successful; an unsuccessful
                        // response is also passed to SelrevoService for error handling.
                        onRechargeResult(response.isSuccessful(), response.body());
                        if (!response.isSuccessful()) {
                            SelrevoService.handleErrorConditions(response, "requestRecharge");
                        }
                    }

                    @Override
                    public void onFailure(Call<DeprecatedRequestRecharge.Response> call, Throwable t) {
                        onRechargeResult(false, null);
                    }
                });
    }

    /**
     * Success stores the returned request id and closes the screen; failure shows a toast and
     * re-checks the button so the user can try again.
     */
    private void onRechargeResult(boolean isSuccess, DeprecatedRequestRecharge.Response response) {
        if (isSuccess) {
            saveRechargeRequestId(response.rechargeRequestId);
            finish();
        } else {
            Toast.makeText(this, "Recharge request failed", Toast.LENGTH_LONG).show();
            updateSubmitButton();
        }
    }

    /**
     * Records the current uptime in WalletActivity's static field, sets the stored last sync time
     * to 1 and stores the request id as the last request reference.
     */
    private void saveRechargeRequestId(String id) {
        WalletActivity.lastRechargeCheckTime = SystemClock.uptimeMillis();
        SharedPrefs.setLastSyncTime(1L);
        SharedPrefs.setLastRequestRef(id);
    }

    /**
     * Needs exactly 10 characters in the phone field and a selected pack with a positive size, so
     * a number with 9 characters keeps submit disabled.
     */
    private void updateSubmitButton() {
        boolean enable = phoneNumberInput.length() == 10
                && (dataPackSpinner.getSelectedItem() != null)
                && (((GetRechargeConfig.DataPackWithValidity) dataPackSpinner.getSelectedItem()).rechargeSizeInMb > 0);

        if (enable) {
            SelrevoUtils.enableView(submitButton);
        } else {
            SelrevoUtils.disableView(submitButton);
        }
    }

    /**
     * Placeholder pack shown first when an operator and circle have several packs; its numeric
     * arguments are both -1.
     */
    private static final GetRechargeConfig.DataPackWithValidity defaultDataPack = new GetRechargeConfig.DataPackWithValidity("Select Data Pack", -1, -1, "");
    /**
     * Shared empty lists given to adapters when there is nothing to show.
     */
    private static final List<String> noCircles = new ArrayList<>();
    private static final List<GetRechargeConfig.DataPackWithValidity> noDataPacks = new ArrayList<>();

    /**
     * Used for both the operator list and the circle list; index 0 holds the prompt, which the
     * closed spinner shows but the dropdown hides and disables.
     */
    class OperatorAdapter extends ArrayAdapter<String> {

        public OperatorAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Only the built-in layout gets the theme text color, and only on the closed spinner's
            // view.
            if (!customLayout) {
                ((TextView) view).setTextColor(textColor);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // The prompt becomes a zero-height GONE TextView, so the dropdown shows no row for it.
            if (position == 0) {
                TextView tv = new TextView(getContext());
                view = tv;
                tv.setHeight(0);
                tv.setVisibility(View.GONE);
            } else {
                // Passing null instead of convertView makes each row a fresh view, so the bare
                // placeholder TextView is never reused as a row.
                view = super.getDropDownView(position, null, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }

    /**
     * Same placeholder handling as OperatorAdapter, except that a one-item list has no
     * placeholder, so its only entry is a real pack and stays selectable.
     */
    class DataPackAdapter extends ArrayAdapter<GetRechargeConfig.DataPackWithValidity> {

        public DataPackAdapter(Context context, int resource, List<GetRechargeConfig.DataPackWithValidity> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean isEnabled(int position) {
            // With getCount() 1 the lone pack is enabled; with 4 entries position 0 is the
            // placeholder and is disabled.
            return position != 0 || getCount() == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (!customLayout) {
                ((TextView) view).setTextColor(textColor);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // The placeholder is hidden only when the list holds more than one entry, matching
            // isEnabled.
            if (position == 0 && getCount() != 1) {
                TextView tv = new TextView(getContext());
                view = tv;
                tv.setHeight(0);
                tv.setVisibility(View.GONE);
            } else {
                view = super.getDropDownView(position, null, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefixes messages with the class name so they can be traced to this screen.
     */
    public static void log(String msg) {
        SelrevoUtils.doNothing("[RechargeActivity] - " + msg);
    }
}

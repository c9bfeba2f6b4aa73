/*
 * Gathers the app's static helpers for toasts and string resources, form checks that set or clear
 * each field's error, number and address formatting, JSON access that tolerates nulls, and
 * reshaping a REST trip into the Firebase trip-request object. It also covers debug logging and
 * the profile picture kept in the app's files directory. The JSON getters chain together, so a
 * missing link anywhere ends as null, "" or 0 instead of an exception, and the geocoding and trip
 * code rely on that. Most helpers reach the app through BaseApplication.getInstance, so it must
 * exist first.
 */
package com.dranetro.ryder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.EnumOperatorsHexVal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers only. The JSON helpers never throw: a missing value gives null objects, empty
 * strings and zero numbers.
 */
public final class Util {

    private static final String TAG = "Util";
    /**
     * Returned as it is by initCountryCode, with the leading plus.
     */
    private static final String DEFAULT_COUNTRY_CODE = "+91";
    /**
     * isPassword accepts six characters or more, counted before any trimming.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    /**
     * A fixed name, so each camera capture overwrites the previous one in the cache directory.
     */
    private static final String CAPTURE_IMAGE_NAME = "pickImageResult.png";
    /**
     * Keys of a REST trip that the Firebase initiator object carries under the same name.
     */
    private static final String[] FIREBASE_TRIP_KEYS = {"id", "journey_id", "mode", "number_of_seats",
            "number_of_passengers", "share_location_url", "start", "destination", "starts_at", "status",
            "fare_chart_classification_name"};

    private Util() {
    }

    public static void toast(String message) {
        // Uses the application context, so no activity is needed to show it.
        Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(getStringResource(resId));
    }

    public static String getStringResource(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    /**
     * False when there is no active network.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, for example one still connecting, also gives
        // false.
        return info != null && info.isConnected();
    }

    public static void hideKeyBoard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getAuthToken() {
        return DataUser.getAuthFromPref();
    }

    public static String getDeviceUniqueID() {
        return Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        return Utility.getAppVersion();
    }

    public static String initCountryCode() {
        return DEFAULT_COUNTRY_CODE;
    }

    /**
     * Keeps digits only, e.g. "+91 98765-43210" gives "919876543210".
     */
    public static String getRawNumner(String phone) {
        return phone == null ? null : phone.replaceAll("[^0-9]", "");
    }

    public static void showPassword(EditText editText, boolean show) {
        editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Keeps the cursor after the last character once the display mode has changed.
        editText.setSelection(editText.length());
    }

    // ----- validation: each check shows its message as the field's error when it fails -----

    private static boolean check(Context context, EditText editText, boolean valid, int msgResId) {
        // Clears any earlier error on success, so a corrected field loses its message at the next
        // check.
        editText.setError(valid ? null : context.getString(msgResId));
        return valid;
    }

    private static String text(EditText editText) {
        return Utility.getStringFromEditText(editText);
    }

    /**
     * True when the field HAS text; an empty field gets the required error.
     */
    public static boolean isEmpty(Context context, EditText editText) {
        return check(context, editText, !TextUtils.isEmpty(text(editText).trim()), R.string.error_field_required);
    }

    public static boolean isEditTextEmpty(Context context, EditText editText) {
        return isEditTextEmpty(context, editText, R.string.error_field_required);
    }

    public static boolean isEditTextEmpty(Context context, EditText editText, int msgResId) {
        // Negates check, so this returns true for an empty field, the opposite sense to isEmpty,
        // while the error is still set on that empty field.
        return !check(context, editText, !TextUtils.isEmpty(text(editText).trim()), msgResId);
    }

    public static boolean isEmail(Context context, EditText editText) {
        // Matches the untrimmed text, so an address with a trailing space fails.
        return check(context, editText, Patterns.EMAIL_ADDRESS.matcher(text(editText)).matches(), R.string.error_invalid_email);
    }

    public static boolean isPassword(Context context, EditText editText) {
        // Counts characters as typed, spaces included. For example, "abc12" (5) fails and "abc123"
        // (6) passes.
        return check(context, editText, text(editText).length() >= MIN_PASSWORD_LENGTH, R.string.error_invalid_password);
    }

    /**
     * The error goes on the second field.
     */
    public static boolean areEditTextEqual(Context context, EditText first, EditText second, int msgResId) {
        // The texts are compared exactly, including case and spaces, and any error on the first
        // field is left as it was.
        return check(context, second, text(first).equals(text(second)), msgResId);
    }

    // ----- strings and numbers -----

    public static boolean isNullString(String value) {
        // Also catches the literal text "null" in any case with spaces around it, so " NULL "
        // counts as null.
        return TextUtils.isEmpty(value) || value.trim().equalsIgnoreCase("null");
    }

    public static String filterNullString(String value) {
        return isNullString(value) ? "" : value;
    }

    public static float parseFloat(String value) {
        try {
            // Any failure, including a null or non-numeric value, gives 0, so a real 0 cannot be
            // told apart from a parse error.
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /**
     * Always two decimals, e.g. "₹ 245.50".
     */
    public static String getCurrency(float amount) {
        // Locale.US keeps the decimal point a dot whatever the device language is. The
        // format_rupees resource supplies the currency around the number.
        return BaseApplication.getInstance().getString(R.string.format_rupees, String.format(Locale.US, "%.2f", amount));
    }

    /**
     * Whole amounts without decimals, e.g. "₹ 120", otherwise two decimals.
     */
    public static String priceFormat(double price) {
        // For example, 120.0 gives "120" and 120.5 gives "120.50". The cast to long loses nothing
        // because the value is already whole.
        String value = price == Math.floor(price) ? String.valueOf((long) price) : String.format(Locale.US, "%.2f", price);
        return BaseApplication.getInstance().getString(R.string.format_rupees, value);
    }

    /**
     * The regular fare, given in cents. No fare gives "".
     */
    public static String priceFormat(DataPublicTransport.Fare fare) {
        if (fare == null || fare.getFare() == null || fare.getFare().getRegular() == null) {
            return "";
        }
        // Converts cents to currency units, so 12050 cents gives 120.5, shown as "₹ 120.50", and
        // 12000 cents gives "₹ 120".
        return priceFormat(fare.getFare().getRegular().getCents() / 100d);
    }

    /**
     * "350 m" below a kilometre, "1.2 km" from there on.
     */
    public static String getDisplayLengthFromMeter(long metres) {
        // For example, 999 gives "999 m", 1000 gives "1.0 km" and 1540 gives "1.5 km".
        return metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000f);
    }

    /**
     * "NORTHWEST" gives "north west", "SLIGHTLY_LEFT" gives "slightly left".
     */
    public static String getDisplayStringFromKey(String key) {
        if (key == null) {
            return "";
        }
        // Only a whole key made of two joined compass words is split, so "NORTH_WEST" already gets
        // its space from the underscore and "NORTHWESTERN" stays one word.
        return key.toLowerCase(Locale.US).replace('_', ' ').replaceAll("^(north|south)(east|west)$", "$1 $2");
    }

    /**
     * The first comma-separated part, e.g. "MG Road, Bengaluru" gives "MG Road".
     */
    public static String getShortAddress(String address) {
        // Null and "" are returned unchanged, and text without a comma comes back whole but
        // trimmed.
        return TextUtils.isEmpty(address) ? address : address.split(",")[0].trim();
    }

    /**
     * Reads a reverse geocoding reply: the first result's formatted address becomes the address,
     * its first part the name, and its locality the city. A reply without results changes nothing.
     */
    public static void getCorrectAddress(DataLocation dataLocation, String response) {
        // Each getter passes null along, so unparsable text, a missing results array and an empty
        // one all leave result null, and the steps below then change nothing.
        JSONObject result = getJSONObjectFromJSONArray(getJSONArrayFromJson(getJSONFromString(response), "results"), 0);
        String address = getStringFromJson(result, "formatted_address");
        // Name and address are replaced only together, and only when an address was found. The
        // city is handled separately below.
        if (!TextUtils.isEmpty(address)) {
            dataLocation.setAddress(address);
            dataLocation.setName(getShortAddress(address));
        }
        JSONArray components = getJSONArrayFromJson(result, "address_components");
        for (int i = 0; components != null && i < components.length(); i++) {
            JSONObject component = components.optJSONObject(i);
            JSONArray types = getJSONArrayFromJson(component, "types");
            // Searches the types array's JSON text for the quoted word, so "sublocality" does not
            // match. When several components qualify, the last one wins.
            if (types != null && types.toString().contains("\"locality\"")) {
                dataLocation.setCity(getStringFromJson(component, "long_name"));
            }
        }
    }

    // ----- drawables -----

    public static int getOperatorLogo(String operatorName) {
        // The name is lower-cased and cut down to letters, so spaces, digits, hyphens and case
        // never affect the match. Null and unknown names get the default logo.
        String key = operatorName == null ? "" : operatorName.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
        switch (key) {
            case "uber":
                return R.drawable.logo_uber;
            case "meru":
                return R.drawable.logo_meru;
            case "ola":
                return R.drawable.logo_ola;
            case "taxiforsure":
                return R.drawable.logo_taxi_for_sure;
            case "mega":
            case "megacabs":
            case "meghacabs":
                return R.drawable.logo_mega_cabs;
            case "easycabs":
                return R.drawable.logo_easy_cabs;
            case "fasttrack":
                return R.drawable.logo_fast_track;
            case "gardencitycabs":
                return R.drawable.logo_garden_city_cabs;
            case "jugnoo":
                return R.drawable.logo_jugnoo;
            case "rapido":
                return R.drawable.logo_rapido;
            case "heybob":
                return R.drawable.logo_hey_bob;
            default:
                return R.drawable.logo_default;
        }
    }

    public static int getOperatorLogoFromHexVal(EnumOperatorsHexVal operator) {
        // Strips the enum prefix and reuses the name lookup, so a remainder with no matching case
        // gets the default logo. The operator must not be null.
        return getOperatorLogo(operator.name().replace("VALUE_OPERATOR_", ""));
    }

    /**
     * Unknown types get the hatchback image, as EnumCarType.getEnum does.
     */
    public static int getCarTypeImage(String carType) {
        // The type is lower-cased first, and null falls through to the hatchback default.
        switch (carType == null ? "" : carType.toLowerCase(Locale.US)) {
            case Constants.CAR_AUTO:
                return R.drawable.ic_car_auto;
            case Constants.CAR_BIKE:
                return R.drawable.ic_bike_taxi;
            case Constants.CAR_LUXURY:
                return R.drawable.ic_car_luxury;
            case Constants.CAR_SUV:
                return R.drawable.ic_car_suv;
            case Constants.CAR_SEDAN:
                return R.drawable.ic_car_sedan;
            default:
                return R.drawable.ic_car_hatchback;
        }
    }

    // ----- JSON -----

    /**
     * Null when the text is not a JSON object.
     */
    public static JSONObject getJSONFromString(String json) {
        try {
            // Null and "" are handled before parsing, and other invalid text is caught. Valid JSON
            // that is an array also gives null here.
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An empty array when the text is not a JSON array.
     */
    public static JSONArray getJSONArrayFromString(String json) {
        try {
            // Null or malformed text is caught either way, so callers can always iterate over the
            // result.
            return new JSONArray(json);
        } catch (JSONException | RuntimeException e) {
            return new JSONArray();
        }
    }

    public static JSONObject getJSONFromJson(JSONObject parent, String key) {
        return parent == null ? null : parent.optJSONObject(key);
    }

    public static JSONArray getJSONArrayFromJson(JSONObject parent, String key) {
        return parent == null ? null : parent.optJSONArray(key);
    }

    public static JSONObject getJSONObjectFromJSONArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    /**
     * "" when the object is null or the value is missing or null.
     */
    public static String getStringFromJson(JSONObject jo, String key) {
        // isNull also covers a JSON null, which optString would otherwise turn into the text
        // "null".
        return jo == null || jo.isNull(key) ? "" : jo.optString(key);
    }

    public static int getIntFromJson(JSONObject jo, String key) {
        return jo == null ? 0 : jo.optInt(key);
    }

    public static long getLongFromJson(JSONObject jo, String key) {
        return jo == null ? 0 : jo.optLong(key);
    }

    public static float getFloatFromJson(JSONObject jo, String key) {
        // optDouble falls back to 0 for missing or non-numeric values, and the cast to float can
        // round large or very precise values.
        return jo == null ? 0f : (float) jo.optDouble(key, 0);
    }

    public static void insertStringToJSON(JSONObject jo, String key, String value) {
        put(jo, key, value);
    }

    /**
     * A null value removes the key.
     */
    public static void put(JSONObject jo, String key, Object value) {
        try {
            // org.json throws here only for a null key or a non-finite number. The error is
            // logged, and the object is left as it was.
            jo.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "put " + key, e);
        }
    }

    public static byte[] getByteFromJSON(JSONObject jo) {
        // Encodes as UTF-8, so non-ASCII names and addresses survive whatever the platform charset
        // is.
        return jo.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Turns a REST trip into the Firebase initiator_trip_request shape: the first trip request's
     * id and status, the trip as "initiator", and the booking, whose operator moves under
     * operator_product_type as in Firebase. The result always holds a booking object.
     */
    public static JSONObject getFirebaseObjectFromRawString(String rawTripJson) {
        JSONObject trip = getJSONFromString(rawTripJson);
        // Uses only the first trip request and ignores any others. With no trip or no requests,
        // every value derived below becomes empty, zero or null.
        JSONObject tripRequest = getJSONObjectFromJSONArray(getJSONArrayFromJson(trip, "initiator_trip_requests"), 0);
        JSONObject booking = getJSONFromJson(tripRequest, "booking");
        // Works on a copy made by re-parsing the booking's text. A missing booking becomes an
        // empty object, so the result always holds one.
        booking = booking == null ? new JSONObject() : getJSONFromString(booking.toString());
        JSONObject operator = getJSONFromJson(booking, "operator");
        // Removed even when there is no product type to take it, so booking never keeps a
        // top-level operator.
        booking.remove("operator");
        JSONObject productType = getJSONFromJson(booking, "operator_product_type");
        // An operator already under the product type is kept unchanged.
        if (operator != null && productType != null && !productType.has("operator")) {
            put(productType, "operator", operator);
        }
        JSONObject initiator = new JSONObject();
        for (String key : FIREBASE_TRIP_KEYS) {
            // A missing trip or key passes null, which put turns into an absent key, so initiator
            // carries only the keys the trip had.
            put(initiator, key, trip == null ? null : trip.opt(key));
        }
        JSONObject firebase = new JSONObject();
        // Stores the request id twice: as a number here (0 when absent) and as text under
        // tripRequestId ("" when absent). For example, id 41 gives 41 and "41".
        put(firebase, "id", getLongFromJson(tripRequest, "id"));
        put(firebase, "status", getStringFromJson(tripRequest, "status"));
        put(firebase, "tripId", getStringFromJson(trip, "id"));
        put(firebase, "tripRequestId", getStringFromJson(tripRequest, "id"));
        // Reads the name from the operator taken out above, so it is filled even though that
        // object was removed from the booking.
        put(firebase, "operator", getStringFromJson(operator, "name"));
        put(firebase, "initiator", initiator);
        put(firebase, "booking", booking);
        return firebase;
    }

    // ----- debug logging through utils.Log -----

    public static void displayMap(String tag, Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                Log.d(tag, entry.getKey() + " : " + entry.getValue());
            }
        }
    }

    public static void printBundle(Bundle bundle, String tag) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.d(tag, key + " : " + bundle.get(key));
            }
        }
    }

    public static void printIntent(Intent intent, String tag) {
        // Logs the intent even when it is null, printed as "null".
        Log.d(tag, String.valueOf(intent));
        if (intent != null) {
            printBundle(intent.getExtras(), tag);
        }
    }

    // ----- navigation and sharing -----

    public static void launchSigninSignUp(Activity activity, int launchMode) {
        Intent intent = new Intent(activity, LoginFragment.class);
        intent.putExtra(LoginFragment.KEY_LAUNCH_MODE, launchMode);
        activity.startActivity(intent);
    }

    public static void openURL(Activity activity, String url) {
        Utility.launchExternalWebLink(activity, url);
    }

    public static void actionCall(Activity activity, String phoneNumber) {
        Utility.callPhoneNumber(activity, phoneNumber);
    }

    /**
     * Shares the app's refer text with its refer-a-friend link through a chooser.
     */
    public static void referFriend(Activity activity) {
        // The link is the HTTPS base plus the refer path. The app name and the link go into the
        // refer text as its format arguments.
        String link = URLS.RYDER_HTTPS + Constants.PATH_REFER_FRIEND;
        String text = activity.getString(R.string.refer_friend_text, activity.getString(R.string.app_name), link);
        Utility.shareIntent(activity, text, activity.getString(R.string.refer_friend_title));
    }

    // ----- profile picture: Utility.PROFILE_IMAGE_NAME in the app's files dir -----

    /**
     * Gallery pick, with any camera app offered beside it; the camera writes to a cache file.
     */
    public static Intent getPickImageChooserIntent(Context context) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the same fixed cache file that getPickImageResultUri falls back to,
        // so both must go through getCaptureImageOutputUri.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureImageOutputUri(context));
        Intent chooser = Intent.createChooser(gallery, context.getString(R.string.pick_image_title));
        // The initial intents put the camera apps beside the gallery pickers in one chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        return chooser;
    }

    /**
     * The picked image, or the camera's output file when the result carries no uri.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Camera apps that honour EXTRA_OUTPUT return no data uri, so a null intent or null data
        // means the picture is in the capture file.
        return data == null || data.getData() == null ? getCaptureImageOutputUri(context) : data.getData();
    }

    private static Uri getCaptureImageOutputUri(Context context) {
        // Uses the external cache if there is one, else the internal cache. This runs both at pick
        // time and at result time, so both calls must choose the same directory.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return Uri.fromFile(new File(dir, CAPTURE_IMAGE_NAME));
    }

    public static File getProfileImage() {
        // The same path that updateProfile writes to, since both use the app's files directory.
        return new File(BaseApplication.getInstance().getFilesDir(), Utility.PROFILE_IMAGE_NAME);
    }

    public static Bitmap getProfileBitmap() {
        return getProfileBitmap(getProfileImage());
    }

    /**
     * Null when the file is missing or not an image.
     */
    public static Bitmap getProfileBitmap(File file) {
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void updateProfile(Context context, Bitmap bitmap) {
        // A null bitmap leaves the existing picture in place.
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), Utility.PROFILE_IMAGE_NAME))) {
            // PNG is lossless, so the quality of 100 has no effect, and the file is overwritten on
            // each call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write failures are only logged, and the caller is not told.
            Log.e(TAG, "updateProfile", e);
        }
    }

    public static void updateProfile(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Other drawables, such as vector or colour placeholders, are not saved.
        if (drawable instanceof BitmapDrawable) {
            updateProfile(context, ((BitmapDrawable) drawable).getBitmap());
        }
    }

    public static void deleteProfilePic() {
        removeFile(getProfileImage());
    }

    public static void removeFile(File file) {
        // Missing files are ignored, and a failed delete is only logged.
        if (file != null && file.exists() && !file.delete()) {
            Log.d(TAG, "could not delete " + file);
        }
    }
}

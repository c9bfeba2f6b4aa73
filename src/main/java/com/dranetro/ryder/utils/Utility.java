/*
 * Groups static helpers that the app's screens call directly: drawable tinting and state
 * selectors, display and device queries, null-tolerant text transfer between strings and views,
 * PNG storage under a Ryder folder in external storage, and intents for calling, sharing and
 * opening links. The three storage helpers share the RYDER folder name and each one checks
 * checkSDcardAvailable first, so none of them touches a file unless external storage is mounted
 * read-write. Version lookups depend on BaseApplication.getApplication() rather than on a Context
 * passed in.
 */
package com.dranetro.ryder.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class Utility {

    /**
     * Folder appended to the external storage root; the save, fetch and path helpers all build
     * their files under it, so they agree only while they share this constant.
     */
    private static final String RYDER = "/Ryder";
    private static final String TAG = Utility.class.getSimpleName();
    public static final String PROFILE_IMAGE_NAME = "profileImage.png";

    /**
     * getLine1Number can return null or empty when no number is stored, and that value is passed
     * through unchanged; it also requires phone-state permission.
     */
    public static String getPhoneNumber(Context mContext){

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        if (TextUtils.isEmpty(number)) {
        }
        Log.d(TAG, "Phone number:" + number);

        return number;
    }

    /**
     * Mutating before tinting keeps the color filter on this instance; without it, other drawables
     * loaded from the same resource would share the tint.
     */
    public static Drawable changeDrawableColor(int color, int drawableId, Context mContext) {
        Drawable mutateDrawable = mContext.getResources().getDrawable(drawableId).mutate();
        mutateDrawable = changeDrawableColor(color, mutateDrawable, mContext);
        return mutateDrawable;
    }

    public static Drawable changeDrawableColor(int color, Drawable drawable, Context mContext) {
        Drawable normal = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces its colors, so an icon becomes a
        // flat silhouette in the given color.
        normal.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        return normal;
    }

    /**
     * Each resource is mutated so the selector owns its copies; the Drawable overload then builds
     * the state list.
     */
    public static Drawable changeButtonSelector(int pressd, int fcs, int nrml, int disabl, Context mContext) {

        Drawable pressed = mContext.getResources().getDrawable(pressd).mutate();
        Drawable focused = mContext.getResources().getDrawable(fcs).mutate();
        Drawable normal = mContext.getResources().getDrawable(nrml).mutate();
        Drawable disabled = mContext.getResources().getDrawable(disabl).mutate();

        return changeButtonSelector(pressed, focused, normal, disabled, mContext);
    }

    public static Drawable changeButtonSelector(Drawable pressed, Drawable focused,
                                                Drawable normal, Drawable disabled, Context mContext) {

        // StateListDrawable picks the first entry whose states all match, in the order they were
        // added, so pressed beats focused and a pressed disabled view still shows pressed. The
        // empty array matches anything, so normal must stay last or it would hide the entries
        // after it.
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, pressed);
        res.addState(new int[]{android.R.attr.state_focused}, focused);
        res.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        res.addState(new int[]{}, normal);
        return res;
    }

    public static void changeRatingBarColor(RatingBar ratingBar, Context context){

        // Assumes the progress drawable is a LayerDrawable with at least three layers; any other
        // drawable makes the cast or the layer lookup fail. SRC_ATOP tints only where a layer
        // already paints.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
// Filled stars
        stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.rating_bar_selected), PorterDuff.Mode.SRC_ATOP);
// Half star
        stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.rating_bar_not_selected), PorterDuff.Mode.SRC_ATOP);
// Empty Stars
        stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.rating_bar_not_selected), PorterDuff.Mode.SRC_ATOP);
    }



    /**
     * Only MEDIA_MOUNTED counts, so a read-only, shared or removed card returns false and the
     * storage helpers skip their work.
     */
    private static boolean checkSDcardAvailable() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        }
        return mExternalStorageAvailable;
    }

    public static int getDensity(Context context) {
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        // Shows a label only for the five named buckets; any other density shows no toast, and the
        // raw densityDpi is returned either way.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                Toast.makeText(context, "LDPI", Toast.LENGTH_SHORT).show();
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                Toast.makeText(context, "MDPI", Toast.LENGTH_SHORT).show();
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Toast.makeText(context, "HDPI", Toast.LENGTH_SHORT).show();
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Toast.makeText(context, "XHDPI", Toast.LENGTH_SHORT).show();
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Toast.makeText(context, "XXHDPI", Toast.LENGTH_SHORT).show();
                break;
        }

        return density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline at which one dp is one pixel, and the float literal forces float
        // division. At 480 dpi, 300 px gives 300 / 3 = 100 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;

    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "abc" with model "abc X1" gives "Abc X1", and
        // model "X1" also gives "Abc X1" by joining the capitalized manufacturer to the model.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Returns "" for null or empty input and changes only the first character.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getTimeZoneId() {
        String timezoneId = TimeZone.getDefault().getID();
        return timezoneId;
    }

    public static String getAppVersion() {

        // Stays null if the package lookup fails, so callers must handle a null version name.
        String appVersion = null;

        try {
            PackageInfo info = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            appVersion = info.versionName;
            Log.d(TAG, "AppVersion: " + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "AppVersion error: " + e.getMessage());
        }
        return appVersion;
    }

    public static int getAppVersionCode() {

        // Returned unchanged as -1 when the package lookup fails.
        int versionCode = -1;

        try {
            PackageInfo info = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            versionCode = info.versionCode;
            Log.d(TAG, "AppVersion code: " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "AppVersion code error: " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Joins the trip id and the API name with a hyphen, so 42 and "matches" give "42-matches"; a
     * null or empty name yields null instead of a key.
     */
    public static String generateCacheKey(int tripId, String ApiName) {
        String cacheKey = null;
        if (!TextUtils.isEmpty(ApiName)) {
            cacheKey = tripId + "-" + ApiName;
        }
        return cacheKey;
    }

    public static void setStringToTextView(TextView textView, String string) {

        // The literal text "null", in any letter case, is treated like an empty value and clears
        // the view instead of being shown; setStringToEditText keeps the same rule.
        if (!TextUtils.isEmpty(string) && !string.equalsIgnoreCase("null")) {
            textView.setText(string);
        } else {
            textView.setText("");
        }

    }

    public static void setStringToTextView(TextView textView, int res) {

        // res is used as a string resource id; zero or a negative value clears the text instead of
        // reaching setText as an id.
        if (res > 0) {
            textView.setText(res);
        } else {
            textView.setText("");
        }

    }

    public static void setStringToEditText(EditText editText, String string) {

        if (!TextUtils.isEmpty(string) && !string.equalsIgnoreCase("null")) {
            editText.setText(string);
        } else {
            editText.setText("");
        }

    }

    /**
     * Returns null for a null view and the raw, possibly empty, text otherwise, whereas
     * getStringFromTextView returns "" in both of those cases.
     */
    public static String getStringFromEditText(EditText editText) {
        String value = null;
        if (editText != null) {
            value = editText.getText().toString();
        }
        return value;
    }

    public static String getStringFromTextView(TextView textView) {
        String value = "";
        if (textView != null) {
            CharSequence charSequence = textView.getText();
            if (!TextUtils.isEmpty(charSequence)) {
                value = charSequence.toString();
            }
        }
        return value;
    }

    /**
     * Returns true once the PNG is written, and false when storage is not mounted or the file
     * cannot be opened; any other IOException propagates to the caller.
     */
    public static boolean saveImageToExternalStorage(Bitmap finalBitmap, String name) throws IOException {
        boolean isSuccess = false;

        if (checkSDcardAvailable()) {
            try {
                FileOutputStream out = null;

                File root = Environment.getExternalStorageDirectory();
                File rootDir = new File(root.getAbsolutePath() + RYDER);
                // The mkdirs() result is ignored; if the folder is missing, opening the stream
                // throws FileNotFoundException and the method returns false.
                rootDir.mkdirs();
                File file = new File(rootDir, name);
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 is ignored; the whole image is
                // encoded into memory before anything is written to the file.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                out = new FileOutputStream(file);

                if (out != null) {
                    out.write(byteArray);
                    out.flush();
                    out.close();
                }

                isSuccess = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException", e);
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Returns null when storage is not mounted, the file is missing or the bitmap cannot be
     * decoded, so a null result does not tell which of these happened.
     */
    public static Bitmap fetchImageFromSDcard(String name) {
        if (checkSDcardAvailable()) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + RYDER, name);
            if (file != null && file.exists()) {

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Builds the path whether or not the file exists; only unmounted storage yields null.
     */
    public static String getImagePathFromSDCard(String name) {
        String path = null;

        if (checkSDcardAvailable()) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + RYDER, name);
            path = file.getAbsolutePath();
        }
        return path;
    }

    public static void callPhoneNumber(Context context, String phoneNumber) {
        // A null or empty number does nothing. ACTION_CALL dials immediately, so without
        // CALL_PHONE only a toast is shown.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            // check phone call permission; it is not requested here
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"No Call Permission",Toast.LENGTH_SHORT).show();
            } else {
                context.startActivity(callIntent);
            }
        }
    }

    public static String formatDate(long timeStamp) {
        return formatDate(timeStamp, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(long timeStamp, String pattern) {

        // Conversion to the local zone is left entirely to DateUtil.
        String dateString = DateUtil.convertToLocalTimeZone(timeStamp, pattern);
        return dateString;
    }

    @SuppressLint("NewApi")
    public static void shareIntent(Context mContext, String textToShare, String title) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        emailIntent.setType("text/plain");
        // createChooser shows the chooser under the given title even when a default app is set.
        mContext.startActivity(Intent.createChooser(emailIntent, title));
    }

    public static int getMonthMaxDay() {
        Calendar calendar = Calendar.getInstance();
        // Uses the current month in the default zone, so February gives 28 or 29 depending on the
        // year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static void launchExternalWebLink(Context mContext, String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // startActivity throws ActivityNotFoundException when no app can view the URI, and nothing
        // here catches it.
        mContext.startActivity(i);
    }

    public static void launchFbPage(Context localContext) {
        String FACEBOOK_URL = "https://www.facebook.com/transitapp";
        String FACEBOOK_PAGE_ID = "transitapp";

        Intent intent;
        try {
            // Throws NameNotFoundException when the app is not installed; the catch below then
            // falls back to the web URL.
            int versionCode = localContext.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            // Builds at or above this version code get the facewebmodal link that wraps the web
            // URL; older builds get the page-id link.
            if (versionCode >= 3002850) {
                //newer versions of fb app
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                //older versions of fb app
                Uri uri = Uri.parse("fb://page/" + FACEBOOK_PAGE_ID);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        } catch (Exception e) {
            //normal web url
            Uri uri = Uri.parse(FACEBOOK_URL);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // Reached from all three branches, and it throws if no app handles the chosen URI.
        localContext.startActivity(intent);
    }
}

/*
 * Static helpers for network checks, view and action-bar styling, balance text, hashing, AES
 * string encryption and alarm scheduling. Several of them read shared state directly instead of
 * taking it as arguments: Selrevo.applicationContext, SharedPrefs.getConfig() and
 * WalletInfo.getInstance(). isDarkColor drives both getTextColorFor and getHighlightColor.
 * encryptString and decryptString are inverses, each passing through aesEncrypt or aesDecrypt and
 * the hex converters bytesToHex and hexToBytes.
 */
package co.selrevo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.selrevo.Selrevo;
import co.selrevo.SelrevoService;
import co.selrevo.R;
import co.selrevo.network.model.Config;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.persist.WalletInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class SelrevoUtils {

    /**
     * Returns true only when an active network exists and its type is one of the five mobile
     * variants. Wi-Fi, Ethernet and every other type give false, as does a missing
     * ConnectivityManager. Reads Selrevo.applicationContext, so that field must be set before the
     * call.
     */
    public static boolean isMobileNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Selrevo.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null)
            return false;
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return true;
            default:
                return false;
        }
    }

    public static void doNothing(String message) {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Shrinks everything after the number, including the separating space, to 80%. For example,
     * balance 250 and currency "Coins" give "250 Coins", with the span covering index 3 to 9.
     */
    public static SpannableString buildBalanceText() {
        String balance = Integer.toString(WalletInfo.getInstance().walletBalance);
        SpannableString balanceText = new SpannableString(balance + " " + SharedPrefs.getConfig().currencyName);
        balanceText.setSpan(new RelativeSizeSpan(0.8f), balance.length(), balanceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return balanceText;
    }

    /**
     * Puts the abbreviation on a second line at 70% size, for example 5 and "PTS" give "5\nPTS".
     * With no abbreviation the bare number is returned unstyled. A null value throws
     * NullPointerException when it is unboxed for Integer.toString.
     */
    public static SpannableString buildCurrencyText(Integer value) {
        String v = Integer.toString(value);
        SpannableString balanceText;
        if (!SelrevoUtils.isEmptyString(SharedPrefs.getConfig().currencyNameAbbreviation)) {
            balanceText = new SpannableString(v + "\n" + SharedPrefs.getConfig().currencyNameAbbreviation);
            balanceText.setSpan(new RelativeSizeSpan(0.7f), v.length(), balanceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            balanceText = new SpannableString(v);
        }
        return balanceText;
    }

    /**
     * Uses the given view's window token, so the view must be attached to the window that owns the
     * keyboard.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears the gray filter that disableView applies. Both methods require the view to have a
     * non-null background drawable.
     */
    public static void enableView(View view) {
        view.setEnabled(true);
        view.getBackground().setColorFilter((ColorFilter) null);
    }

    public static void disableView(View view) {
        view.setEnabled(false);
        // Multiplying by gray darkens the background so the disabled state is visible without
        // swapping drawables.
        view.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }

    public static int getTextColorFor(int color) {
        return isDarkColor(color) ? Color.WHITE : Color.BLACK;
    }

    public static int getHighlightColor(int color) {
        return isDarkColor(color) ? Color.CYAN : Color.BLUE;
    }

    /**
     * The alpha byte is masked away, so only RGB counts. Mid gray 0x808080 scores 128/255, about
     * 0.502, so it is not dark and gets black text; pure red scores 0.299, so it gets white text.
     */
    private static boolean isDarkColor(int color) {
        // perceived brightness from weighted RGB channels
        double brightness = ((color & 0x00FF0000) >> 16) / 255.0 * 0.299 + ((color & 0x0000FF00) >> 8) / 255.0 * 0.587 + 0.114 * ((color & 0x000000FF) / 255.0);
        return brightness <= 0.5;
    }

    /**
     * Recolouring an existing ShapeDrawable or GradientDrawable keeps its shape and corners. Any
     * other background, including none, is replaced by a plain colour.
     */
    public static void setViewBackgroundColor(View view, int color) {
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable) bgDrawable).getPaint();
            paint.setColor(color);
        } else if (bgDrawable instanceof GradientDrawable) {
            ((GradientDrawable) bgDrawable).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates toward zero, so 10 dp at density 2.625
        // gives 26 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Does nothing when the activity has no support action bar. The title, the background and the
     * up arrow all take colours from the config.
     */
    @SuppressWarnings("deprecation")
    public static void styleActionBar(AppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            Config config = SharedPrefs.getConfig();

            int titleColor;
            try {
                // Config colours are hex strings without alpha; OR-ing 0xFF000000 forces full
                // opacity. "1A2B3C" becomes 0xFF1A2B3C.
                titleColor = Integer.parseInt(config.globalTitleTextColor, 16) | 0xFF000000;
            } catch (NumberFormatException | NullPointerException e) {
                titleColor = Integer.parseInt(Config.DEFAULT.globalTitleTextColor, 16) | 0xFF000000;
            }

            int bgColor;
            try {
                bgColor = Integer.parseInt(config.globalBackgroundColor, 16) | 0xFF000000;
            } catch (NumberFormatException | NullPointerException e) {
                bgColor = Integer.parseInt(Config.DEFAULT.globalBackgroundColor, 16) | 0xFF000000;
            }

            actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
            // A null title falls back to the configured wallet name.
            if (title == null)
                title = SharedPrefs.getConfig().walletName;
            SpannableString actionbarTitle = new SpannableString(title);
            actionbarTitle.setSpan(new ForegroundColorSpan(titleColor), 0, actionbarTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(actionbarTitle);

            Resources res = activity.getResources();
            Drawable up = res.getDrawable(R.drawable.selrevo_ic_arrow_left);
            // SRC_ATOP tints the arrow's opaque pixels with the title colour so it matches the
            // text.
            up.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(up);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static boolean isEmptyString(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Returns true only when data is a JSON object whose utm_source equals "SELREVO.SDK", ignoring
     * case. Empty input gives false, and so does malformed JSON or a missing key, after the stack
     * trace is printed.
     */
    public static boolean isSelrevoSdkSource(String data) {
        boolean isSelrevoSource = false;
        if (!SelrevoUtils.isEmptyString(data)) {
            try {
                JSONObject jsonData = new JSONObject(data);
                isSelrevoSource = "SELREVO.SDK".equalsIgnoreCase(jsonData.getString("utm_source"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSelrevoSource;
    }

    /**
     * Produces lowercase hex, unlike the uppercase output of bytesToHex. Returns null if SHA1 is
     * unavailable. The text is encoded with the platform default charset.
     */
    public static String sha1Hex(String text) {
        String hex = null;
        try {
            byte[] sha1hash;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            sha1hash = md.digest(text.getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sha1hash.length; i++)
            {
                // Adding 0x100 always gives three hex digits, and dropping the first keeps a
                // zero-padded pair. Byte 0x0A gives 266, which is "10a", then "0a".
                sb.append(Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1));
            }
            hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hex;
    }

    /**
     * Hashes the encoded form of each signing certificate and joins the uppercase hex digests with
     * commas, in the order the package manager returns them. An unknown package or a certificate
     * or digest failure gives null instead of a partial list.
     */
    public static String getSignatureSha1s(Context ctx, String pkg) {
        String finalSsig = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (int i = 0; i < signatures.length; i++) {
                byte[] signature = signatures[i].toByteArray();
                InputStream input = new ByteArrayInputStream(signature);
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(input);

                byte[] publicKey = MessageDigest.getInstance("SHA1").digest(x509.getEncoded());
                String publicKeys = bytesToHex(publicKey);
                if (finalSsig == null)
                    finalSsig = publicKeys;
                else finalSsig += "," + publicKeys;
            }
        } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e1) {
            finalSsig = null;
        }
        return finalSsig;
    }

    /**
     * The key string's bytes are used directly as the AES key, so it must encode to 16, 24 or 32
     * bytes. Any cipher failure is rethrown as a RuntimeException. Output is uppercase hex.
     */
    public static String encryptString(String key, String text) {
        String cleartext = text;
        String rawKey = key;
        String returndata = "";
        try {
            byte[] clear = cleartext.getBytes();
            byte[] raw = rawKey.getBytes();
            byte[] result = aesEncrypt(identity(raw), clear);
            returndata = bytesToHex(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return returndata;
    }

    /**
     * Reverses encryptString and needs the same key string. Bad hex, a wrong key length or a wrong
     * key surfaces as a RuntimeException. The result is decoded with the default charset.
     */
    public static String decryptString(String key, String encrypted) {
        String rawKey = key;
        String returndata;
        try {
            byte[] clear = aesDecrypt(identity(rawKey.getBytes()), hexToBytes(encrypted));
            returndata = new String(clear);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return returndata;
    }

    /**
     * Returns the same array, so the key material is exactly the caller's bytes.
     */
    private static byte[] identity(byte[] key) throws NoSuchAlgorithmException {
        return key;
    }

    @SuppressLint("TrulyRandom")
    public static byte[] aesEncrypt(byte[] key, byte[] clear) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] aesDecrypt(byte[] key, byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Accepts upper or lower case. An odd trailing character is ignored, and non-hex pairs throw
     * NumberFormatException. "ff" parses to 255, which byteValue wraps to -1.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue());
        }

        return bytes;
    }

    public static String bytesToHex(byte[] data) {
        // Null maps to an empty string rather than throwing.
        if (data == null) {
            return "";
        } else {
            int len = data.length;
            String str = "";

            StringBuilder sb = new StringBuilder(len * 2);

            for (byte aData : data) {
                appendHexByte(sb, aData);
            }

            str = sb.toString();
            return str;
        }
    }

    private static void appendHexByte(StringBuilder sb, byte b) {
        // The shift is sign-extended, so masking with 15 is needed to isolate the high nibble.
        // Byte 0xAB (-85) shifts to -6, and -6 & 15 is 10, which gives "A". The low nibble 11
        // gives "B".
        sb.append("0123456789ABCDEF".charAt(b >> 4 & 15)).append(
                "0123456789ABCDEF".charAt(b & 15));
    }

    /**
     * The first argument is used as the broadcast action. The extra is added only when key is
     * non-null, while the sender's package name is always attached.
     */
    public static void sendBroadcastExtra(String selrevo_is_open, String key, String data) {
        Intent intent = new Intent();
        intent.setAction(selrevo_is_open);
        intent.putExtra("targetPackagename", Selrevo.applicationContext.getPackageName()); // send your package name to library
        if (key != null)
            intent.putExtra(key, data); // send your data
        Selrevo.applicationContext.sendBroadcast(intent);
    }

    public static void scheduleService(final long milliseconds, String action, int pid) {
        Context context = Selrevo.applicationContext;
        Intent myIntent = new Intent(context, SelrevoService.class);
        myIntent.setAction(action);
        // Intents match on action and component and pending intents also on request code, so
        // reusing pid with the same action replaces the earlier alarm through FLAG_UPDATE_CURRENT.
        // A different pid schedules a separate one.
        PendingIntent pendingIntent = PendingIntent.getService(context, pid, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot including sleep, and the WAKEUP type wakes the device
        // to start SelrevoService.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + milliseconds, pendingIntent);
    }

    /**
     * Check for the availability of Google Play Services
     * @param activity current activity requesting Google Play Services
     * @return status code: Google Play Services Available? {@code true}, {@code false}
     */
    public static boolean isGooglePlayAvailable(Context activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(activity);
        // Only SUCCESS yields true. A user-resolvable error still returns false, exactly like any
        // other status.
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else if (api.isUserResolvableError(status)) {
            return false;
        } else {
            return false;
        }
    }

}

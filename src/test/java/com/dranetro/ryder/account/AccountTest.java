/*
 * Drives the account flows through the real activities against the replacement server. login()
 * follows the splash to the registration form. Each test then types into fields, clicks, and uses
 * follow or waitUntil to wait for the next screen or for a message set after the server replies.
 * Accounts a test needs beforehand are created with signUpOnServer, which posts to the server
 * outside the app. Results of screens started for a result (sign-in, country picker, OTP) are
 * handed back by hand through returnResult or receiveResult. The checks read the stored DataUser,
 * the SDK's user id in SharedPrefs, the started services and the shown texts.
 */
package com.dranetro.ryder.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityCountryCode;
import com.dranetro.ryder.activity.ActivityForgotPassword;
import com.dranetro.ryder.activity.ActivityGetMobileNumber;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityOTPVerify;
import com.dranetro.ryder.activity.ActivitySplash;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.service.ServiceDownloadImage;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import co.selrevo.persist.SharedPrefs;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, sign in, Google and Facebook sign-in, mobile OTP, forgot password and country code, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // ----- one test per job -----

    @Test
    public void registerWithEmailOpensTheMobileVerification() throws Exception {
        // The first LoginFragment is the registration form; sign-in needs a click on
        // have_an_account_holder.
        LoginFragment login = login();
        register(login, "Asha Rao", "7000003021", "asha.r2@example.com", "secret1");
        // Waits for the server's reply to the registration to open the mobile screen.
        ActivityGetMobileNumber mobile = follow(login, ActivityGetMobileNumber.class);
        DataUser user = DataUser.getUserDetailsFromPref();
        assertTrue(user.getUser_id() > 0);
        assertEquals("asha.r2@example.com", user.getEmail());
        assertEquals("7000003021", user.getMobile_number());
        // The SDK's user id is the app's user id prefixed with "ryder-", so the app has set up the
        // SDK user.
        assertEquals("ryder-" + user.getUser_id(), SharedPrefs.getUserId());
        // Drains the started services and checks that ServiceDownloadImage was among them.
        assertTrue(startedImageDownload());
        // Signing in straight on the server with the same credentials returns status 200, so the
        // account really exists there.
        assertEquals(200, post("/users/sign_in.json", "{\"user\":{\"email\":\"asha.r2@example.com\",\"password\":\"secret1\"}}").getInt("status"));
        ActivityOTPVerify otp = follow(mobile, ActivityOTPVerify.class);
        // The number is shown as "+" and the country code, a dash, then the number.
        assertEquals("Sit back and relax while we verify +91-7000003021", text(otp, R.id.title_with_ph_no));
    }

    @Test
    public void signInWithEmailOpensTheMainScreen() throws Exception {
        // The account is created on the server only, so the app first meets it at sign-in.
        JSONObject account = signUpOnServer("Ravi", "ravi.r3@example.com", "7000003031");
        LoginFragment register = login();
        register.findViewById(R.id.have_an_account_holder).performClick();
        // The click starts a second LoginFragment, this time in sign-in mode.
        LoginFragment login = follow(register, LoginFragment.class);
        assertEquals("SIGN IN", text(login, R.id.fragment_title));
        type(login, R.id.email, "ravi.r3@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.submit_btn).performClick();
        follow(login, ActivityMain.class);
        assertTrue(login.isFinishing());
        // The stored id is the user_id the server assigned at sign-up.
        assertEquals(account.getLong("user_id"), (long) DataUser.getUserIdFromPref());
        assertEquals("ryder-" + account.getLong("user_id"), SharedPrefs.getUserId());
        assertFalse(DataUser.getAuthFromPref().isEmpty());
    }

    @Test
    public void googleSignUpAsksForTheMobileAndVerifiesIt() {
        LoginFragment login = login();
        login.findViewById(R.id.button_gplus_login).performClick();
        // Gets the sign-in intent the button started for a result.
        IntentForResult signIn = startedForResult(login);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // Stands in for Google's reply with an id, email, name and token; the email is new to the
        // server.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "g-3041").putExtra(GoogleSignInApi.EXTRA_EMAIL, "meera.r4@example.com")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Meera").putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-3041"));
        // A new Google account has no mobile number, so the app asks for one.
        ActivityGetMobileNumber mobile = follow(login, ActivityGetMobileNumber.class);
        type(mobile, R.id.mobile_number, "7000003041");
        mobile.findViewById(R.id.submit_btn).performClick();
        ActivityOTPVerify otp = follow(mobile, ActivityOTPVerify.class);
        DataUser user = DataUser.getUserDetailsFromPref();
        assertEquals("meera.r4@example.com", user.getEmail());
        assertTrue(user.isGoogle_connected());
        assertEquals("ryder-" + user.getUser_id(), SharedPrefs.getUserId());
        assertTrue(startedImageDownload());
        assertEquals("Sit back and relax while we verify +91-7000003041", text(otp, R.id.title_with_ph_no));
    }

    @Test
    public void facebookSignInWithVerifiedMobileOpensTheMainScreen() throws Exception {
        JSONObject account = signUpOnServer("Kiran", "kiran.r5@example.com", "7000003051");
        // Changes the server's verification flags for this account; the later isMobile_verified
        // check depends on it.
        server().ryder.setVerified("kiran.r5@example.com", true, false);
        LoginFragment login = login();
        login.findViewById(R.id.button_fb_login).performClick();
        IntentForResult fb = startedForResult(login);
        assertEquals(LoginManager.ACTION_LOGIN, fb.intent.getAction());
        // The profile's email matches the account created above, so this signs in to that account.
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_OK, facebookAccount("fb-3051",
                "{\"name\":\"Kiran\",\"email\":\"kiran.r5@example.com\"}"));
        ActivityGetMobileNumber mobile = follow(login, ActivityGetMobileNumber.class);
        type(mobile, R.id.mobile_number, "7000003051");
        mobile.findViewById(R.id.submit_btn).performClick();
        // With the mobile already verified, submitting goes straight to the main screen with no
        // OTP step.
        follow(mobile, ActivityMain.class);
        DataUser user = DataUser.getUserDetailsFromPref();
        assertEquals(account.getLong("user_id"), (long) user.getUser_id());
        assertTrue(user.isFacebook_connected());
        assertTrue(user.isMobile_verified());
        assertTrue(startedImageDownload());
        assertTrue(mobile.isFinishing());
    }

    @Test
    public void mobileOtpVerifiesTheNumberAndOpensTheMainScreen() throws Exception {
        // Makes the signed-up account the app's stored user, so the mobile screen acts for it.
        DataUser.saveUserToPref(DataUser.getUserData(signUpOnServer("Noor", "noor.r6@example.com", "7000003061")));
        // Carries the number and country code 91, with both flags false.
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), ActivityGetMobileNumber.class)
                .putExtra("KEY_PHONE", "7000003061").putExtra("KEY_PHONE_COUNTRY_CODE", "91")
                .putExtra("KEY_OTP_REQUEST_ON_CREATE", false).putExtra("KEY_FOR_GPLUS_FB_SIGNUP", false);
        ActivityGetMobileNumber mobile = Robolectric.buildActivity(ActivityGetMobileNumber.class, fromLogin).setup().get();
        ActivityOTPVerify otp = follow(mobile, ActivityOTPVerify.class);
        // Asks the server for a new code; the toast text has no dash, unlike the screen's title.
        otp.findViewById(R.id.view_resend_otp).performClick();
        waitUntil(() -> "Sit back and relax while we verify +917000003061".equals(ShadowToast.getTextOfLatestToast()));
        // Types the code the server last issued for this number.
        type(otp, R.id.edit_text_otp, server().ryder.lastOtp("7000003061"));
        otp.findViewById(R.id.ok_btn).performClick();
        waitUntil(otp::isFinishing);
        // A right code finishes the OTP screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals("+91", DataUser.getUserDetailsFromPref().getPhone_country_code());
        // The server forgets the code once it has been used.
        assertNull(server().ryder.lastOtp("7000003061"));
        assertTrue(post("/users/sign_in.json", "{\"user\":{\"email\":\"noor.r6@example.com\",\"password\":\"secret1\"}}").getBoolean("mobile_verified"));
        // Robolectric does not deliver results between activities, so the OTP result is handed to
        // the mobile screen by hand.
        returnResult(mobile, otp);
        // The result brings up a dialog; its OK button opens the main screen.
        Dialog registered = ShadowDialog.getLatestDialog();
        registered.findViewById(R.id.button_ok).performClick();
        follow(mobile, ActivityMain.class);
        assertTrue(mobile.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheInstructions() throws Exception {
        signUpOnServer("Lata", "lata.r7@example.com", "7000003071");
        LoginFragment login = login();
        login.findViewById(R.id.forgot_pwd).performClick();
        ActivityForgotPassword forgot = follow(login, ActivityForgotPassword.class);
        type(forgot, R.id.email, "lata.r7@example.com");
        forgot.findViewById(R.id.submit_btn).performClick();
        // Submitting a valid email first shows a confirmation dialog, with no request sent yet.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Reset the password for lata.r7@example.com?", text(confirm.findViewById(R.id.forgot_password_message)));
        confirm.findViewById(R.id.dialogue_btn_ok).performClick();
        // Waits for the server's reply, which replaces the confirmation with a new dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Password reset instructions were sent to lata.r7@example.com", text(sent.findViewById(R.id.dialogue_message)));
        sent.findViewById(R.id.dialogue_btn_ok).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void pickedCountryCodeIsShownAndUsedForRegistration() {
        LoginFragment login = login();
        assertEquals("+91", text(login, R.id.country_code));
        login.findViewById(R.id.holder_country_code).performClick();
        IntentForResult pick = startedForResult(login);
        // The picker is built from the exact intent the login screen started, so its result can be
        // matched back.
        ActivityCountryCode countries = Robolectric.buildActivity(ActivityCountryCode.class, pick.intent).setup().get();
        ListView list = countries.findViewById(R.id.list_country_code);
        // Stays -1 if no row shows "+44", and getView(-1) would then fail; if several rows show
        // it, the last one wins.
        int uk = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list).findViewById(R.id.code)).equals("+44")) uk = i;
        }
        // The row's position doubles as its id.
        list.performItemClick(list.getAdapter().getView(uk, null, list), uk, uk);
        assertTrue(countries.isFinishing());
        returnResult(login, countries);
        assertEquals("+44", text(login, R.id.country_code));
        // Registers with the picked code, which the app must use in place of the default +91.
        register(login, "Tom", "7700903081", "tom.r8@example.com", "secret1");
        ActivityOTPVerify otp = follow(follow(login, ActivityGetMobileNumber.class), ActivityOTPVerify.class);
        // The code is stored without "+", though it is shown with one.
        assertEquals("44", DataUser.getUserDetailsFromPref().getPhone_country_code());
        assertEquals("Sit back and relax while we verify +44-7700903081", text(otp, R.id.title_with_ph_no));
    }

    // ----- the checks the jobs rest on -----

    @Test
    public void registerRefusesEmptyOrInvalidFieldsAndATakenEmail() throws Exception {
        // Takes this email, so the last registration attempt must be refused by the server.
        signUpOnServer("Uma", "uma.taken@example.com", "7000003091");
        LoginFragment login = login();
        // Each call fills all four fields with exactly one of them invalid, and the error is read
        // from that field's EditText.
        register(login, "", "7000003092", "new@example.com", "secret1");
        assertEquals("This field is required", error(login, R.id.full_name));
        register(login, "Uma", "", "new@example.com", "secret1");
        assertEquals("This field is required", error(login, R.id.mobile_number));
        register(login, "Uma", "7000003092", "not-an-email", "secret1");
        assertEquals("Please enter a valid email address", error(login, R.id.email));
        register(login, "Uma", "7000003092", "new@example.com", "12345");
        assertEquals("Password must be at least 6 characters", error(login, R.id.password));
        // No screen was started, so the four errors above were caught in the app before any
        // request.
        assertNull(shadowOf(login).getNextStartedActivity());
        register(login, "Uma", "7000003092", "uma.taken@example.com", "secret1");
        // The taken email is refused by the server, so its message appears only after the reply.
        waitUntil(() -> text(login, R.id.error_message).length() > 0);
        assertEquals("This email address is already registered. Please sign in.", text(login, R.id.error_message));
        // -1 means no user id was stored.
        assertEquals(-1L, (long) DataUser.getUserIdFromPref());
    }

    @Test
    public void signInRefusesInvalidFieldsAndAWrongPassword() throws Exception {
        signUpOnServer("Vani", "vani.signin@example.com", "7000003101");
        LoginFragment login = signInScreen();
        // Has no "@" or domain, so it fails email validation.
        type(login, R.id.email, "vani.signin");
        login.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter a valid email address", error(login, R.id.email));
        type(login, R.id.email, "vani.signin@example.com");
        type(login, R.id.password, "short");
        login.findViewById(R.id.submit_btn).performClick();
        assertEquals("Password must be at least 6 characters", error(login, R.id.password));
        // Valid in form, so this wrong password reaches the server and is refused there.
        type(login, R.id.password, "wrong-secret");
        login.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> text(login, R.id.error_message).length() > 0);
        assertEquals("The email address or password is not correct.", text(login, R.id.error_message));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(-1L, (long) DataUser.getUserIdFromPref());
    }

    @Test
    public void otpRefusesEmptyShortAndWrongCodes() throws Exception {
        DataUser.saveUserToPref(DataUser.getUserData(signUpOnServer("Wasim", "wasim.otp@example.com", "7000003111")));
        // Unlike the intent in the other OTP test, this one sets no flags; the mobile screen still
        // goes on to OTP verification.
        ActivityGetMobileNumber mobile = Robolectric.buildActivity(ActivityGetMobileNumber.class, new Intent()
                .putExtra("KEY_PHONE", "7000003111").putExtra("KEY_PHONE_COUNTRY_CODE", "91")).setup().get();
        ActivityOTPVerify otp = follow(mobile, ActivityOTPVerify.class);
        otp.findViewById(R.id.ok_btn).performClick();
        assertEquals("Please enter the OTP code.", text(otp, R.id.error_message));
        // Three digits, where the message asks for four.
        type(otp, R.id.edit_text_otp, "123");
        otp.findViewById(R.id.ok_btn).performClick();
        assertEquals("The OTP should be 4 digits long.", text(otp, R.id.error_message));
        otp.findViewById(R.id.view_resend_otp).performClick();
        waitUntil(() -> "Sit back and relax while we verify +917000003111".equals(ShadowToast.getTextOfLatestToast()));
        String right = server().ryder.lastOtp("7000003111");
        // Picks a wrong code that surely differs from the real one: "1111" if the real code is
        // "0000", else "0000".
        type(otp, R.id.edit_text_otp, right.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.ok_btn).performClick();
        waitUntil(otp::isFinishing);
        assertEquals("The OTP is not valid", ShadowToast.getTextOfLatestToast());
        // A wrong code also finishes the OTP screen, but with RESULT_CANCELED, and the server
        // keeps the issued code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otp).getResultCode());
        assertEquals(right, server().ryder.lastOtp("7000003111"));
        returnResult(mobile, otp);
        // Once the result is back, the mobile screen shows the error and stays open.
        assertEquals("The OTP is not valid", text(mobile, R.id.error_message));
        assertFalse(mobile.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnInvalidOrUnknownEmail() {
        // Built directly, since no login step is needed and no account for these emails is
        // created.
        ActivityForgotPassword forgot = Robolectric.buildActivity(ActivityForgotPassword.class).setup().get();
        type(forgot, R.id.email, "nobody");
        forgot.findViewById(R.id.submit_btn).performClick();
        // An invalid email is refused before the confirmation dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Please enter a valid email address", error(forgot, R.id.email));
        type(forgot, R.id.email, "nobody.r7@example.com");
        forgot.findViewById(R.id.submit_btn).performClick();
        // Confirms, so the request is sent and the server reports the unknown email.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogue_btn_ok).performClick();
        waitUntil(() -> text(forgot, R.id.error_message).length() > 0);
        assertEquals("This email is not registered", text(forgot, R.id.error_message));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void socialSignInStopsWithoutAnAccountOrEmail() {
        LoginFragment login = login();
        login.findViewById(R.id.button_gplus_login).performClick();
        // A cancelled Google sign-in, with no data, leaves the login screen as it was.
        shadowOf(login).receiveResult(startedForResult(login).intent, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.button_fb_login).performClick();
        // The Facebook profile has a name but no email.
        shadowOf(login).receiveResult(startedForResult(login).intent, Activity.RESULT_OK,
                facebookAccount("fb-3121", "{\"name\":\"No Mail\"}"));
        waitUntil(() -> text(login, R.id.error_message).length() > 0);
        assertEquals("An email address is needed to sign in", text(login, R.id.error_message));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // ----- helpers -----

    @Before
    public void grantPermissions() {
        // Runs before every test, so the app's checks for phone-state and SMS permissions pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
    }

    private static LoginFragment login() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // One second of looper time for the splash; with no stored user it routes to
        // LoginFragment.
        pass(Duration.ofSeconds(1));
        return follow(splash, LoginFragment.class);
    }

    private static LoginFragment signInScreen() {
        LoginFragment register = login();
        register.findViewById(R.id.have_an_account_holder).performClick();
        return follow(register, LoginFragment.class);
    }

    /**
     * The same fragment can take several calls in a row, each overwriting all four fields before
     * submitting.
     */
    private static void register(LoginFragment login, String name, String phone, String email, String password) {
        type(login, R.id.full_name, name);
        type(login, R.id.mobile_number, phone);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.submit_btn).performClick();
    }

    /** The screen the activity started for a result (a sign-in or the picker), taken off both started lists. */
    private static IntentForResult startedForResult(Activity activity) {
        // An activity started for a result also shows in the plain started list, so it is removed
        // there too; otherwise a later getNextStartedActivity or follow would see it.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent facebookAccount(String id, String profile) {
        // The token is derived from the id, so each fake account's token differs.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token-" + id).putExtra(LoginManager.EXTRA_USER_ID, id)
                .putExtra(LoginManager.EXTRA_PROFILE, profile);
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // The child's own intent is the one the parent started it with, which lets receiveResult
        // match it to the pending request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static boolean startedImageDownload() {
        // Each service taken here is removed from the list, so a later call sees only services
        // started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ServiceDownloadImage.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        // Returns null when no error is set, so an assertEquals on a message fails with a null.
        return error == null ? null : error.toString();
    }

    private static JSONObject signUpOnServer(String name, String email, String phone) throws Exception {
        // Values go into the JSON as given, without escaping; the password is always secret1, and
        // the stored mobile number is the phone prefixed with 91.
        return post("/users.json", "{\"user\":{\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"password\":\"secret1\","
                + "\"password_confirmation\":\"secret1\",\"mobile_number\":\"91" + phone + "\",\"phone_country_code\":\"91\"}}");
    }

    /** Posts JSON to the replacement server as the app would, before any sign-in; the reply with its status under "status". */
    private static JSONObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and waits for its status.
            int status = c.getResponseCode();
            // HttpURLConnection throws from getInputStream on error statuses, so the error stream
            // is read for those. The "\\A" delimiter reads the whole body as one token; an empty
            // body throws NoSuchElementException.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The body must be a JSON object; the status put into it replaces any "status" key
                // the reply already had.
                return new JSONObject(s.useDelimiter("\\A").next()).put("status", status);
            }
        } catch (Exception e) {
            // Every failure, including a non-JSON reply, becomes unchecked and fails the calling
            // test.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Tests the profile screens reached from ActivityMain's profile menu item: viewing, editing, the
 * picture, password, mobile verification, sign-out and deletion. Accounts are made and checked by
 * calling the stub server directly over HTTP with http, while the screens are driven through
 * Robolectric. The stored user in preferences is the shared state: signUp writes it, and the
 * screens read it and clear it on sign-out or deletion. ActivityProfile is started by main for a
 * result, so returnResult hands its outcome back before main's next screen can be followed.
 */
package com.dranetro.ryder.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityOTPVerify;
import com.dranetro.ryder.activity.ActivityProfile;
import com.dranetro.ryder.activity.ActivitySplash;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.fragment.FragmentEditProfile;
import com.dranetro.ryder.fragment.FragmentViewProfile;
import com.dranetro.ryder.utils.Util;
import com.farbod.labelledspinner.LabelledSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile opened from the main screen's menu; the picture, password, sign-out and account deletion. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Calls the replacement server directly; returns "status body". */
    public static String http(String method, String path, String token, String body) {
        // Appends the path to the stub server's base URL.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            // The token header is sent only when a token is given.
            if (token != null) c.setRequestProperty("Authentication-Token", token);
            // A request body is written only when given; setDoOutput must come before
            // getOutputStream.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // HttpURLConnection's getInputStream throws for 4xx and 5xx, so those replies are read
            // from the error stream, which can be null when there is no body.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            // The "\A" delimiter makes next() return the whole stream as one token; an empty
            // stream gives no token and an empty body.
            Scanner reply = new Scanner(in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
            // Gives for example "401 {...}"; callers split at the first space.
            return status + " " + (reply.hasNext() ? reply.next() : "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user through the server and stores it as the app does after sign-up. */
    public static DataUser signUp(String email, String mobile) {
        // The JSON is built by concatenation; the mobile is prefixed with 91, so 9876500027 is
        // sent as "919876500027".
        String reply = http("POST", "/users.json", null, "{\"user\":{\"name\":\"Asha Rao\",\"email\":\"" + email
                + "\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\",\"mobile_number\":\"91" + mobile
                + "\",\"phone_country_code\":\"91\"}}");
        // Parses the body after the first space, the status being dropped.
        DataUser user = DataUser.getUserData(reply.substring(reply.indexOf(' ') + 1));
        // The reply was taken before verification was set, so the local copy is also marked
        // mobile-verified before it is saved.
        server().ryder.setVerified(email, true, true);
        user.setMobile_verified(true);
        DataUser.saveUserToPref(user);
        return user;
    }

    private static int signInStatus(String email, String password) {
        String reply = http("POST", "/users/sign_in.json", null, "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}");
        // Keeps only the status part of "status body".
        return Integer.parseInt(reply.split(" ")[0]);
    }

    private static ActivityMain main() {
        // setup() runs ActivityMain through to resume.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private static ActivityProfile openProfile(ActivityMain main) {
        // Grants storage and camera access up front, so the picture steps don't stop at a
        // permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // The profile is reached from main through RyderTestSupport.follow.
        ActivityProfile profile = follow(main, ActivityProfile.class);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the host's list is shared: start afresh
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets 10 ms go by after the click through pass, so work posted by the click can run.
        pass(Duration.ofMillis(10));
    }

    /** Hands the profile's result back to the main screen, which started it for a result. */
    private static void returnResult(ActivityMain main, ActivityProfile profile) {
        // The profile must finish before its result code and data exist to hand over.
        waitUntil(profile::isFinishing);
        // The intent names ActivityProfile so the shadow can match the request main made.
        shadowOf(main).receiveResult(new Intent(main, ActivityProfile.class), shadowOf(profile).getResultCode(),
                shadowOf(profile).getResultIntent());
    }

    @Test
    public void viewProfileShowsTheStoredUser() {
        signUp("r27@profile.example", "9876500027");
        ActivityProfile profile = openProfile(main());
        assertTrue(profile.getAttachedFragment() instanceof FragmentViewProfile);
        // The view shows the stored name and email, and the mobile as +91- followed by the number.
        assertEquals("Asha Rao", text(profile, R.id.contact_name));
        assertEquals("r27@profile.example", text(profile, R.id.contact_email));
        assertEquals("+91-9876500027", text(profile, R.id.contact_mobile));
        // In view mode the fields are disabled.
        assertFalse(profile.findViewById(R.id.contact_name).isEnabled());
    }

    @Test
    public void editProfileSavesNameAndGender() {
        signUp("r28@profile.example", "9876500028");
        ActivityProfile profile = openProfile(main());
        click(profile, R.id.edit_button);
        assertTrue(profile.getAttachedFragment() instanceof FragmentEditProfile);
        // The edit form shows the bare number, without the +91- the view adds.
        assertEquals("9876500028", text(profile, R.id.contact_mobile));
        ((EditText) profile.findViewById(R.id.contact_name)).setText("Asha Menon");
        ((LabelledSpinner) profile.findViewById(R.id.contact_gender)).setSelection(2);
        click(profile, R.id.save);
        waitUntil(() -> profile.getAttachedFragment() instanceof FragmentViewProfile);
        assertEquals("Your profile was updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Menon", text(profile, R.id.contact_name));
        assertEquals("Female", text(profile, R.id.contact_gender));
        // An unchanged mobile starts nothing after saving, unlike the OTP case below.
        assertNull(shadowOf(profile).getNextStartedActivity());
        // The sign-in reply shows that the server stored the new name and gender.
        String signIn = http("POST", "/users/sign_in.json", null, "{\"user\":{\"email\":\"r28@profile.example\",\"password\":\"secret1\"}}");
        assertTrue(signIn, signIn.contains("\"name\":\"Asha Menon\"") && signIn.contains("\"gender\":\"Female\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsPickedCroppedShownAndUploaded() throws IOException {
        signUp("r29@profile.example", "9876500029");
        ActivityProfile profile = openProfile(main());
        click(profile, R.id.edit_button);
        click(profile, R.id.edit_image_holder);
        IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // The picture tap opens a chooser wrapping a GET_CONTENT request.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(profile.getCacheDir(), "picked.png");
        // The picked image is 64 pixels square, so it can be told apart from the cropped one.
        writePng(picked, 64);
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked URI goes to the crop action, whose output is temp.png on external storage.
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.png"), cropped);
        // The test plays the crop tool, writing a 28-pixel image where the crop output was asked
        // for.
        writePng(cropped, 28);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // After the crop result the app keeps its own copy and deletes the temporary file.
        File kept = Util.getProfileImage();
        assertTrue(kept.length() > 0);
        assertFalse(cropped.exists());
        waitUntil(() -> server().ryder.profilePicture("r29@profile.example") != null);
        // The upload happens in the background; the server then holds exactly the kept bytes.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), server().ryder.profilePicture("r29@profile.example"));
        // A width of 28 shows the cropped image was kept, not the 64-pixel pick.
        assertEquals(28, Util.getProfileBitmap().getWidth());
    }

    private static void writePng(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void changePasswordThroughTheDialog() {
        signUp("r30@profile.example", "9876500030");
        ActivityProfile profile = openProfile(main());
        click(profile, R.id.change_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("newpass2");
        dialog.findViewById(R.id.dialogue_btn_ok).performClick();
        // Mismatching entries keep the dialog open and send nothing.
        assertTrue("a mismatch keeps the dialog open", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("newpass1");
        dialog.findViewById(R.id.dialogue_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The old password is refused with 401 and the new one accepted with 200.
        assertEquals(401, signInStatus("r30@profile.example", "secret1"));
        assertEquals(200, signInStatus("r30@profile.example", "newpass1"));
    }

    @Test
    public void signOutReturnsToTheSignInScreen() {
        // Keeps the token so the test can check that the server stops taking it after sign-out.
        String token = signUp("r31@profile.example", "9876500031").getAuthentication_token();
        ActivityMain main = main();
        ActivityProfile profile = openProfile(main);
        click(profile, R.id.sign_out);
        returnResult(main, profile);
        LoginFragment login = follow(main, LoginFragment.class);
        // Main opens the login screen in sign-in mode and finishes.
        assertEquals(LoginFragment.LAUNCH_MODE_SIGNIN, login.getIntent().getIntExtra(LoginFragment.KEY_LAUNCH_MODE, 0));
        assertTrue(main.isFinishing());
        assertFalse(DataUser.isLoggedIn());
        // The old token is refused with 401 on an authenticated path.
        assertTrue(http("GET", "/locations.json", token, null).startsWith("401"));
    }

    @Test
    public void deleteAccountReturnsToTheRegisterScreen() {
        signUp("r32@profile.example", "9876500032");
        ActivityMain main = main();
        ActivityProfile profile = openProfile(main);
        click(profile, R.id.delete_acc);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deletion happens only after OK on the confirmation dialog.
        confirm.findViewById(R.id.dialogue_btn_ok).performClick();
        returnResult(main, profile);
        assertEquals("Your account was deleted", ShadowToast.getTextOfLatestToast());
        LoginFragment login = follow(main, LoginFragment.class);
        // After deletion the login screen opens in register mode, and signing in with the old
        // password fails.
        assertEquals(LoginFragment.LAUNCH_MODE_REGISTER, login.getIntent().getIntExtra(LoginFragment.KEY_LAUNCH_MODE, 0));
        assertFalse(DataUser.isLoggedIn());
        assertEquals(401, signInStatus("r32@profile.example", "secret1"));
    }

    @Test
    public void aChangedMobileNumberIsVerifiedByOtpBeforeItCounts() {
        // A changed mobile is saved only once it is verified by OTP.
        signUp("otp@profile.example", "9876500040");
        ActivityProfile profile = openProfile(main());
        click(profile, R.id.edit_button);
        ((EditText) profile.findViewById(R.id.contact_mobile)).setText("9876500041");
        ((LabelledSpinner) profile.findViewById(R.id.contact_gender)).setSelection(1);
        click(profile, R.id.save);
        IntentForResult[] otp = new IntentForResult[1];
        waitUntil(() -> (otp[0] = shadowOf(profile).getNextStartedActivityForResult()) != null);
        assertEquals(ActivityOTPVerify.class.getName(), otp[0].intent.getComponent().getClassName());
        // Saving a changed mobile starts ActivityOTPVerify for a result with request code 12,
        // passing the new number without the country code.
        assertEquals(12, otp[0].requestCode);
        assertEquals("9876500041", otp[0].intent.getStringExtra(ActivityOTPVerify.KEY_PHONE));
        // Until the code is verified, the stored user is not mobile-verified.
        assertFalse("the new number is not verified yet", DataUser.getUserDetailsFromPref().isMobile_verified());

        ActivityOTPVerify verify = Robolectric.buildActivity(ActivityOTPVerify.class, otp[0].intent).setup().get();
        click(verify, R.id.view_resend_otp);
        // Resending shows a toast with the number as +91 plus the ten digits.
        waitUntil(() -> "Sit back and relax while we verify +919876500041".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.edit_text_otp)).setText("0000".equals(server().ryder.lastOtp("919876500041")) ? "1111" : "0000");
        click(verify, R.id.ok_btn);
        waitUntil(verify::isFinishing);
        assertEquals("a wrong code is refused", Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());

        // A fresh OTP screen built from the same intent takes the right code and finishes with
        // RESULT_OK.
        ActivityOTPVerify again = Robolectric.buildActivity(ActivityOTPVerify.class, otp[0].intent).setup().get();
        ((EditText) again.findViewById(R.id.edit_text_otp)).setText(server().ryder.lastOtp("919876500041"));
        click(again, R.id.ok_btn);
        waitUntil(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // Handing that result to the profile switches it back to view mode with the new number.
        shadowOf(profile).receiveResult(otp[0].intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertTrue(profile.getAttachedFragment() instanceof FragmentViewProfile);
        assertEquals("+91-9876500041", text(profile, R.id.contact_mobile));
        String signIn = http("POST", "/users/sign_in.json", null, "{\"user\":{\"email\":\"otp@profile.example\",\"password\":\"secret1\"}}");
        // The server now holds the new number, with the 91 prefix, and marks it verified.
        assertTrue(signIn, signIn.contains("\"mobile_verified\":true") && signIn.contains("\"mobile_number\":\"919876500041\""));
    }

    @Test
    public void afterSignOutOrDeletionTheStartOpensTheLoginScreenAndRefusalsKeepTheUser() {
        // Runs the same steps for sign-out and for deletion; the resource id makes each pass's
        // email distinct.
        for (int id : new int[]{R.id.sign_out, R.id.delete_acc}) {
            String email = "start" + id + "@profile.example";
            String token = signUp(email, "9876500050").getAuthentication_token();
            ActivityMain main = main();
            ActivityProfile profile = openProfile(main);
            // Signing the token out on the server first makes the profile's own request fail.
            http("DELETE", "/users/sign_out.json", token, null); // the server no longer takes the token
            click(profile, id);
            if (id == R.id.delete_acc) ShadowDialog.getLatestDialog().findViewById(R.id.dialogue_btn_ok).performClick();
            waitUntil(() -> profile.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
            // The failure shows "Server error" in the profile; it stays open and the user stays
            // stored.
            assertEquals("Server error", text(profile, R.id.error_message));
            assertFalse(profile.isFinishing());
            assertTrue(DataUser.isLoggedIn());

            // A fresh sign-in gives a new token; substring(4) skips the three-digit status and its
            // space, as in "200 {...}".
            String reply = http("POST", "/users/sign_in.json", null, "{\"user\":{\"email\":\"" + email + "\",\"password\":\"secret1\"}}");
            DataUser.saveUserToPref(DataUser.getUserData(reply.substring(4)));
            click(profile, id);
            if (id == R.id.delete_acc) ShadowDialog.getLatestDialog().findViewById(R.id.dialogue_btn_ok).performClick();
            // With a valid token the same action succeeds and main moves to the login screen.
            returnResult(main, profile);
            follow(main, LoginFragment.class);
            // A new splash started afterwards also goes to the login screen, once a second has
            // gone by through pass.
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            pass(Duration.ofSeconds(1));
            follow(splash, LoginFragment.class);
        }
    }
}

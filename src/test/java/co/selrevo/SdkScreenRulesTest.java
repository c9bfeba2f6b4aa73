/*
 * Robolectric tests for the SDK's screens. They check that the wallet refuses redemptions above
 * the balance, that the recharge status reported by the test server decides between pending,
 * failed and done, how offer link strings turn into intents, and how the phone verification screen
 * takes its code from an SMS or from manual entry. requestRecharge stores a recharge the way the
 * recharge screen does: a request reference, a sync time of 1 and the last check time. The status
 * test then relies on these three values.
 */
package co.selrevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import co.selrevo.network.NetworkCalls;
import co.selrevo.network.model.DeprecatedRequestRecharge;
import co.selrevo.network.model.Offer;
import co.selrevo.persist.SharedPrefs;

import static co.selrevo.SdkScreensTest.*;
import static co.selrevo.SdkTestSupport.*;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the SDK's screens rest on: the balance check, recharge status codes, offer links and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreenRulesTest {

    /**
     * Ends the simulated process after each test.
     */
    @After
    public void endProcess() {
        SdkTestSupport.endProcess(false);
    }

    /**
     * One ride earns 50. Both the coupon and the data recharge are refused with a toast. The phone
     * dialog stays the latest dialog, so no confirmation dialog replaced it, the recharge screen
     * stays open and the balance is untouched.
     */
    @Test
    public void nothingIsRedeemedBeyondTheBalance() {
        setUpUser(false);
        Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        ActivityController<WalletActivity> walletScreen = openWallet();
        WalletActivity wallet = walletScreen.get();
        row(wallet.redeemablesList, "Partner coupon").performClick();
        AlertDialog phoneDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) phoneDialog.findViewById(R.id.selrevo_phoneNumberEditText)).setText("9876543210");
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast()); // 200 asked, 50 held
        assertEquals(phoneDialog, ShadowAlertDialog.getLatestAlertDialog());

        row(wallet.redeemablesList, "Data recharge").performClick();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        // The operator list fills in the background, so selection waits until the spinner holds
        // its entries.
        waitUntil(() -> ((Spinner) recharge.findViewById(R.id.selrevo_operatorSpinner)).getCount() == 4);
        select(recharge, R.id.selrevo_operatorSpinner, "Airtel");
        select(recharge, R.id.selrevo_circleSpinner, "Delhi");
        select(recharge, R.id.selrevo_datapackSpinner, "7 days (100MB)");
        ((EditText) recharge.findViewById(R.id.selrevo_phoneNumberEditText)).setText("9123456780");
        recharge.findViewById(R.id.selrevo_submitButton).performClick();
        // The two screens word this toast with different capitals, and each is checked as written.
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
        assertEquals(phoneDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(recharge.isFinishing());
        assertEquals(50, balance());
    }

    /**
     * Two rides give a balance of 100, and a pending recharge locks the rewards. In this test the
     * stored sync time reads 1 while a recharge is pending, 2 after a failure, 0 after Dismiss and
     * 3 after a success. A failure refunds the 100, and a success keeps it spent.
     */
    @Test
    public void theRechargeStatusCodeDecidesPendingFailedOrDone() throws Exception {
        setUpUser(false);
        for (int i = 0; i < 2; i++) Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        requestRecharge();
        ActivityController<WalletActivity> walletScreen = openWallet();
        WalletActivity wallet = walletScreen.get();
        assertTrue(texts(wallet).contains("Recharge Pending"));
        row(wallet.redeemablesList, "Data recharge").performClick(); // rewards are locked while a recharge is pending
        // No started activity means the click on the locked reward was ignored.
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // From here on the server reports recharges as failed, with status 5.
        sdkServer().failRecharges(5);
        withText(wallet.getWindow().getDecorView(), "Refresh").performClick();
        waitUntil(() -> texts(wallet).contains("Recharge of 100 MB to 919123456780 failed"));
        assertEquals(2, SharedPrefs.getLastSyncTime());
        assertEquals(100, balance()); // refunded
        withText(wallet.getWindow().getDecorView(), "Dismiss").performClick();
        assertEquals(0, SharedPrefs.getLastSyncTime());
        // Dismiss also clears the request reference, so nothing is left to check.
        assertNull(SharedPrefs.getLastRequestRef());

        requestRecharge();
        // The screen is stopped before the server completes the recharge, so only the restart
        // after the wait can pick up the new status.
        walletScreen.pause().stop();
        sdkServer().completeRecharges();
        pass(Duration.ofMinutes(10));
        walletScreen.restart().start().resume(); // a pending recharge is checked again after 10 minutes
        waitUntil(() -> texts(wallet).contains("Recharge of 100 MB to 919123456780 succeeded"));
        assertEquals(3, SharedPrefs.getLastSyncTime());
        assertEquals(0, balance());
    }

    /**
     * Link strings are pairs such as key=value joined by "&", with percent-encoded values. action,
     * data, flowType (as the MIME type) and category fill the intent, and a key such as promo
     * becomes a string extra. A key with no "=", like "bare", adds nothing. An activity of the app
     * that is not exported is refused, while an exported one is started by class name.
     */
    @Test
    public void offerLinksAreIntentsBroadcastsOrTheReferralScreen() {
        setUpUser(false);
        SharedPrefs.setOffers(Arrays.asList(
                new Offer("Deal", "", 5, 0, "deal", "action=android.intent.action.VIEW&data=https%3A%2F%2Fshop.example%2Fd%3Fsort%3Dnew%26page%3D2&promo=RIDE50"),
                new Offer("Share", "", 5, 0, "share", "action=android.intent.action.SEND&flowType=text/plain&category=android.intent.category.DEFAULT&bare"),
                new Offer("Hidden", "", 5, 0, "hidden", "packageName=com.dranetro.ryder&className=co.selrevo.RechargeActivity"),
                new Offer("Open app", "", 5, 0, "open", "packageName=com.dranetro.ryder&className=com.dranetro.ryder.activity.ActivitySplash")));
        WalletActivity wallet = openWallet().get();

        row(wallet.offersList, "Deal").performClick();
        Intent deal = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, deal.getAction());
        // The encoded %26 keeps page=2 inside the data value instead of starting a new pair.
        assertEquals("https://shop.example/d?sort=new&page=2", deal.getDataString());
        assertEquals("RIDE50", deal.getStringExtra("promo"));

        row(wallet.offersList, "Share").performClick();
        Intent share = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.hasCategory(Intent.CATEGORY_DEFAULT));
        assertFalse(share.hasExtra("bare"));

        row(wallet.offersList, "Hidden").performClick(); // an activity of the app that is not exported is refused
        assertNull(shadowOf(wallet).getNextStartedActivity());

        row(wallet.offersList, "Open app").performClick();
        assertEquals("com.dranetro.ryder.activity.ActivitySplash", shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A text that does not match is ignored, and so is a two-part SMS whose first part lacks the
     * code. A code with an extra digit still matches the pattern, gives the wrong-code toast and
     * unregisters the receiver. After the countdown, manual entry with country code 91 accepts the
     * right code and finishes with RESULT_OK.
     */
    @Test
    public void theCodeIsTakenFromTheFirstPartOfAMatchingSmsOrTypedAfterTheCountdown() throws Exception {
        startApp();
        PhoneVerificationActivity screen = startVerification();
        String phone = enterPhone(screen);
        String code = sdkServer().lastVerificationCode("91" + phone);
        sms("Your ride is booked");
        sms("Hello from Ryder", "Your verification code - " + code);
        // Neither SMS above produced any toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        sms("Your verification code - " + code + "0");
        waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        sms("Your verification code - " + code); // the receiver is gone after the first match
        // The screen stays open because the last SMS was never seen.
        assertFalse(screen.isFinishing());

        pass(Duration.ofSeconds(61));
        assertTrue(screen.findViewById(R.id.selrevo_manualVerifyCodeEditText).isShown());
        assertEquals("91", ((TextView) screen.findViewById(R.id.selrevo_manualVerifyCountryCodeTextView)).getText().toString());
        ((EditText) screen.findViewById(R.id.selrevo_manualVerifyCodeEditText)).setText(code);
        screen.findViewById(R.id.selrevo_manualVerifySubmitButton).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A recharge of 100 MB requested and stored as RechargeActivity does it. */
    private static void requestRecharge() throws Exception {
        // Calls the server directly instead of through the screen, and keeps the returned id as
        // the reference the wallet checks.
        String id = NetworkCalls.serverCall.requestRecharge(new DeprecatedRequestRecharge.Request("919123456780", "data-recharge",
                "Jio-Mumbai-100")).execute().body().rechargeRequestId;
        // Marking the status as just checked means the ten minutes passed in the status test are
        // what bring the next check.
        WalletActivity.lastRechargeCheckTime = android.os.SystemClock.uptimeMillis();
        // 1 is the sync time a pending recharge holds in these tests.
        SharedPrefs.setLastSyncTime(1L);
        SharedPrefs.setLastRequestRef(id);
    }
}

/*
 * Robolectric tests that open each SDK screen through Selrevo's public start calls and walk one
 * use of it: verifying a phone by SMS, the wallet's balance, tabs and refresh, offers, a partner
 * coupon, a data recharge followed to its end, and the referral screen. The static helpers below
 * are shared with SdkScreenRulesTest. Robolectric records started activities without launching
 * them, so each screen is built from the recorded intent, and pass moves the test clock so posted
 * work runs before the assertions.
 */
package co.selrevo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import co.selrevo.network.model.ReferralConfig;
import co.selrevo.persist.SharedPrefs;

import static co.selrevo.SdkTestSupport.*;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's screens, reached through its public calls: phone verification, wallet, offers, coupon, recharge, referral. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @After
    public void endProcess() {
        SdkTestSupport.endProcess(false);
    }

    @Test
    public void aPhoneIsVerifiedByTheCodeInTheSms() throws Exception {
        startApp();
        PhoneVerificationActivity screen = startVerification();
        String phone = enterPhone(screen);
        // The countdown starts at one minute once the number is submitted.
        assertEquals("1:00", ((TextView) screen.findViewById(R.id.selrevo_autoVerifyCountdown)).getText().toString());
        sms("Your verification code - " + sdkServer().lastVerificationCode("91" + phone));
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Thank you.", ShadowToast.getTextOfLatestToast());
        // The number is stored as the user id without the 91 prefix the server was given, and
        // running the services completes setup.
        assertEquals(phone, SharedPrefs.getUserId());
        runServices();
        assertEquals(Selrevo.State.OK, Selrevo.state);
    }

    @Test
    public void theWalletShowsTheBalanceItsTabsAndRefreshes() throws Exception {
        setUpUser(false);
        Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        WalletActivity wallet = openWallet().get();
        assertEquals("50 Megabytes", ((TextView) wallet.findViewById(R.id.selrevo_walletBalance)).getText().toString());
        assertTrue(texts(wallet).containsAll(java.util.Arrays.asList("Rewards", "History", "Offers")));
        assertNotNull(row(wallet.redeemablesList, "Partner coupon"));
        assertNotNull(withText(row(wallet.offersList, "Complete a ride"), "Earn 50 MB for every completed ride"));
        // The history tab is empty until refreshed.
        assertEquals(0, wallet.transactionsList.getChildCount());

        // The pull starts the transaction fetch that runServices then sends; the new row shows the
        // 50 MB over two lines and today's date in the wallet's own format.
        pull(wallet.transactionsRefresh);
        runServices();
        View reward = row(wallet.transactionsList, "Complete a ride");
        assertEquals("50\nMB", ((TextView) reward.findViewById(R.id.selrevo_itemAmount)).getText().toString());
        assertEquals(wallet.dateFormat.format(System.currentTimeMillis()),
                ((TextView) reward.findViewById(R.id.selrevo_itemDescription)).getText().toString());
    }

    @Test
    public void offersOpenTheReferralScreenOrTellTheApp() {
        setUpUser(false);
        WalletActivity wallet = openWallet().get();
        row(wallet.offersList, "Complete a ride").performClick();
        // The last broadcast sent is the one the offer click produced, naming the event the offer
        // is for.
        Intent selected = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Selrevo.ACTION_EVENT_USER_SELECTED_OFFER, selected.getAction());
        assertEquals("complete_taxi_booking", selected.getStringExtra(Selrevo.EXTRA_OFFER));
        row(wallet.offersList, "Refer a friend").performClick();
        assertEquals(ReferralActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPartnerCouponIsPaidFromTheBalance() throws Exception {
        setUpUser(false);
        // Four rides give 4 × 50 = 200, the coupon's price, so the balance ends at 0 Megabytes.
        for (int i = 0; i < 4; i++) Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        WalletActivity wallet = openWallet().get();
        row(wallet.redeemablesList, "Partner coupon").performClick();
        AlertDialog phoneDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) phoneDialog.findViewById(R.id.selrevo_phoneNumberEditText)).setText("9876543210");
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem Partner coupon?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Partner coupon Redemption Succeeded".equals(ShadowToast.getTextOfLatestToast()));
        runServices();
        assertEquals("0 Megabytes", ((TextView) wallet.findViewById(R.id.selrevo_walletBalance)).getText().toString());
        pull(wallet.transactionsRefresh);
        runServices();
        // The history entry names the phone with the +91 prefix.
        assertNotNull(row(wallet.transactionsList, "Partner coupon for +919876543210"));
    }

    @Test
    public void aDataRechargeIsRequestedAndFollowedUntilItIsDone() {
        setUpUser(false);
        for (int i = 0; i < 2; i++) Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        ActivityController<WalletActivity> walletScreen = openWallet();
        WalletActivity wallet = walletScreen.get();
        row(wallet.redeemablesList, "Data recharge").performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // The wallet is paused and stopped while the recharge screen is in front, as on a device,
        // and restarted once that screen finishes.
        walletScreen.pause().stop();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        waitUntil(() -> ((Spinner) recharge.findViewById(R.id.selrevo_operatorSpinner)).getCount() == 4);
        assertEquals("100 Megabytes", ((TextView) recharge.findViewById(R.id.selrevo_walletBalance)).getText().toString());
        select(recharge, R.id.selrevo_operatorSpinner, "Jio");
        select(recharge, R.id.selrevo_circleSpinner, "Karnataka");
        select(recharge, R.id.selrevo_datapackSpinner, "7 days (100MB)");
        ((EditText) recharge.findViewById(R.id.selrevo_phoneNumberEditText)).setText("9123456780");
        recharge.findViewById(R.id.selrevo_submitButton).performClick();
        // The confirmation's positive button sends the request; the recharge screen finishes once
        // it is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(recharge::isFinishing);

        walletScreen.restart().start().resume();
        pass(Duration.ofSeconds(1));
        // Pending shows on its own after the wallet resumes; the first refresh finds it still
        // pending with the 100 MB already taken, and a second finds it done and stores sync marker
        // 3.
        assertTrue(texts(wallet).contains("Recharge Pending"));
        withText(wallet.getWindow().getDecorView(), "Refresh").performClick();
        waitUntil(() -> texts(wallet).contains("Recharge Pending") && !texts(wallet).contains("Checking recharge status..."));
        assertEquals("0 Megabytes", ((TextView) wallet.findViewById(R.id.selrevo_walletBalance)).getText().toString());
        withText(wallet.getWindow().getDecorView(), "Refresh").performClick();
        waitUntil(() -> texts(wallet).contains("Recharge of 100 MB to 919123456780 succeeded"));
        assertEquals(3, SharedPrefs.getLastSyncTime());
    }

    @Test
    public void theReferralScreenCopiesAndSharesTheLink() {
        setUpUser(false);
        // The texts and link come from the stored referral config, so the assertions read the same
        // values.
        ReferralConfig config = SharedPrefs.getReferralConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Selrevo.startDefaultReferralActivity(host);
        ReferralActivity screen = Robolectric.buildActivity(ReferralActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("Refer and earn", config.body, "Your referral link", config.referralLink)));

        ((View) screen.findViewById(R.id.selrevo_link).getParent()).performClick();
        assertEquals(config.referralLink + "copy",
                app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        ((View) screen.findViewById(R.id.selrevo_share_other).getParent()).performClick();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, with
        // the share text, a blank line and the link as its text.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(config.referralLinkShareText + "\n\n" + config.referralLink + "generic_share", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.selrevo_terms_and_conditions).performClick();
        assertEquals(config.termsAndConditionsURL, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    static PhoneVerificationActivity startVerification() {
        // RECEIVE_SMS is granted first so the screen can listen for the code.
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Selrevo.startDefaultPhoneVerificationActivityForResult(host, 7);
        // The intent recorded for the result call is built into the real screen and taken through
        // its start-up.
        return Robolectric.buildActivity(PhoneVerificationActivity.class, shadowOf(host).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** Types a new phone number and submits it; returns once the screen waits for the SMS. */
    static String enterPhone(PhoneVerificationActivity screen) {
        // nextInt(89_999_999) gives 0 to 89,999,998, so the suffix runs from 10,000,000 to
        // 99,999,998: always eight digits after 98, a ten-digit number.
        String phone = "98" + (10_000_000 + new Random().nextInt(89_999_999));
        ((EditText) screen.findViewById(R.id.selrevo_phoneNumberEditText)).setText(phone);
        screen.findViewById(R.id.selrevo_submitPhoneNumberButton).performClick();
        waitUntil(() -> screen.findViewById(R.id.selrevo_autoVerifyCountdown).isShown());
        return phone;
    }

    /** One SMS of these parts arrives, as the phone's radio delivers it (SMS-DELIVER PDUs, GSM 7-bit text). */
    static void sms(String... parts) throws Exception {
        // Each part becomes one PDU, a fixed 19-byte header followed by the part's text packed
        // into GSM 7-bit septets; all PDUs go in one broadcast, so several parts arrive as one
        // message.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(new byte[]{0x00, 0x04, 0x0C, (byte) 0x91, 0x19, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0x00, 0x00,
                    0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 19);
            byte[] text = GsmAlphabet.stringToGsm7BitPacked(parts[i]);
            pdu.write(text, 0, text.length);
            pdus[i] = pdu.toByteArray();
        }
        // The format extra tells the platform's parser the PDUs are 3GPP; the short pass lets the
        // receiver handle the message before the caller checks.
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"),
                Manifest.permission.BROADCAST_SMS);
        pass(Duration.ofMillis(100));
    }

    static ActivityController<WalletActivity> openWallet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The call returns false when the SDK will not open the wallet, as in the GONE state, so
        // asserting true catches a closed SDK early.
        assertTrue(Selrevo.startDefaultWalletActivity(host));
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // 100 ms of test time lets work the wallet posted during start-up run.
        pass(Duration.ofMillis(100));
        return wallet;
    }

    /** The shown row of the list with this name, scrolled to when it is further down. */
    static View row(ListView list, String name) {
        // Positions run over the whole adapter; a row past the last visible one is scrolled to
        // first and given 50 ms to lay out.
        for (int position = 0; position < list.getCount(); position++) {
            if (position > list.getLastVisiblePosition()) {
                list.setSelection(position);
                pass(Duration.ofMillis(50));
            }
            // getChildAt counts from the first visible row, not the adapter's start, so the
            // position is shifted; a row not laid out comes back null and is passed over.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && name.equals(((TextView) row.findViewById(R.id.selrevo_itemName)).getText().toString())) return row;
        }
        // fail throws, so the null after it is never returned.
        fail("no row " + name);
        return null;
    }

    /**
     * The user pulls the list down far enough to refresh it. The widget tells its listener at the end of its spinner
     * animation, which Robolectric's legacy graphics never draws, so that call is made here.
     */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // All events share one timestamp; the finger goes down at y 10, moves in 40 px steps up to
        // 1170 and lifts at 1200, a drag long enough to start refreshing, as the assertion checks.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 1200; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(layout.isRefreshing());
        // The listener sits in the private mListener field, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Picks the spinner entry whose text starts with the given text. */
    static void select(Activity activity, int spinnerId, String text) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Entries are matched by the prefix of their string form, and the first one beginning
            // with the text wins.
            if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(text)) {
                spinner.setSelection(i);
                // The pause lets work posted by the selection run before the next choice.
                pass(Duration.ofMillis(100));
                return;
            }
        }
        fail("no entry " + text);
    }
}

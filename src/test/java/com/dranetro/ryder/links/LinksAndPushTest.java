/*
 * Checks links and push handling across several screens: sharing the refer-a-friend link, the help
 * pager and terms links, and device registration followed by a push notification.
 * getNextStartedActivity removes the start it returns, so assertReferShared and viewed each
 * consume exactly one started intent. Their call order therefore matches the order in which the
 * screens start activities. The push test first waits for device registration, then delivers a
 * message to the listener service. It then checks the notification it posts and the screens that
 * notification and the accompanying broadcast open.
 */
package com.dranetro.ryder.links;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dranetro.ryder.MyGcmListenerService;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityAlertTrack;
import com.dranetro.ryder.activity.ActivityHelp;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityReferFriendLinkHandler;
import com.dranetro.ryder.activity.ActivitySigninSignUpButton;
import com.dranetro.ryder.activity.ActivitySplash;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.NetDataDevice;
import com.dranetro.ryder.fragment.FragmentDestinationHourly;
import com.dranetro.ryder.fragment.FragmentDestinationPoint;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import co.selrevo.persist.SharedPrefs;

import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static com.dranetro.ryder.profile.ProfileTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refer a friend, help and terms links, push messages and device registration. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndPushTest {

    private static final String REFER_LINK = "https://www.transitapp.example/referfriend";

    /** The share chooser the activity started: its text must carry the refer link. */
    private static void assertReferShared(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Refer a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is fixed: whatever message precedes the link is
        // accepted.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith(REFER_LINK));
    }

    private static Intent viewed(android.app.Activity activity) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void referAFriendFromBothDestinationScreensAndTheReferLink() {
        signUp("r33@links.example", "9876500033");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        int screens = 0;
        // Each destination fragment's skip_all must start its own share, checked immediately after
        // the click so the starts do not pile up.
        for (Fragment f : main.getAttachedFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentDestinationPoint || f instanceof FragmentDestinationHourly) {
                f.getView().findViewById(R.id.skip_all).performClick();
                assertReferShared(main);
                screens++;
            }
        }
        // Exactly two matching fragments, so both destination screens were present and both shared
        // the link.
        assertEquals(2, screens);

        // the shared link opens the link handler as Android does for a link: with no persistent state
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(REFER_LINK)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(ActivityReferFriendLinkHandler.class.getName(), handler.activityInfo.name);
        // Built with create() only, so the share has to be started from onCreate, without the
        // later lifecycle steps.
        ActivityReferFriendLinkHandler linkHandler = Robolectric.buildActivity(ActivityReferFriendLinkHandler.class, link).create().get();
        assertReferShared(linkHandler);
    }

    @Test
    public void helpPagerAndTermsLinks() {
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertTrue(pager.getAdapter() instanceof ActivityHelp.MyAdapter);
        assertTrue(help.findViewById(R.id.indicator) instanceof com.viewpagerindicator.CirclePageIndicator);
        help.findViewById(R.id.skip_all).performClick();
        Intent login = shadowOf(help).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getComponent().getClassName());
        // The login screen opens with CLEAR_TASK set and the help screen finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(help.isFinishing());
        help.findViewById(R.id.skip_all).performClick();
        // A second skip_all click starts nothing.
        assertNull("the login screen opens once", shadowOf(help).getNextStartedActivity());

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Lets the splash screen's delay pass so it moves on to the login screen.
        pass(Duration.ofSeconds(1));
        LoginFragment loginScreen = com.dranetro.ryder.RyderTestSupport.follow(splash, LoginFragment.class);
        loginScreen.findViewById(R.id.terms_and_service).performClick();
        assertEquals(Uri.parse("http://www.travelapp.example/terms-of-service"), viewed(loginScreen).getData());

        ActivitySigninSignUpButton buttons = Robolectric.buildActivity(ActivitySigninSignUpButton.class).setup().get();
        buttons.findViewById(R.id.signup_later).performClick();
        assertEquals(Uri.parse("http://www.company.example/terms-of-service"), viewed(buttons).getData());
        // Opening the terms link leaves the sign-in buttons screen open.
        assertFalse(buttons.isFinishing());
    }

    @Test
    public void deviceRegistersAndAPushShowsANotificationOpeningTheMainScreen() throws Exception {
        signUp("r35@links.example", "9876500035");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitUntil(NetDataDevice::isGCMRegistered);
        // The token is read from the same instance ID and sender the app registered with, so it
        // can be compared with what the server stored.
        String token = InstanceID.getInstance(main).getToken(main.getString(R.string.locallytics_sender_id),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // The server must hold exactly one push token for the user, the device's own.
        assertEquals(java.util.Collections.singletonList(token), server().ryder.pushTokens("r35@links.example"));

        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sender")
                .putExtra("message", "Bus 500D leaves in 10 min").putExtra("data", "{\"obj_id\":9}")
                .putExtra("collapse_key", "35").putExtra("google.message_id", "m-r35")
                .putExtra("selrevoSdkMessage", "1").putExtra("messageType", "0");
        // The push is delivered straight to the listener service; the checks that follow cover the
        // messaging SDK's record of the message id and its "push received" log line.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        assertTrue("the SDK saw the message", SharedPrefs.containsRecentId("m-r35"));
        assertTrue(ShadowLog.getLogsForTag("Localytics").stream().anyMatch(l -> l.msg.startsWith("push received")));

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 35, the same number sent as collapse_key.
        Notification shown = shadowOf(nm).getNotification(35);
        assertEquals("Bus 500D leaves in 10 min", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        // Advances time briefly so the broadcast the push sends reaches the running main screen.
        pass(Duration.ofMillis(10));
        // The id "9" is the obj_id from the push data.
        assertEquals("the running main screen got the alert broadcast", "9",
                shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        // Opening the notification's intent on a fresh main screen must forward to alert tracking
        // with the same id.
        ActivityMain opened = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        Intent alert = shadowOf(opened).getNextStartedActivity();
        assertEquals(ActivityAlertTrack.class.getName(), alert.getComponent().getClassName());
        assertEquals("9", alert.getStringExtra("id"));
    }
}

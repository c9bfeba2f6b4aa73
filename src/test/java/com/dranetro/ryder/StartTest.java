/*
 * Two tests build ActivitySplash and move the main looper's clock one second, so the splash's
 * delayed routing runs. follow then checks which screen the splash started. The only difference
 * between them is whether a user with an id is saved in preferences first.
 */
package com.dranetro.ryder;

import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivitySplash;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.fragment.FragmentBookTaxiLanding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static org.junit.Assert.assertTrue;

/** The splash routes to the login screen without a stored user, and to the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredUserTheSplashOpensTheLoginScreen() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // waitUntil only idles without moving the clock, so the splash's delayed start needs this
        // one second of looper time.
        pass(Duration.ofSeconds(1));
        follow(splash, LoginFragment.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withStoredUserTheSplashOpensTheMainScreen() {
        // The user read from preferences gets id 7 and is saved back, so the splash finds a stored
        // user.
        DataUser user = DataUser.getUserDetailsFromPref();
        user.setUser_id(7L);
        DataUser.saveUserToPref(user);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        pass(Duration.ofSeconds(1));
        ActivityMain main = follow(splash, ActivityMain.class);
        // Checks that the main screen's container holds the booking landing fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentBookTaxiLanding);
    }
}

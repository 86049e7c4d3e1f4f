package com.dravitro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravitro.homescreen.HomeScreen;
import com.dravitro.menu.help.tutorial.TutorialFragment;
import com.dravitro.menu.settings.TermsConditionsFragment;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app: the splash screen sends a new user to the tutorial and then the terms,
 * and a registered user to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartFlowTest {

    /** The splash chooses the next screen on a worker thread after 2 s. */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void newUserSeesTheTutorialThenTheTerms() throws Exception {
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertNotNull(next);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = registration.getFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.registration_frame) instanceof TutorialFragment);

        registration.findViewById(R.id.tutorial_getstarted).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.registration_frame) instanceof TermsConditionsFragment);
    }

    @Test
    public void registeredUserLandsOnTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setCustomerCredential(context, "440012345678");
        AppSettings.getInstance().setTermsAndConditions(context, true);
        AppSettings.getInstance().setApplicationVersion(context,
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(registration).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(registration.isFinishing());
    }
}

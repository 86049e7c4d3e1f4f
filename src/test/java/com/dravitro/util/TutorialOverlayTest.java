/*
 * Checks on a bare Robolectric activity that the home tutorial's overlay class follows the
 * coupon-mode flag in the shared AppSettings singleton. It also checks that showing the scan-page
 * tutorial twice leaves one such overlay in the activity's content container.
 */
package com.dravitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.dravitro.tutorials.overlays.HomeScreenTutorialCoupon;
import com.dravitro.tutorials.overlays.HomeScreenTutorialNormal;
import com.dravitro.tutorials.overlays.ScanPageTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialOverlayTest {

    /** The home tutorial follows the store's coupon mode, and showing a tutorial again replaces it rather than stacking. */
    @Test
    public void homeTutorialFollowsCouponModeAndReplacesItself() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The container is fetched once; the count below walks only its direct children, so an
        // overlay attached anywhere else would not be counted.
        ViewGroup content = Utility.getParentContainer(activity);

        // The flag is written just before each home call that depends on it, because AppSettings
        // is one shared instance.
        AppSettings.getInstance().setCouponModeAvailable(activity, true);
        assertTrue(Utility.showTutorialForHome(activity) instanceof HomeScreenTutorialCoupon);
        AppSettings.getInstance().setCouponModeAvailable(activity, false);
        // Here the boolean overload is used; the assertion checks only the returned class.
        assertTrue(Utility.showTutorialForHome(activity, true) instanceof HomeScreenTutorialNormal);

        Utility.showTutorialForScanPage(activity, true);
        // The second call comes right after the first without removing anything, so a stacking
        // overlay would show up as a second child.
        Utility.showTutorialForScanPage(activity, false);
        int scanTutorials = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ScanPageTutorial) {
                scanTutorials++;
            }
        }
        // One is the only passing count: zero means the overlay was dropped, and two means it was
        // stacked.
        assertEquals(1, scanTutorials);
    }
}

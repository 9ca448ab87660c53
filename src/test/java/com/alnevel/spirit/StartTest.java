/*
 * Starts the launcher under Robolectric and checks which fragment the container holds at first and
 * after tapping the menu and status tabs. Each tap is followed by StartApp.settle() so that the
 * tab switch has reached the screen before the check.
 */
package com.alnevel.spirit;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher shows the home tab and switches to the menu and status tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHostsTheThreeTabs() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StartApp.settle();
        assertTrue(shown(activity) instanceof HomeFragment);
        activity.findViewById(R.id.tab_menu).performClick();
        StartApp.settle();
        assertTrue(shown(activity) instanceof SpiritMenuFragment);
        activity.findViewById(R.id.tab_status).performClick();
        StartApp.settle();
        assertTrue(shown(activity) instanceof StatusFragment);
    }

    /**
     * Reads whichever fragment sits in R.id.container now, so each assertion sees the tab that the
     * last tap put there.
     */
    private static Fragment shown(LauncherActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

/*
 * Checks that the launcher intent for the package resolves to MainActivity, then selects each of
 * its six tabs and requires the shown fragment to be a ScreenAction whose action icon matches the
 * drawable resource the floating action button was created from.
 */
package com.fenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.fenvario.utils.ScreenAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsEachScreenWithItsActionIcon() {
        // The package is set so that resolution can match only this app's launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.fenvario");
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // The last visible fragment found wins; if none is visible, shown stays null and the
            // instanceof check fails.
            Fragment shown = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    shown = fragment;
                }
            }
            assertTrue(shown instanceof ScreenAction);
            // The button's drawable must have been built from exactly the resource the selected
            // screen reports, so every tab switch has to update the button.
            assertEquals(((ScreenAction) shown).getActionIcon(), Shadows.shadowOf(fab.getDrawable()).getCreatedFromResId());
        }
    }
}

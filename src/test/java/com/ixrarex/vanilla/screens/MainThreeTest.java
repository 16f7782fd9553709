/*
 * Runs the shared Steps checks on MainThree: its three install buttons, each with a 3000 ms wait
 * before the dialog action shows, lead on to MainThree2; recreating the screen mid-wait leaves the
 * old dialog alone; and Next is held back by unfinished addons and by a lost network.
 */
package com.ixrarex.vanilla.screens;

import android.app.Activity;

import com.ixrarex.vanilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreeTest {

    /**
     * Built with setup, so the screen is resumed and ready for clicks in each test.
     */
    private final Activity screen = Robolectric.buildActivity(MainThree.class).setup().get();

    @Test
    public void addonsGetInstalledThenNextOpensMainThree2() throws Exception {
        // Addon 1 opens its dialog at once, 2 and 3 through the ad step.
        Steps.runAddonsThenMoveOn(screen, "Install the Addon", 3000, MainThree2.class,
                R.id.idbuttoninstalladdona, R.id.idbuttoninstalladdonb, R.id.idbuttoninstalladdonc);
    }

    @Test
    public void rotatingWhileAnAddonWaitsShowsNoDialogOnTheOldScreen() {
        Steps.assertNoDialogAfterRecreate(MainThree.class, R.id.idbuttoninstalladdona, 3000);
    }

    @Test
    public void nextNeedsAllAddonsAndEveryStepANetwork() {
        Steps.assertGates(screen, R.id.idbuttoninstalladdona, R.id.idbuttoninstalladdonb, R.id.idbuttoninstalladdonc);
    }
}

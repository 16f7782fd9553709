/*
 * Checks MainTwo: its three get buttons run the shared Steps flow with a 1000 ms wait before
 * Complete (dif94) opens MainThree, dif94 stays hidden for the first 2000 ms, and the rate button
 * opens a store handler for market links when one exists, else the web page, and takes the done
 * color later.
 */
package com.ixrarex.vanilla.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.ixrarex.vanilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTwoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity screen = Robolectric.buildActivity(MainTwo.class).setup().get();

    @Test
    public void addonsGetCompletedThenCompleteOpensMainThree() throws Exception {
        // Hidden right after setup; each runAddon idles 1000 plus 4600 ms, well past 2000, so
        // dif94 is shown by the time it is tapped.
        assertEquals(View.GONE, screen.findViewById(R.id.dif94).getVisibility());
        Steps.runAddonsThenMoveOn(screen, "Get the Addon", 1000, MainThree.class,
                R.id.idbuttongetaddona, R.id.idbuttongetaddonb, R.id.idbuttongetaddonc);
    }

    @Test
    public void rotatingWhileAnAddonWaitsShowsNoDialogOnTheOldScreen() {
        Steps.assertNoDialogAfterRecreate(MainTwo.class, R.id.idbuttongetaddona, 1000);
    }

    @Test
    public void completeNeedsAllAddonsAndEveryStepANetwork() {
        // Waits out the 2000 ms after which dif94 is shown.
        Steps.after(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dif94).getVisibility());
        Steps.assertGates(screen, R.id.idbuttongetaddona, R.id.idbuttongetaddonb, R.id.idbuttongetaddonc);
    }

    @Test
    public void rateOpensTheStoreOrItsWebPageThenTurnsDone() {
        // With activity checks on, starting an intent nothing resolves throws, so only intents
        // registered through handle can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ixrarex.vanilla"));
        handle(web);
        Button rate = screen.findViewById(R.id.idbuttongetaddonc2);
        // Only the web intent resolves at this point, so the click must fall back to it.
        rate.performClick();
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixrarex.vanilla"));
        // Once market links resolve as well, the click must pick the market intent.
        handle(market);
        rate.performClick();
        assertEquals(market.getData(), shadowOf(screen).getNextStartedActivity().getData());
        // The done color is not set at click time; it appears only after 2000 ms of idling.
        assertFalse(rate.getBackground() instanceof ColorDrawable);
        Steps.after(2000);
        Steps.assertDone(rate);
    }

    /**
     * Registers a fake activity for exactly this intent so the package manager resolves it.
     */
    private void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}

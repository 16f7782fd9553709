/*
 * Shared test steps that move Robolectric's main-thread clock and read shadows of dialogs, toasts
 * and started intents to follow a user through the screens. Per addon the flow is: tap its button,
 * wait for the dialog's action, tap it, wait for the Completed dialog, close it; the screen tests
 * repeat that for each addon before tapping dif94. All timing rests on idling the main looper, so
 * every wait goes through after, and each helper expects a screen that is already set up.
 */
package com.ixrarex.vanilla.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.ixrarex.vanilla.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** What a user does on the screens, as the app joins them. */
final class Steps {

    private Steps() {}

    /** Starts the activity that an intent resolves to through the package manager. */
    static Activity start(Intent intent) throws Exception {
        // When nothing resolves, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The class is loaded by the resolved name and built with the intent, so the activity sees
        // the same action and data as a real launch; setup runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the activity that the given one started last. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start gets null.
        return start(shadowOf(from).getNextStartedActivity());
    }

    static void after(long millis) {
        // Advances the main looper's clock, running every posted task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs one addon from its screen button to the Close of its "Completed" dialog. */
    static void runAddon(Activity screen, int buttonId, String message, long spinnerMillis) {
        Button button = screen.findViewById(buttonId);
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Addon", shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        Button action = dialog.findViewById(R.id.dbfui443);
        // The action stays hidden until the spinner time has run out.
        assertEquals(View.GONE, action.getVisibility());
        after(spinnerMillis);
        assertEquals(View.VISIBLE, action.getVisibility());

        action.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dsfewfd).getVisibility());
        // 4600 ms covers the stage started by the action click; by then the first dialog has
        // closed and a new Completed dialog is the latest.
        after(4600);
        assertFalse(dialog.isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Completed", shadowOf(done).getTitle());
        assertTrue(done.isShowing());

        done.findViewById(R.id.dbfui443).performClick();
        assertFalse(done.isShowing());
        assertEquals("Completed", button.getText().toString());
        assertDone(button);
    }

    /** Recreates the screen, as a rotation does, while an addon waits for "Completed": the old one shows no dialog. */
    static void assertNoDialogAfterRecreate(Class<? extends Activity> screenClass, int buttonId, long spinnerMillis) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass).setup();
        // The timed stage is started before recreate, so its pending work runs after the original
        // activity has been replaced.
        controller.get().findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        after(spinnerMillis);
        dialog.findViewById(R.id.dbfui443).performClick();
        controller.recreate();
        after(4600);
        // Had the old screen shown Completed after recreate, the latest dialog would differ from
        // the one captured before.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Runs each addon, then checks that dif94 opens the next screen and finishes this one. */
    static void runAddonsThenMoveOn(Activity screen, String message, long spinnerMillis, Class<?> nextScreen, int... addonIds) throws Exception {
        for (int id : addonIds) {
            runAddon(screen, id, message, spinnerMillis);
        }
        screen.findViewById(R.id.dif94).performClick();
        assertEquals(nextScreen, next(screen).getClass());
        assertTrue(screen.isFinishing());
    }

    /** Checks that dif94 wants every addon done, then that each button wants a network. */
    static void assertGates(Activity screen, int... addonIds) {
        screen.findViewById(R.id.dif94).performClick();
        assertEquals("Complete all", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each tap below must toast the loss instead of acting.
        shadowOf(cm).setActiveNetworkInfo(null);
        // dif94 is appended to the addon ids so the network check covers it too.
        int[] ids = Arrays.copyOf(addonIds, addonIds.length + 1);
        ids[addonIds.length] = R.id.dif94;
        for (int id : ids) {
            // Resetting first makes sure the toast read belongs to this tap and not the one
            // before.
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            assertEquals("Internet signal lost", ShadowToast.getTextOfLatestToast());
        }
        // No tap, including the first one blocked by unfinished addons, may start another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    static void assertDone(Button button) {
        // The background must be a plain ColorDrawable holding bluedone; any other drawable makes
        // the cast throw.
        assertEquals(button.getResources().getColor(R.color.bluedone), ((ColorDrawable) button.getBackground()).getColor());
    }
}

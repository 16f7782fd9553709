/*
 * Walks the real start path: the package manager's launch intent picks the first screen, its
 * button leads to MainTwo, and Back from MainTwo leads to a fresh MainOne, each hop checked by its
 * class.
 */
package com.ixrarex.vanilla.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.ixrarex.vanilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the host does, from its manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensMainOneWhoseButtonOpensMainTwoAndBackReturns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Steps.start resolves the intent to a class name and builds that activity, so a manifest
        // naming another launcher fails the next assertion.
        Activity first = Steps.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Button button = first.findViewById(R.id.idbuttonstart);
        // Only logs the button's label to the test output; nothing asserts on it.
        System.out.println(first.getClass().getSimpleName() + " is up, its button reads \"" + button.getText() + "\"");
        assertEquals(MainOne.class, first.getClass());

        button.performClick();
        Activity second = Steps.next(first);
        assertEquals(MainTwo.class, second.getClass());

        second.onBackPressed();
        // Back on MainTwo starts MainOne rather than popping the stack, so there is a started
        // intent for Steps.next to follow.
        assertEquals(MainOne.class, Steps.next(second).getClass());
    }
}

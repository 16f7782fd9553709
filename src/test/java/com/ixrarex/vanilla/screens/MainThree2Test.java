/*
 * Drives MainThree2 under Robolectric: dif94 should hand the bundled devapgame.mcaddon asset to
 * another app through a content URI with a read grant, or toast when no app takes it, and the
 * other button should open a store developer page. Each test builds its own screen with setup, so
 * it is created, started and resumed before any click.
 */
package com.ixrarex.vanilla.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixrarex.vanilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainThree2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity screen = Robolectric.buildActivity(MainThree2.class).setup().get();

    /**
     * Copies the whole stream into memory and closes it, so the asset and the provider's copy can
     * be compared byte for byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    /**
     * Idles the main looper after the click, so any work the click posts to the main thread has
     * run before the intent or toast is checked.
     */
    private void tapInstall() {
        screen.findViewById(R.id.dif94).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One test: FileProvider keeps its paths per authority across tests, each with its own cache dir. */
    @Test
    public void installHandsTheBundledAddonToTheGameOrToastsWithoutIt() throws Exception {
        byte[] asset = read(app.getAssets().open("devapgame.mcaddon"));
        // A copy left in the files dir while the cache was cleared is written over, not added to.
        try (OutputStream left = app.openFileOutput("devapgame.mcaddon", Context.MODE_PRIVATE)) {
            left.write(asset);
        }
        // Tapping twice checks that a second install still serves exactly the asset's bytes, not a
        // copy grown by the first tap.
        for (int tap = 0; tap < 2; tap++) {
            tapInstall();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("application/mcaddon", intent.getType());
            assertEquals("content", intent.getData().getScheme());
            assertEquals("com.ixrarex.vanilla.provider", intent.getData().getAuthority());
            // Without the read grant the receiving app could not open the content URI.
            assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            assertArrayEquals(asset, read(app.getContentResolver().openInputStream(intent.getData())));
        }

        // With activity checks on, a start whose intent nothing resolves throws, and no app is
        // registered for the mcaddon type, so this tap must take the not-found path.
        shadowOf(app).checkActivities(true);
        tapInstall();
        assertEquals("Minecraft not found installed", ShadowToast.getTextOfLatestToast());
        // The failed install leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        screen.findViewById(R.id.idbuttoninstalladdona).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", intent.getDataString());
    }
}

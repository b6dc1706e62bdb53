/*
 * Runs MainActivity under Robolectric against a listing file written to a temporary folder that
 * the market.url system property points at, and collects whatever alert dialog appears. One test
 * expects version "1.3" to give an Upgrade Notice whose positive button opens the market details
 * page; the other expects no dialog for "1.2.0", "1.1.9", "1", a malformed body, or a destroyed
 * activity.
 */
package com.galnero.smashhit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateAlertTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    /**
     * The version is spliced into the JSON unquoted, so callers pass quoted strings and "{" makes
     * the body malformed; rotate destroys the activity right after creation.
     */
    private AlertDialog launchWith(String version, boolean rotate) throws Exception {
        File dir = folder.newFolder();
        Files.writeString(new File(dir, "com.galnero.smashhit").toPath(),
                "{\"version\":" + version + ",\"dialog\":{\"wbody\":\"New<br/>levels\"}}");
        System.setProperty("market.url", dir.toURI().toString());
        var controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = (rotate ? controller.destroy() : controller).get();
        // Polls at most 40 times, 25 ms apart, idling the main looper so posted work runs, and
        // stops once a dialog exists.
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerListingOffersUpgradeInMarket() throws Exception {
        AlertDialog dialog = launchWith("\"1.3\"", false);
        assertEquals("Upgrade Notice", shadowOf(dialog).getTitle());
        // The "<br/>" in wbody is expected to come back as a newline.
        assertEquals("New\nlevels", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.galnero.smashhit", intent.getDataString());
    }

    @Test
    public void equalOlderShorterBrokenOrRotatedShowsNothing() throws Exception {
        for (String version : new String[] {"\"1.2.0\"", "\"1.1.9\"", "\"1\"", "{"}) {
            assertNull(version, launchWith(version, false));
        }
        assertNull(launchWith("\"1.3\"", true));
    }
}

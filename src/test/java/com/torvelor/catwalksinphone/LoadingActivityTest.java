/*
 * Robolectric tests of the loading screen between the consent check and the main menu. The screen
 * hides its house ad at first and shows it after MIN_TIME, with a close button, a tip and loading
 * dots. Tapping the ad opens a store page, and back or close moves on to the main menu. Other
 * tests cover a failing interstitial and stopping the cat service. Screens are opened through
 * Phone and all closed after each test.
 */
package com.torvelor.catwalksinphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.torvelor.catwalksinphone.a.DeviceHelper;
import com.torvelor.catwalksinphone.gdpr.GDPRCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Milliseconds before the house ad may show; the tests wait 1000 ms more so the screen's
     * timers have fired by the check.
     */
    private static final int MIN_TIME = 2000;

    @After
    public void closeScreens() {
        Phone.closeAll();
    }

    @Test
    public void startRunsFromTheLauncherToTheMainMenu() throws Exception {
        GDPRCheckActivity start = Phone.open(GDPRCheckActivity.class, null);
        // The loading screen is opened with the very intent the consent screen started.
        LoadingActivity loading = Phone.open(LoadingActivity.class, shadowOf(start).getNextStartedActivity());
        View ad = loading.findViewById(R.id.view_backUp);
        // Hidden before the minimum time and shown after it.
        assertTrue(!ad.isShown());
        Phone.waitMs(MIN_TIME + 1000);
        assertTrue(ad.isShown());
        loading.findViewById(R.id.image_closebutton).performClick();
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(loading));
    }

    @Test
    public void showsTipsDotsAndTheHouseAdOfAnAppNotInstalled() throws Exception {
        String[] tips = Phone.context().getResources().getStringArray(R.array.loading_tips);
        String[] dots = Phone.context().getResources().getStringArray(R.array.loading_txt);
        String[] packages = Phone.context().getResources().getStringArray(R.array.loading_backupad_packages);
        Phone.install(packages[0]);
        // Two openings check that tips and ads advance: run 0 shows tip 0 and ad 1, and run 1
        // shows tip 1 and ad 2.
        for (int run = 0; run < 2; run++) {
            LoadingActivity activity = Phone.open(LoadingActivity.class, null);
            assertEquals(tips[run], ((TextView) activity.findViewById(R.id.txt_tip)).getText().toString());
            Phone.waitMs(MIN_TIME + 1000);
            // The dots text changes over time, so any entry of loading_txt is accepted.
            assertTrue(Arrays.asList(dots).contains(((TextView) activity.findViewById(R.id.txt_loading)).getText().toString()));
            // the installed app of ad 0 is skipped, then the ads take turns
            int index = run + 1;
            assertTrue(activity.findViewById(R.id.view_backUp).isShown());
            assertEquals("backupad_" + index, Phone.pictureName(activity.findViewById(R.id.iv_backup_ad)));
            // The picture's id is looked up by name; its opaque bounds Rect(2,2,14,14) have
            // exclusive right and bottom, so the decoded picture is 16 pixels square.
            int picture = activity.getResources().getIdentifier("backupad_" + index, "drawable", activity.getPackageName());
            // the placeholder picture is opaque but for a margin of 2 pixels
            assertEquals(new Rect(2, 2, 14, 14), DeviceHelper.getInstance(activity).getOpaqueContentBounds(activity, picture));

            // the close button sits on the ad's picture, at its spot for this ad
            Phone.assertCloseButtonAt(activity, LoadingActivity.closeButtonOffsets[index]);

            // The ad opens the market page of the package at the same index as its picture.
            activity.findViewById(R.id.iv_backup_ad).performClick();
            assertEquals("market://details?id=" + packages[index], Phone.nextStarted(activity));
            // Back after the ad moves on to the main menu.
            activity.onBackPressed();
            assertEquals(MainActivity.class.getName(), Phone.nextStarted(activity));
        }
    }

    @Test
    public void withAnInterstitialThatFailsTheHouseAdStillShows() throws Exception {
        // With WebView present, an interstitial is attempted.
        shadowOf(Phone.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        LoadingActivity activity = Phone.open(LoadingActivity.class, null);
        activity.onBackPressed();
        // Back during the wait starts no activity.
        assertEquals(null, Phone.nextStarted(activity));
        Phone.waitMs(MIN_TIME + 1000);
        assertTrue(activity.findViewById(R.id.view_backUp).isShown());
    }

    @Test
    public void stopsTheCatWhenOpenedFromItsNotificationOrAfterStart() {
        // The extra the notification sets makes the screen stop the cat service.
        Intent fromNotification = new Intent(Phone.context(), LoadingActivity.class)
                .putExtra("com.torvelor.loading.removeAnimal", true);
        LoadingActivity notified = Phone.open(LoadingActivity.class, fromNotification);
        assertEquals(CatService.class.getName(), shadowOf(notified).getNextStoppedService().getComponent().getClassName());

        // Without the extra, the pressed-start flag has the same effect, and the screen clears the
        // flag.
        GamePrefs.setPressedStart(Phone.context(), true);
        LoadingActivity afterStart = Phone.open(LoadingActivity.class, null);
        assertEquals(CatService.class.getName(), shadowOf(afterStart).getNextStoppedService().getComponent().getClassName());
        assertEquals(false, GamePrefs.isPressedStart(Phone.context()));

        // With neither the extra nor the flag, no service is stopped.
        Phone.open(LoadingActivity.class, null);
        assertEquals(null, shadowOf(Phone.context()).getNextStoppedService());
    }
}

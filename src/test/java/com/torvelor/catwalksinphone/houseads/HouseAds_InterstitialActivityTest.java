/*
 * Tests the house-ad interstitial. Each opening shows the next backup ad whose package is not
 * installed, with the close button placed by that ad's ratios. Clicking the ad opens its store
 * page, and closing it finishes the screen. Each outcome is sent as the int extra "msg" on the
 * local broadcast "Broadcast_interstitial_listener".
 */
package com.torvelor.catwalksinphone.houseads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torvelor.catwalksinphone.Phone;
import com.torvelor.catwalksinphone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HouseAds_InterstitialActivityTest {

    /**
     * Holds the msg values in the order they arrive, with -1 when the extra is missing.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    @After
    public void closeScreens() {
        Phone.closeAll();
    }

    private static HouseAds_InterstitialActivity open() {
        return Phone.open(HouseAds_InterstitialActivity.class, null);
    }

    @Test
    public void showsTheNextAdOfAnAppNotInstalledAndTellsWhatHappened() {
        LocalBroadcastManager.getInstance(Phone.context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("msg", -1));
            }
        }, new IntentFilter("Broadcast_interstitial_listener"));
        String[] packages = Phone.context().getResources().getStringArray(R.array.loading_backupad_packages);
        // Installing the package at index 1 makes the rotation skip ad 1, so it runs 0, 2, 0 and
        // then 2.
        Phone.install(packages[1]);

        for (int index : new int[] { 0, 2, 0 }) {
            HouseAds_InterstitialActivity activity = open();
            assertEquals("backupad_" + index, Phone.pictureName(activity.findViewById(R.id.iv_backup_ad)));
            assertTrue(activity.findViewById(R.id.image_closebutton).isShown());
            Phone.assertCloseButtonAt(activity, HouseAds_InterstitialActivity.closeButtonRatios[index]);
        }
        HouseAds_InterstitialActivity activity = open();
        activity.findViewById(R.id.iv_backup_ad).performClick();
        // Runs the work the click posted before the test checks what was started.
        Phone.idle();
        assertEquals("market://details?id=" + packages[2], Phone.nextStarted(activity));
        activity.findViewById(R.id.image_closebutton).performClick();
        Phone.idle();
        assertTrue(activity.isFinishing());
        open().onBackPressed();
        Phone.idle();
        // Traced: the four openings send 0 each, the ad click sends 1, the close button sends 2,
        // the fifth opening sends 0 and Back sends 2.
        assertEquals("[0, 0, 0, 0, 1, 2, 0, 2]", results.toString());
    }
}

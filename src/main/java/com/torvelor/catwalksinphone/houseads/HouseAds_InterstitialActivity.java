package com.torvelor.catwalksinphone.houseads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvelor.catwalksinphone.R;
import com.torvelor.catwalksinphone.a.DeviceHelper;

/**
 * Activity that shows a house ad as an interstitial (full screen ad).
 */
public class HouseAds_InterstitialActivity extends Activity {

    String [] backupPackages, backupPackagesSamsung;
    private Resources resources;
    private int adIndex;
    // Left, Top, Width, Height (of the current backup ad)
    private int [] adBounds = new int[] {Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};
    private DeviceHelper deviceHelper;

    /** Posiioning of close button.
     * x and y, (of the close button craft image) for each backup ad.
     * The x and y origin is on top left coner of the backupads background image.
     *
     * [Each houseAd][x or y]
     * Ex:
     * closeButtonRatios[0][0] ---> x as a fraction of the ad image width, of backup ad 0
     * closeButtonRatios[0][1] ---> y as a fraction of the ad image height, of backup ad 0
     * closeButtonRatios[1][0] ---> x as a fraction of the ad image width, of backup ad 1
     *
     */
    public static final float [][] closeButtonRatios = {{0.87291664f,0.052754983f},
            {0.925f,0.069167644f},
            {0.9270833f,0.045720983f},
            {0.9166667f,0.046893317f},
            {0.93541664f,0.05978898f},
            {0.93541664f,0.046893317f}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houseads_interstitial);

        resources = getResources();

        deviceHelper = DeviceHelper.getInstance(this);

        backupPackages = resources.getStringArray(R.array.loading_backupad_packages);
        backupPackagesSamsung = resources.getStringArray(R.array.loading_backupad_packages_samsung);

        showNextBackupAd();
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    private void closeAd(){

        // Send ad result message to listeners
        broadcastResult(2); // 2 - means exit without showing more ads.

        finish();
    }

    public void onClickBackUpAd(View v){
        // start install app store and open ad page.
        deviceHelper.openStorePage(this, backupPackages[adIndex], backupPackagesSamsung[adIndex]);

        // Send ad result message to listeners
        broadcastResult(1);

    }

    public void onClickExitBackUpAd(View v){
        closeAd();
    }


    private void showNextBackupAd(){
        // fetch the last index. The index we showed recently, that we store in shared prefs
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        adIndex = sp.getInt("loading.backupadindex", 0);
        // check if current index is already installed on device. If yes, find the next one
        // looping at most length - 1 times, so this can't loop forever
        for(int i = backupPackages.length - 1; DeviceHelper.isPackageInstalled(backupPackages[adIndex], this) && i > 0 ; i--) {
            adIndex = (adIndex + 1 > backupPackages.length - 1) ? 0 : adIndex + 1; // if last index, start from 0
        }

        // show the backup ad image of the current index
        final ImageView backUpAdImage = (ImageView) findViewById(R.id.iv_backup_ad);
        final int backupadResId = resources.getIdentifier(resources.getString(R.string.loadingScreen_backupad_res_prefix) + adIndex,
                "drawable", getPackageName());

        backUpAdImage.setImageResource(backupadResId);

        final ImageView closeButton = (ImageView) findViewById(R.id.image_closebutton);
        // position the close button once the ad has been laid out
        closeButton.post(new Runnable() {
            @Override
            public void run() {
                positionCloseButton(backUpAdImage, closeButton, deviceHelper.getOpaqueContentBounds(HouseAds_InterstitialActivity.this, backupadResId));
            }
        });

        SharedPreferences.Editor e = sp.edit();

        // fetch the next index, store it, to be fetched on the next Intersitial loading screen
        int nextIndex = (adIndex + 1 > backupPackages.length - 1) ? 0 : adIndex + 1;

        e.putInt("loading.backupadindex", nextIndex);
        e.commit();

        // Send ad result message to listeners
        broadcastResult(0); // 0 - Ad loaded
    }

    /** Positioning the close button, depending on the position extracted when computing the bounds */
    private void positionCloseButton(ImageView background, ImageView closeButton, Rect adPixelRect) {
        final int reportedLeft = background.getLeft();
        final int reportedTop = background.getTop();
        int reportedWidth = adBounds[2];
        int reportedHeight = adBounds[3];


        // What is width and height of the background image view
        if (background.getDrawable() != null) {
            if (((BitmapDrawable) background.getDrawable()).getBitmap() != null) {
                reportedWidth = background.getWidth();
                reportedHeight = background.getHeight();
            }
        }

        if (adBounds[2] != reportedWidth || adBounds[3] != reportedHeight) {
            adBounds[0] = reportedLeft;
            adBounds[1] = reportedTop;
            adBounds[2] = reportedWidth;
            adBounds[3] = reportedHeight;

            // Info about padding when the image is scaled to fit the view
            float currentWRatio = (float) adBounds[2] / adPixelRect.width();
            float currentHRatio = (float) adBounds[3] / adPixelRect.height();

            float shownWidth = reportedWidth;
            float shownHeight = reportedHeight;
            float dx = 0;
            float dy = 0;

            if (currentWRatio < currentHRatio) {
                shownHeight = adPixelRect.height() * currentWRatio;
                dy = (adBounds[3] - shownHeight) / 2;
            } else if (currentWRatio > currentHRatio) {
                shownWidth = adPixelRect.width() * currentHRatio;
                dx = (adBounds[2] - shownWidth) / 2;
            }


            // Put the close button
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

            lp.leftMargin = (int) dx + adBounds[0] + (int) (closeButtonRatios[adIndex][0] * shownWidth) - (lp.width / 2);
            lp.topMargin = (int) dy + adBounds[1] + (int) (closeButtonRatios[adIndex][1] * shownHeight) - (lp.height / 2);
            // Just to make sure, we limit button bounds. In case something goes  wrong
            if (lp.leftMargin + lp.width > ((View) closeButton.getParent()).getWidth()) {
                lp.leftMargin = ((View) closeButton.getParent()).getWidth() - lp.width;
            }
            if (lp.leftMargin < 0) {
                lp.leftMargin = 0;
            }

            if (lp.topMargin + lp.height > ((View) closeButton.getParent()).getHeight()) {
                lp.topMargin = ((View) closeButton.getParent()).getHeight() - lp.height;
            }
            if (lp.topMargin < 0) {
                lp.topMargin = 0;
            }

            closeButton.setLayoutParams(lp);
        }
    }

    private void broadcastResult(int msg){
        Intent intent = new Intent("Broadcast_interstitial_listener");
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

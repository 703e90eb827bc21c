/*
 * Runs a loading screen that cycles loading text and shows one tip, then shows a MoPub
 * interstitial or a rotating house back-up ad before handing off to MainActivity. onCreate decides
 * whether interstitials are usable and starts loading one. Without interstitials it schedules the
 * back-up ad after the minimum display time; with them, a fallback back-up ad after the maximum
 * time. The MoPub callbacks cancel that fallback and show the interstitial or back-up ad once the
 * minimum time has passed. Timer tasks run on Timer threads, switch to the UI thread and act only
 * while the volatile resumed flag is set. Pausing before any ad appears makes onResume jump
 * straight to MainActivity.
 */
package com.torvelor.catwalksinphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvelor.catwalksinphone.a.DeviceHelper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {

	/**
	 * One row per back-up ad index, read with backUpIndex: the close button centre as a fraction
	 * of the displayed image width and height.
	 */
	public static final float[][] closeButtonOffsets = new float[][] { new float[] { 0.93541664f, 0.044548653f }, new float[] { 0.93125f, 0.064478315f }, new float[] { 0.93541664f, 0.05978898f } };

	/**
	 * Stays true until an ad is shown; onPause reads it to decide whether returning should skip to
	 * MainActivity.
	 */
	boolean interstitialPending = true;
	private boolean returnToMain;
	boolean isTablet = false;
    boolean removeAnimalPending = false;
	private Tracker tracker;

	String[] loadingTexts;
	String[] tips;
	String[] backUpPackages;
	String[] backUpPackagesSamsung;

	private TextView loadingText;
	private TextView tipText;

	private Resources appResources;

	/**
	 * All three are milliseconds read from integer resources in onCreate.
	 */
	int dotsChangeTime;
	int maxDisplayTime;
	int minDisplayTime;
	private long startTime;
	private boolean noInterstitial;
	private MoPubInterstitial interstitial;
	Timer dotsTimer;
	Timer fallbackTimer;
	Timer interstitialTimer;
	Timer backUpTimer;

	/**
	 * Set once the house ad is visible; it blocks a second showing and enables the back button.
	 */
	boolean backUpShown;
	private int backUpIndex;
	private View backUpView;

	private DeviceHelper deviceHelper;

	/**
	 * Cached left, top, width and height of the back-up image from the last close-button layout;
	 * MIN_VALUE forces the first real size to differ.
	 */
	private int[] closeButtonBounds = {
			Integer.MIN_VALUE,
			Integer.MIN_VALUE,
			Integer.MIN_VALUE,
			Integer.MIN_VALUE,
	};
	/**
	 * Volatile because the timer tasks read it on their own threads.
	 */
	private volatile boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Read in onCreate but acted on in onResume, where the CatService is stopped.
        removeAnimalPending = shouldRemoveAnimal();

		setContentView(R.layout.activity_loading);

		appResources = getResources();

		deviceHelper = DeviceHelper.getInstance(this);

		// Screens whose smallest width is at least 600dp count as tablets and use the tablet ad
		// unit id.
		isTablet = DeviceHelper.getSmallestScreenWidthDp(this) >= 600;

        // Interstitials are only attempted on Jelly Bean or later where DeviceHelper reports
        // support; otherwise noInterstitial routes straight to the back-up ad timer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			if(!DeviceHelper.isInterstitialSupported(this)) {
				noInterstitial = true;
			}
		} else {
			noInterstitial = true;
		}

		if(!noInterstitial) {
			this.interstitial = new MoPubInterstitial(this
					, appResources.getString(isTablet ? R.string.mopub_interstitial_tablet_id : R.string.mopub_interstitial_phone_id));
			this.interstitial.setInterstitialAdListener(this);

            // On API 17 any Throwable from load() is caught and switches to the back-up ad path
            // instead of crashing.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    this.interstitial.load();
                }
                catch (Throwable t) {
                    noInterstitial = true;
                }
            } else {
                this.interstitial.load();
            }


		}

		backUpView = findViewById(R.id.view_backUp);

		loadingTexts = appResources.getStringArray(R.array.loading_txt);
		tips = appResources.getStringArray(R.array.loading_tips);
		backUpPackages = appResources.getStringArray(R.array.loading_backupad_packages);
		backUpPackagesSamsung = appResources.getStringArray(R.array.loading_backupad_packages_samsung);
		dotsChangeTime = appResources.getInteger(R.integer.loadingScreen_DotsChangeTimeInMs);
		maxDisplayTime = appResources.getInteger(R.integer.loadingScreen_MaxTimeToDiplayLoading);
		minDisplayTime = appResources.getInteger(R.integer.loadingScreen_MinTimeToDiplayLoading);

		loadingText = (TextView) findViewById(R.id.txt_loading);

		tipText = (TextView) findViewById(R.id.txt_tip);

		tipText.setText(tips[GamePrefs.nextTipIndex(this, tips.length)]);

		// startTime is recorded only on the interstitial path, where the listener callbacks
		// measure elapsed time from it.
		if(noInterstitial) {
			backUpTimer = new Timer();
			backUpTimer.schedule(new BackUpTimerTask(), minDisplayTime);
		} else {
			fallbackTimer = new Timer();
			fallbackTimer.schedule(new FallbackTimerTask(), maxDisplayTime);
			startTime = System.currentTimeMillis();
		}

        interstitialPending = true;

		tracker = ((myApplication)getApplication()).getTracker();
		tracker.setScreenName("Loading screen");

	}

    /**
     * The start-pressed preference is cleared after reading so it applies to one loading screen
     * only; failing that, the intent extra decides.
     */
    private boolean shouldRemoveAnimal() {
        boolean removeAnimal = GamePrefs.isPressedStart(this);
        if (removeAnimal) {
            GamePrefs.setPressedStart(this, false);
        }
        if(!removeAnimal) {
            Bundle extras = getIntent().getExtras();
            removeAnimal = extras != null && extras.getBoolean("com.torvelor.loading.removeAnimal");
        }
        return removeAnimal;
    }

    @Override
	protected void onStart() {
		super.onStart();

		// A new Timer is needed on each start because onStop cancels the old one and a cancelled
		// java.util.Timer cannot schedule again.
		dotsTimer = new Timer();
		dotsTimer.schedule(new DotsTimerTask(), dotsChangeTime, dotsChangeTime);


	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;

        if(removeAnimalPending) {
            removeAnimalPending = false;
            stopService(new Intent(this, CatService.class));
        }

		// returnToMain is set when the activity was paused before any ad appeared, so coming back
		// skips the loading flow.
		if(returnToMain) {
			openMainActivity(false);
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		// Leaving before an ad was shown marks the screen for an immediate jump to MainActivity on
		// return.
		if(interstitialPending) {
			returnToMain = true;
			interstitialPending = false;
		}
		super.onPause();

	}

	@Override
	protected void onStop() {
		if(dotsTimer != null)
			dotsTimer.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(fallbackTimer != null)
			fallbackTimer.cancel();

		if(backUpTimer != null)
			backUpTimer.cancel();

		if(interstitialTimer != null)
			interstitialTimer.cancel();

		if(interstitial != null)
			interstitial.destroy();

		super.onDestroy();
	}

	/**
	 * Back does nothing while loading or while an interstitial is pending; only the visible house
	 * ad lets the user leave.
	 */
	@Override
	public void onBackPressed() {
		if(backUpShown) {
			openMainActivity(false);
		}
	}

	public void onClickBackUpAd(View view) {
		// backUpIndex indexes both package arrays, so the Samsung array must be at least as long
		// as backUpPackages.
		deviceHelper.openStorePage(this, backUpPackages[backUpIndex], backUpPackagesSamsung[backUpIndex]);

		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("House Ads")
				.setAction("onHouseAdsClicked " + backUpPackages[backUpIndex])
				.build());

	}

	public void onClickExitBackUpAd(View view) {
		openMainActivity(false);

		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("House Ads")
				.setAction("onHouseAdsExit " + backUpPackages[backUpIndex])
				.build());
	}

	private void openMainActivity(boolean isFromAdClick) {
		Intent mainActivity = new Intent(LoadingActivity.this, MainActivity.class);
		if(isFromAdClick)
			mainActivity.putExtra("com.torvelor.main.displayStartApp", true);
		// NEW_TASK with CLEAR_TASK removes this activity from the task; CLEAR_TASK exists only
		// from Honeycomb, so older versions call finish() explicitly.
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(mainActivity);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			finish();
		}
	}

	private void showBackUpAd() {

		if(backUpShown)
			return;

		// A ready interstitial still wins over the house ad.
		if(interstitial != null && interstitial.isReady()) {
			showInterstitial();
		}
		else {
			backUpShown = true;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			backUpIndex = prefs.getInt("loading.backupadindex", 0);

			// Skip ads for packages that are already installed
			for(int i = backUpPackages.length - 1; DeviceHelper.isPackageInstalled(backUpPackages[backUpIndex], LoadingActivity.this) && i > 0; i--) {
				backUpIndex++;
				if(backUpIndex > backUpPackages.length - 1)
					backUpIndex = 0;
			}

			ImageView backUpImage = (ImageView) backUpView.findViewById(R.id.iv_backup_ad);
			// The drawable is found by name: the resource prefix string followed by the index
			// digits.
			int imageResId = appResources.getIdentifier(appResources.getString(R.string.loadingScreen_backupad_res_prefix) + backUpIndex, "drawable", getPackageName());
			backUpImage.setImageResource(imageResId);

			ImageView closeBtn = (ImageView) findViewById(R.id.image_closebutton);

			Rect opaqueContentBounds = deviceHelper.getOpaqueContentBounds(this, imageResId);
			positionCloseButton(backUpImage, closeBtn, opaqueContentBounds);

			SharedPreferences.Editor editor = prefs.edit();
			// The index after the one shown, wrapping to 0, is stored so the next loading screen
			// rotates to the following ad.
			int nextIndex = backUpIndex + 1;
			if(nextIndex > backUpPackages.length - 1) {
				nextIndex = 0;
			}
			editor.putInt("loading.backupadindex", nextIndex);
			editor.commit();

			backUpView.setVisibility(View.VISIBLE);

			tracker.send(new HitBuilders.EventBuilder()
							.setCategory("House Ads")
							.setAction("onHouseAdsShow " + backUpPackages[backUpIndex])
							.build()
			);
		}

		// Cleared on both branches so a later pause does not force a return to MainActivity.
		interstitialPending = false;
	}

	/**
	 * Places the close button over the point given by closeButtonOffsets on the image as actually
	 * drawn inside the ImageView, clamped to the parent.
	 */
	private void positionCloseButton(ImageView backUp, ImageView closeButton, Rect opaqueContentBounds) {
		int reportedLeft = backUp.getLeft();
		int reportedTop = backUp.getTop();
		int reportedWidth = closeButtonBounds[2], reportedHeight = closeButtonBounds[3];

		// Without a bitmap the cached size is kept, so the check below finds no change and the
		// button is not moved.
		if (backUp.getDrawable() != null) {
			Bitmap image = ((BitmapDrawable) backUp.getDrawable()).getBitmap();
			if (image != null) {
				reportedWidth = backUp.getWidth();
				reportedHeight = backUp.getHeight();
			}
		}

		if (closeButtonBounds[2] != reportedWidth || closeButtonBounds[3] != reportedHeight) {
			closeButtonBounds[0] = reportedLeft;
			closeButtonBounds[1] = reportedTop;
			closeButtonBounds[2] = reportedWidth;
			closeButtonBounds[3] = reportedHeight;

			// The view is fitted to the opaque content keeping its aspect ratio; e.g. view
			// 600x1000 and content 300x400 give ratios 2 and 2.5, so the drawn height is 400*2 =
			// 800 and the top offset (1000-800)/2 = 100.
			float currentWRatio = (float) closeButtonBounds[2] / opaqueContentBounds.width();
			float currentHRatio = (float) closeButtonBounds[3] / opaqueContentBounds.height();

			float actualWidth = reportedWidth, actualHeight = reportedHeight;
			float actualLeftOffset = 0, actualTopOffset = 0;
			if (currentWRatio < currentHRatio) {
				actualHeight = opaqueContentBounds.height() * currentWRatio;
				actualTopOffset = (closeButtonBounds[3] - actualHeight) / 2;
			}
			else if (currentWRatio > currentHRatio) {
				actualWidth = opaqueContentBounds.width() * currentHRatio;
				actualLeftOffset = (closeButtonBounds[2] - actualWidth) / 2;
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
			// The button is centred on the offset point; e.g. drawn width 600 and offset
			// 0.93541664 give (int) 561.25 = 561 before subtracting half the button width.
			params.leftMargin = (int) actualLeftOffset + closeButtonBounds[0] + (int) (actualWidth * closeButtonOffsets[backUpIndex][0]) - params.width / 2;
			params.topMargin = (int) actualTopOffset + closeButtonBounds[1] + (int) (actualHeight* closeButtonOffsets[backUpIndex][1]) - params.height / 2;
			// Right and bottom clamps come before left and top, so a button larger than its parent
			// ends up pinned at 0.
			if (params.leftMargin + params.width > ((View) closeButton.getParent()).getWidth())
				params.leftMargin = ((View) closeButton.getParent()).getWidth() - params.width;
			if (params.leftMargin < 0)
				params.leftMargin = 0;
			if (params.topMargin + params.height > ((View) closeButton.getParent()).getHeight())
				params.topMargin = ((View) closeButton.getParent()).getHeight() - params.height;
			if (params.topMargin < 0)
				params.topMargin = 0;
			closeButton.setLayoutParams(params);
		}
	}


	private void showInterstitial() {
		interstitial.show();
		interstitialPending = false;
	}

	/*
	 * Interstitial listener methods for MoPub
	 */

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// Loads arriving after the house ad is up are ignored. Otherwise the rest of the minimum
		// time is waited out, e.g. minimum 3000 and elapsed 1200 schedule the show in 1800 ms. A
		// load while paused shows nothing, and onPause has already set returnToMain.
		if(!backUpShown) {
			if(this.interstitial.isReady()) {
				fallbackTimer.cancel();
				long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed < minDisplayTime) {
					interstitialTimer = new Timer();
					interstitialTimer.schedule(new InterstitialTimerTask(), minDisplayTime - elapsed);
				}
				else if (resumed){
					showInterstitial();
				}
			}
			else {
				// A load without a ready ad is handled as a failure.
				onInterstitialFailed(interstitial, MoPubErrorCode.UNSPECIFIED);
			}
		}
	}

	@Override
	public void onInterstitialFailed(
			MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		// Same minimum-time rule as a successful load, but it leads to the house ad.
		fallbackTimer.cancel();
		long elapsed = System.currentTimeMillis() - startTime;
		if(elapsed < minDisplayTime) {
			backUpTimer = new Timer();
			backUpTimer.schedule(new BackUpTimerTask(), minDisplayTime - elapsed);
		}
		else if (resumed){
			showBackUpAd();
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {

		tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MoPub Interstitial")
						.setAction("onInterstitialShown")
						.build()
		);

	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {

		tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MoPub Interstitial")
						.setAction("onInterstitialClicked")
						.build()
		);

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// Closing the interstitial ends the loading screen.
		openMainActivity(false);

	}


	/*
	 * The class for updating loading dots text periodically
	 */
	class DotsTimerTask extends TimerTask {

		/**
		 * Starts at -1 so the first tick shows element 0, then wraps back to 0 after the last
		 * text.
		 */
		private int textIndex = -1;

		@Override
		public void run() {
			// TextView updates must happen on the UI thread, not on the Timer thread.
			runOnUiThread(new Runnable() {
				public void run() {
					textIndex++;
					if (textIndex > loadingTexts.length - 1)
						textIndex = 0;
					loadingText.setText(loadingTexts[textIndex]);
				}
			});
		}
	}

	/*
	 * The class for displaying back up ad when no ad has been displayed within
	 * the max display time allowance
	 */
	class FallbackTimerTask extends TimerTask {

		@Override
		public void run() {
			// If the activity is paused when this fires nothing is shown and nothing is
			// rescheduled.
			if (resumed){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBackUpAd();

					}
				});
			}
		}
	}

	/*
	 * The class for displaying the interstitial once the min display time has passed,
	 * falling back to the back up ad if it is not ready
	 */
	class InterstitialTimerTask extends TimerTask {

		@Override
		public void run() {
			if (resumed){
				runOnUiThread(new Runnable() {
					public void run() {
						// Readiness is checked again on the UI thread because the ad state may
						// have changed since this was scheduled.
						if(interstitial != null && interstitial.isReady()) {
							showInterstitial();
						}
						else {
							showBackUpAd();
						}

					}
				});
			}
		}
	}


	/*
	 * The class for displaying back up house ad after the min display time in case we cannot
	 * use the interstitial
	 */
	class BackUpTimerTask extends TimerTask {

		@Override
		public void run() {
			if (resumed){
				runOnUiThread(new Runnable() {
					public void run() {
						showBackUpAd();
					}
				});
			}
		}
	}

}

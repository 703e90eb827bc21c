/*
 * Hosts the main menu, a ViewAnimator that slides between child 0 (menu), child 1 (settings) and
 * child 2 (top apps), along with a banner ad, a timed loading overlay, social and share buttons,
 * and the start button. The settings widgets read and write GamePrefs directly, and
 * startCatService copies those prefs into Intent extras for CatService. A start goes through
 * checkOverlayPermission on Android M and later, then through startCatOrAskRate, which may show a
 * rating dialog before startCatService runs. While the activity is resumed, a background
 * IconShakeThread posts shake animations for the top-app icons to the UI thread. Once GamePrefs
 * records that start was pressed, onCreate forwards straight to LoadingActivity instead of
 * building the menu.
 */
package com.torvelor.catwalksinphone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.plus.PlusOneButton;
import com.torvelor.catwalksinphone.a.AppInfo;
import com.torvelor.catwalksinphone.a.AppRotator;
import com.torvelor.catwalksinphone.a.DeviceHelper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the banner listener, so the banner callbacks at the end of the class hide
 * the loading overlay.
 */
public class MainActivity extends Activity implements MoPubView.BannerAdListener {

	/**
	 * Obtained in onCreate and used to open store pages from the top-apps list and from the rate
	 * dialog.
	 */
	DeviceHelper storeLauncher;

	// main menu top animation
	ViewAnimator mainAnimator;
	/**
	 * The four slide animations form two pairs, and arabicLayout decides which pair means forward
	 * and which means back.
	 */
	Animation slideInLeft;
	Animation slideOutRight;
	Animation slideInRight;
	Animation slideOutLeft;
	/**
	 * True when the isArabicLayout string resource equals "true"; it mirrors every slide direction
	 * in the menu navigation.
	 */
	boolean arabicLayout;

	ListView topAppsList;
	
	// delay radio ids, order matters
	public static final int[] modeRadioIds = {
		R.id.rg_immediately,
		R.id.rg_10sec,
		R.id.rg_custom
	};
	
	/**
	 * Views for the four rotating top-app icons; they are handed to AppRotator in onCreate and
	 * picked at random by IconShakeThread.
	 */
	private final int topAppIds[] = {
		R.id.topapps_0,
		R.id.topapps_1,
		R.id.topapps_2,
		R.id.topapps_3
	};
	
	/**
	 * Set in onResume and cleared in onPause; the posted shake runnable checks it so no animation
	 * starts while paused.
	 */
	boolean resumed = false;
	/**
	 * Set once the banner has either loaded or failed, so later onResume calls skip the loading
	 * overlay.
	 */
	boolean bannerLoaded = false;
	/**
	 * True when the smallest screen width is at least 600dp; it selects the tablet or the phone ad
	 * unit id.
	 */
	boolean tablet = false;

	// indicates if the Settings tab components are ready
	boolean settingsReady = false;

	IconShakeThread animThread;
	Resources resources;

	EditText customDelayEdit;
	/**
	 * Counts consecutive rejected custom-delay entries; it resets after a valid start, or after
	 * the third failure forces the value 15.
	 */
	private int invalidDelayCount = 0;

	// keeps the icon shake thread looping
	private boolean threadRunning = true;  
	/**
	 * Created during field initialisation on the main thread, so the runnables that
	 * IconShakeThread posts run on the UI thread.
	 */
	Handler uiHandler = new Handler();
	
	boolean startedFromApp = false;
	
	private PlusOneButton plusOneButton;
	
	private Tracker tracker;
	
	/**
	 * A new timer is created in each onResume that shows the overlay; it is cancelled in onPause
	 * and by both banner callbacks.
	 */
	Timer loadingTimer;
    private RelativeLayout loadingLayout;

	private MoPubView adView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is set by startCatService or by the wearable listener. On this path the return
		// skips all setup, and onDestroy's null check on adView covers the fields left unset.
		if (needsLoading()) {
            Intent intent = new Intent(MainActivity.this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }
		
		resources = getResources();
		
		// decide how to enter
		startedFromApp = hasStartAppExtra();

		// set view
		setContentView(R.layout.activity_main);
		
		tablet = DeviceHelper.getSmallestScreenWidthDp(this) >= 600;
		
		arabicLayout = resources.getString(R.string.isArabicLayout).compareTo("true") == 0;
		adView=(MoPubView) findViewById(R.id.adview);
		// Below Jelly Bean no ad is requested and onResume never shows the overlay, so nothing
		// waits on a banner callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			 adView.setAdUnitId(getResources().getString(tablet ? R.string.mopub_banner_tablet_id:R.string.mopub_banner_phone_id));
			 adView.setBannerAdListener(this); 
			 adView.loadAd();
			
		} else {
			// hide ads on platforms less than 4.1
			adView.setVisibility(View.GONE);
		}
		
		loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
		
        storeLauncher = DeviceHelper.getInstance(this);

		customDelayEdit = (EditText) this.findViewById(R.id.ed_delay_custom);
		customDelayEdit.setText(""+GamePrefs.getCustomDelay(this));
		
		mainAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		slideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		
		// Play services available, updating or in need of an update
		int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (playServicesStatus == 0 ||
			playServicesStatus == 18 ||
			playServicesStatus == 2) {
			// tracker is assigned only near the end of onCreate, but this listener and the other
			// tracker users run after onCreate has returned.
			plusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
				public void onPlusOneClick(Intent intent) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("Social Clicked").setAction("Google+").build());
					if (intent != null) {
						startActivityForResult(intent, 543);
					}
				}
			});
		}
		
		AppRotator.setViewIds(this, topAppIds);

		tracker = ((myApplication)getApplication()).getTracker();
        tracker.setScreenName("Main screen");
        
        // Stops any running CatService every time the menu is built; onClickStart starts it again
        // with the current settings.
        stopCatService();
	}
	
	private void stopCatService() {
		stopService(new Intent(MainActivity.this, CatService.class));
	}

	/**
	 * Reads the pressed-start flag; startCatService sets it just before finishing.
	 */
	private boolean needsLoading() {
		return GamePrefs.isPressedStart(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		resumed = true;
		
		plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + this.getPackageName(), 0);

		// if started from app or the banner was previously loaded
		if (startedFromApp || bannerLoaded) {
			// hide the loading screen
			loadingLayout.setVisibility(View.INVISIBLE);
		} else {
			// only on Jelly Bean or higher
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The overlay stays until the timer fires or a banner callback arrives, whichever
				// comes first. For example, a banner that loads before the duration runs out
				// cancels the timer and hides the overlay at once.
				loadingLayout.setVisibility(View.VISIBLE);
				
				// after loading_duration expires, the loading screen will be hidden
				loadingTimer = new Timer();
				loadingTimer.schedule(new LoadingTimerTask(), getResources().getInteger(R.integer.loadingScreen_inMainView_duration));
			}
		}

		AppRotator.showRotatingApps(this);
		
		startIconShaking();

		// show dialog the first time the user opens the app
		if (GamePrefs.isFirstTimeAppRun(this)) {
			// This is called before markFirstRunDone, so onCreateDialog still sees a first run and
			// uses the welcome title. showDialog caches the dialog per id, so later info clicks in
			// this instance keep that title.
			showDialog(DIALOG_INFO);
			GamePrefs.markFirstRunDone(this);
		}
	}
	
	// cancel the timer when the activity is paused
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		if (loadingTimer != null) {
			// Only cancels; the next onResume schedules a fresh timer and shows the overlay again
			// if no banner has arrived.
			loadingTimer.cancel();	
		}
	}

	@Override
	protected void onDestroy() {
		// adView is still null when onCreate redirected to LoadingActivity before looking it up.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		stopIconShaking();
	}
	
	@Override
	public void onBackPressed() {
		// Any child other than the main menu (index 0) returns to the menu instead of leaving the
		// activity.
		if (mainAnimator.getDisplayedChild() > 0) {
			onClickBackToMainMenu(null);
		} else {
			super.onBackPressed();
		}
	}
	
	public void onClickInfo(View v) {
		showDialog(DIALOG_INFO);
	}
	
	public void onClickSettings(View v) {
		// Builds the widgets only on the first call; shaking pauses while off the main menu and
		// onClickBackToMainMenu restarts it.
		setupSettings();
		stopIconShaking();
		// slide menu
		if (arabicLayout) {
			// Forward navigation slides in from the right for left-to-right layouts and from the
			// left for the Arabic layout; going back uses the opposite pairs.
			mainAnimator.setInAnimation(slideInLeft);
			mainAnimator.setOutAnimation(slideOutRight);
		} else {
			mainAnimator.setInAnimation(slideInRight);
			mainAnimator.setOutAnimation(slideOutLeft);
		}
		mainAnimator.setDisplayedChild(1);			
	}
	
	public void onClickMoreApps(View v) {
		setupTopApps();
		stopIconShaking();
		// slide menu
		if (arabicLayout) {
			mainAnimator.setInAnimation(slideInLeft);
			mainAnimator.setOutAnimation(slideOutRight);
		} else {
			mainAnimator.setInAnimation(slideInRight);
			mainAnimator.setOutAnimation(slideOutLeft);
		}
		mainAnimator.setDisplayedChild(2);
		
		tracker.send(new HitBuilders.EventBuilder().setCategory("Button Clicked").setAction("More Apps").build());
	}
	
	public void onClickBackToMainMenu(View v) {
		// Refreshes the rotating icons and restarts shaking, because both are suspended while a
		// sub-panel is shown.
		AppRotator.showRotatingApps(this);
		startIconShaking();
		// slide menu
		if (arabicLayout) {
			mainAnimator.setInAnimation(slideInRight);
			mainAnimator.setOutAnimation(slideOutLeft);
		} else {
			mainAnimator.setInAnimation(slideInLeft);
			mainAnimator.setOutAnimation(slideOutRight);
		}
		mainAnimator.setDisplayedChild(0);
	}

	public void onClickFacebook(View v) {
		String facebookUrl = resources.getString(R.string.facebook_www);
		try {
			PackageManager packageManager = getPackageManager();
			// Tries the Facebook app intent built by DeviceHelper first; if no activity handles
			// it, the catch opens the web URL instead.
			Intent intent = DeviceHelper.getFacebookIntent(packageManager, facebookUrl, resources.getString(R.string.facebook_pageID));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
		}
		
		tracker.send(new HitBuilders.EventBuilder().setCategory("Social Clicked").setAction("Facebook").build());
	}

	public void onClickTwitter(View v) {
		DeviceHelper.openTwitter(this);
		
		tracker.send(new HitBuilders.EventBuilder().setCategory("Social Clicked").setAction("Twitter").build());
	}

	public void onClickShare(View v) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The shared text is the localized message followed by this app's Play Store URL.
		sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_txt)+" https://play.google.com/store/apps/details?id=" + this.getPackageName());
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
		
		tracker.send(new HitBuilders.EventBuilder().setCategory("Social Clicked").setAction("Share").build());
	}

	private void setupTopApps() {
		final AppInfo[] apps = AppRotator.getAppInfos(this);
		topAppsList = (ListView)findViewById(R.id.listView_topApps);
		topAppsList.setAdapter(new TopAppsAdapter(this, R.id.rowLayout, apps));
		topAppsList.setCacheColorHint(resources.getColor(R.color.mainmenu_back));
		topAppsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// An entry without a packageName goes to storeLauncher.openStore with a fixed name
				// instead of to a single app page.
				if (apps[position].packageName == null) {
					storeLauncher.openStore(MainActivity.this, "Just4Fun");
				} else {
					storeLauncher.openStorePage(MainActivity.this, apps[position].packageName, apps[position].altPackageName);
				}
			}			
		});
	}

	private void setupSettings() {
		// The guard wires the widgets and listeners once per activity instance; later visits to
		// the settings panel reuse them.
		if (!settingsReady) {
			// radio group
			RadioGroup rg = (RadioGroup)findViewById(R.id.rg_group);
			// The stored delay serves as an index into modeRadioIds, so it must lie between 0 and
			// 2.
			rg.check(modeRadioIds[GamePrefs.getDelay(this)]);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Falls back to index 1 when the checked id is not in modeRadioIds, for
					// example checkedId -1 after the group is cleared.
					int selIndex = 1;
					for (int i=0; i<modeRadioIds.length; ++i) {
						if (checkedId == modeRadioIds[i]) {
							selIndex = i;
							break;
						}
					}
					GamePrefs.setDelay(MainActivity.this, selIndex);
				}
			});

			// transparent icon
			CheckBox cb = (CheckBox) findViewById(R.id.checkbox_noticon);
			cb.setChecked(GamePrefs.isTransparentIcon(this));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean newValue) {
					GamePrefs.setTransparentIcon(MainActivity.this, newValue);
				}
				
			});

			// sound
			cb = (CheckBox) findViewById(R.id.checkbox_sound);
			cb.setChecked(GamePrefs.isSoundEnabled(this));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean newValue) {
					GamePrefs.setSoundEnabled(MainActivity.this, newValue);
				}
				
			});
			
			// drop down for cat edge
			Spinner spinner = (Spinner) findViewById(R.id.mouse_edge);
			// Spinner entries come from the mouse_edge array, and the selected position is stored
			// as the edge index.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mouse_edge, R.layout.spinner_item);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    spinner.setAdapter(adapter);
		    spinner.setSelection(GamePrefs.getEdge(this));
		    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		 
		        @Override
		        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		        	GamePrefs.setEdge(MainActivity.this, position);
		        }

		        @Override
		        public void onNothingSelected(AdapterView<?> arg0) {
		        }
		    });

			// seek bar for zoom of animal
			final AnimalZoomPreview zoomPreview = (AnimalZoomPreview) findViewById(R.id.iv_zoomPreview);
			// make animals start from normal size and grow.
			zoomPreview.setZoom(1.0f + GamePrefs.getCatSize(this)/100.0f);

			// Progress is the extra size in percent. Progress 50 gives a zoom of 1.0 + 50/100 =
			// 1.5, and progress 0 keeps the normal size; the preview uses the same formula as the
			// startup call above.
			final SeekBar sb = (SeekBar) findViewById(R.id.sb_animalZoom);
			sb.setProgress(GamePrefs.getCatSize(this));	
			sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					float zoom = 1.0f + (sb.getProgress() / 100.0f);
					zoomPreview.setZoom(zoom);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// save the size when the seek bar is released
					GamePrefs.setCatSize(MainActivity.this, sb.getProgress());
				}
			});
			
			// Marks the settings as wired so that repeated onClickSettings calls skip the block.
			settingsReady = true;
		}
	}

	public void onClickStart(View v) {
		// From Android M on, the overlay permission is checked first; earlier versions go straight
		// to the rating check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkOverlayPermission();
		} else {
			startCatOrAskRate();
		}
	}

	private void startCatService() {
        // Delay index 2 is the custom option, the third entry of modeRadioIds, and only then is
        // the text field parsed.
        int delay = GamePrefs.getDelay(this);
        if (delay == 2) {
	        String newText = customDelayEdit.getText().toString().trim();
	        try {
			    int t = Integer.parseInt(newText);
			    // Accepts 0 to 600 inclusive. For example, "700", "-5" and "abc" all land in the
			    // catch (the NumberFormatException included) and return without starting.
			    if (t < 0 || t > 600) { // not more than 600
			    	throw new Exception();
			    }
			    GamePrefs.setCustomDelay(this, t);
			} catch (Exception e) {
				handleInvalidDelay();
				return;
			}
        }

        // A successful start clears the failure count.
        invalidDelayCount = 0;
        
        // start new catService
        Intent intent = new Intent(MainActivity.this, CatService.class);
        // The extras snapshot GamePrefs at this moment; the custom delay time is sent even when
        // the delay index is not 2.
        intent.putExtra("bundle.delay.index", delay);
        intent.putExtra("bundle.delay.time", GamePrefs.getCustomDelay(this));
        intent.putExtra("bundle.transparent.icon",  GamePrefs.isTransparentIcon(this));
		intent.putExtra("bundle.cat_edge", GamePrefs.getEdge(this));
		intent.putExtra("bundle.cat_size", GamePrefs.getCatSize(this));
		intent.putExtra("bundle.cat_sound", GamePrefs.isSoundEnabled(this));
        this.startService(intent);
        
        // Recording the start makes the next onCreate forward to LoadingActivity, and finish
        // closes the menu so only the service is left running.
        GamePrefs.setPressedStart(this, true);
        finish();
	}
	
	private void handleInvalidDelay() {
		++invalidDelayCount;
		// On the third consecutive failure (count 3), the field and the stored custom delay are
		// reset to 15 and the count starts over; the error dialog appears every time.
		if (invalidDelayCount > 2) {
			customDelayEdit.setText("15");
			GamePrefs.setCustomDelay(this, 15);
			invalidDelayCount = 0;
		}
		showDialog(DIALOG_CUSTOM_DELAY_INCORRECT);
	}

	// dialog ids
	static final int DIALOG_CUSTOM_DELAY_INCORRECT = 1;
	static final int DIALOG_RATE = 2;
	static final int DIALOG_PERMISSION = 3;
	static final int DIALOG_INFO = 4;
	
    @Override
	protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = null;
        switch (id) {
            case DIALOG_CUSTOM_DELAY_INCORRECT:
        		builder.setTitle(R.string.incorrect_customdelay);
        		builder.setIcon(R.mipmap.ic_launcher);
        		builder.setMessage(R.string.incorrect_customdelay_msg);
        		builder.setPositiveButton(R.string.ok, null);
                dialog = builder.create();
                break;
            case DIALOG_RATE:
        		builder.setTitle(R.string.app_name);
        		builder.setIcon(R.mipmap.ic_launcher);
        		builder.setMessage(R.string.ratemsg);
        		builder.setPositiveButton(R.string.rateok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int button) {
                    	// Marks the app as rated and opens this app's store page, passing its
                    	// package as both names; the cat is not started on this path.
                    	GamePrefs.markRated(MainActivity.this);
                    	String appPackageName = MainActivity.this.getPackageName();
                		storeLauncher.openStorePage(MainActivity.this, appPackageName, appPackageName);
                    }
                });
        		builder.setNegativeButton(R.string.rateno, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int button) {
                    	// Declining the rating still starts the cat with the current settings.
                    	startCatService();
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_PERMISSION:
            		builder.setTitle(R.string.permission_title);
            		builder.setIcon(android.R.drawable.ic_dialog_alert);
            		builder.setMessage(R.string.permission_msg);
            		builder.setPositiveButton(R.string.permission_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int button) {
                            // Re-runs the check, which opens the system overlay settings screen
                            // again while the permission is still missing.
                            checkOverlayPermission();
                        }
                    });
            		// Cancelling just closes the dialog, and the cat is not started.
            		builder.setNegativeButton(R.string.permission_cancel, null);
                    dialog = builder.create();
                    break;
            case DIALOG_INFO:
            {
	            boolean firstRun = GamePrefs.isFirstTimeAppRun(this);
	    		builder.setTitle(firstRun ? R.string.dialog_info_welcome : R.string.app_name);
	    		builder.setIcon(R.mipmap.ic_launcher);
	    		builder.setMessage(R.string.dialog_info_msg);
	    		builder.setPositiveButton(R.string.ok, null);
	            dialog = builder.create();
            }
            break;
        }
        return dialog;
	}

	private boolean hasStartAppExtra() {
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing key both count as false.
        return extras != null && extras.getBoolean("com.torvelor.main.displayStartApp");
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private void checkOverlayPermission() {
    	if (!Settings.canDrawOverlays(this)) {
			// android M or higher, need explicit permission to draw over apps
			Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			// Request code 546 is matched in onActivityResult, which checks the permission again
			// on return.
			startActivityForResult(permissionIntent, 546);
		} else {
			startCatOrAskRate();
		}
    }
    
    /**
     * The very first start never prompts and only sets the ran-once flag. After that, an unrated
     * app prompts at most once per five minutes (300000 ms).
     */
    private void startCatOrAskRate() {
        // once the app has run before and is not rated, ask for a rating at most every 5 minutes
        if (GamePrefs.hasAppRunOnce(this) && !GamePrefs.isRated(this)
        		&& (System.currentTimeMillis() - GamePrefs.getRatedTime(this) > 1000 * 60 * 5)) {
        	// The prompt time is stored before the dialog opens. A second tap two minutes later
        	// then fails the time test and goes straight to startCatService.
        	GamePrefs.markRatedTime(this);
        	showDialog(DIALOG_RATE);
        } else {
	        GamePrefs.markAppRanOnce(this);
			startCatService();
        }
    }

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the overlay request is handled; the result code is ignored and canDrawOverlays is
		// asked directly.
		if (requestCode == 546) {
			if (!Settings.canDrawOverlays(this)) {
				// If the permission is still denied, the dialog offers another attempt or a
				// cancel.
				showDialog(DIALOG_PERMISSION);
			} else { // user has accepted permission
				startCatOrAskRate();
			}
		}
	}
	
    private void startIconShaking() {
    	// Runs at most one thread, because a call while animThread exists does nothing. Below Ice
    	// Cream Sandwich there is no shaking at all.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && animThread == null) {
    		animThread = new IconShakeThread();
    		animThread.start();
    	}
    }
    
    private void stopIconShaking() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		// Clearing the flag ends the loop, and the interrupt breaks the 5-second sleep early.
    		// The exception is swallowed, and the loop condition then sees false.
    		threadRunning = false;
	    	if (animThread != null) {
		        animThread.interrupt();
		        animThread = null;
	    	}
    	}
    }

    /**
     * Timer tasks run on the Timer's own thread, so the visibility change is posted to the UI
     * thread.
     */
    class LoadingTimerTask extends TimerTask {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.INVISIBLE);
				}
            });
        }
    }

    /**
     * Once every 5 seconds it posts a single shake attempt to the UI thread, until threadRunning
     * becomes false.
     */
    public class IconShakeThread extends Thread {
		public void run() {
			// Set at the start of each new thread, so a stopIconShaking call made earlier does not
			// keep a newly started thread from looping.
			threadRunning = true;
			while (threadRunning) {
				try {
					Thread.sleep(5000);
					uiHandler.post(new Runnable() {
						public void run() {
							// no action when paused
							if (!resumed) {
								return;
							}
							
							Random rnd = new Random();
							// Picks one of the four icon slots at random; missing or hidden views
							// are skipped, so some ticks animate nothing.
							int selId = rnd.nextInt(topAppIds.length);
							View v = findViewById(topAppIds[selId]);
							if (v != null && v.getVisibility() == View.VISIBLE) {
				                Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.icon_shake);
				                v.startAnimation(ani);
							}
						}						
					});
				} catch (Exception e) {
				}
			}
		}
    }

    @Override
	public void onBannerClicked(MoPubView arg0) {
    	// Banner clicks are only reported to analytics.
    	tracker.send(new HitBuilders.EventBuilder().setCategory("Banner").setAction("Clicked").build());		
	}

	@Override
	public void onBannerCollapsed(MoPubView arg0) {
	}

	@Override
	public void onBannerExpanded(MoPubView arg0) {
 	}

	@Override
	public void onBannerFailed(MoPubView arg0, MoPubErrorCode arg1) {
        // A failed banner also dismisses the overlay and sets bannerLoaded, so later resumes do
        // not wait on ads.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
	    loadingLayout.setVisibility(View.INVISIBLE);	
	    bannerLoaded = true;
	}

	@Override
	public void onBannerLoaded(MoPubView arg0) {
		// Cancels the timer so it cannot fire later on an overlay that is already hidden.
		if (loadingTimer != null) {
			loadingTimer.cancel();	
		}
	    loadingLayout.setVisibility(View.INVISIBLE);	
	    bannerLoaded = true;
	}

}

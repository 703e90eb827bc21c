/*
 * Robolectric tests of the main menu: icons and a list of apps not installed, the info, share,
 * social and +1 buttons, the settings tab, and the Start button with its permission, rating and
 * delay checks. Tests click views or call the onClick handlers with a null view. They read results
 * from started intents and services, the latest AlertDialog and GamePrefs. The fake clock is moved
 * forward between menu refreshes and between Start presses to reach time-based behaviour. Screens
 * are opened through Phone and all closed after each test.
 */
package com.torvelor.catwalksinphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvelor.catwalksinphone.a.AppRotator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PLAY = "market://details?id=";
    /**
     * The four icon views of the top-apps row, in screen order.
     */
    private static final int[] TOP_APPS = { R.id.topapps_0, R.id.topapps_1, R.id.topapps_2, R.id.topapps_3 };

    @After
    public void closeScreens() {
        Phone.closeAll();
    }

    private static MainActivity open() {
        return Phone.open(MainActivity.class, null);
    }

    private static String iconNames(MainActivity activity) {
        String names = "";
        for (int id : TOP_APPS) {
            View icon = activity.findViewById(id);
            // Only visible icons are listed, by drawable name followed by a space; trim drops the
            // last space.
            names += icon.getVisibility() == View.VISIBLE ? Phone.pictureName(icon) + " " : "";
        }
        return names.trim();
    }

    private static AlertDialog latestDialog(int titleId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails right here if the latest dialog has another title, so a wrong dialog is caught at
        // once.
        assertEquals(Phone.context().getString(titleId), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void menuShowsRotatingShakingIconsOfAppsNotInstalled() throws Exception {
        // Installed, so its app is left out of the icons and the list.
        Phone.install("com.just4fun.xrayscanner");
        MainActivity activity = open();
        assertEquals("apps_3 apps_200 apps_4 apps_6", iconNames(activity));
        latestDialog(R.string.dialog_info_welcome);
        // The loading layout is hidden once the menu is ready.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());

        activity.findViewById(R.id.topapps_0).performClick();
        // The first icon's app is not installed, so the tap opens its market page.
        assertEquals(PLAY + "com.just4fun.antsonscreen", Phone.nextStarted(activity));
        // an app installed since opens itself
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.just4fun.antsonscreen";
        app.activityInfo.name = "com.just4fun.antsonscreen.Main";
        Phone.install(app.activityInfo.packageName);
        // getLaunchIntentForPackage needs a launcher activity that resolves; marking the package
        // installed alone would leave it null and open the store again.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.activityInfo.packageName), app);
        activity.findViewById(R.id.topapps_0).performClick();
        // Now openApp starts the app itself instead of its store page.
        assertEquals(app.activityInfo.name, Phone.nextStarted(activity));

        // After 5300 ms at least one icon has an animation running, the shake.
        Phone.waitMs(5300);
        int shaken = 0;
        for (int id : TOP_APPS) {
            View icon = activity.findViewById(id);
            shaken += shadowOf(icon).getAnimations().size();
        }
        assertTrue(shaken > 0);

        // Each return to the menu here, with the clock moved on, shifts the shown icons by one
        // place.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        activity.onClickBackToMainMenu(null);
        assertEquals("apps_200 apps_4 apps_6 apps_1", iconNames(activity));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        activity.onClickBackToMainMenu(null);
        assertEquals("apps_4 apps_6 apps_1 apps_5", iconNames(activity));
    }

    @Test
    public void infoShareSocialButtonsBackAndPlusOne() {
        // The first menu shows the welcome dialog; the second does not show it again, since the
        // latest dialog stays the same object.
        MainActivity first = open();
        AlertDialog welcome = latestDialog(R.string.dialog_info_welcome);
        // Installed between the two openings, so the first menu was built without Play services.
        Phone.install("com.google.android.gms");
        MainActivity activity = open();
        assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
        activity.onClickInfo(null);
        latestDialog(R.string.app_name);

        // Share sends the share_txt text followed by the app's Play web address.
        activity.onClickShare(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_txt) + " https://play.google.com/store/apps/details?id=com.torvelor.catwalksinphone",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Without the two apps the web pages open; once they are installed, their own URI schemes
        // are used, as chosen in getFacebookIntent and openTwitter.
        activity.onClickFacebook(null);
        assertEquals(activity.getString(R.string.facebook_www), Phone.nextStarted(activity));
        activity.onClickTwitter(null);
        assertEquals("https://twitter.com/just4funapps", Phone.nextStarted(activity));
        Phone.install("com.facebook.katana");
        Phone.install("com.twitter.android");
        activity.onClickFacebook(null);
        assertEquals("fb://page/just4funapps", Phone.nextStarted(activity));
        activity.onClickTwitter(null);
        assertEquals("twitter://user?screen_name=just4funapps", Phone.nextStarted(activity));

        // +1 is set up where Play services are installed
        first.findViewById(R.id.plus_one_button).performClick();
        assertEquals(null, Phone.nextStarted(first));
        activity.findViewById(R.id.plus_one_button).performClick();
        // On the second menu, +1 opens the app's Play web page.
        assertEquals("https://play.google.com/store/apps/details?id=com.torvelor.catwalksinphone", Phone.nextStarted(activity));

        // More apps is child 2; back returns from it to child 0, and back on child 0 finishes the
        // activity.
        ViewAnimator tabs = (ViewAnimator) activity.findViewById(R.id.viewAnimator);
        activity.onClickMoreApps(null);
        assertEquals(2, tabs.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(0, tabs.getDisplayedChild());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        MainActivity activity = open();
        activity.onClickSettings(null);
        // Settings is child 1 of the view animator.
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getDisplayedChild());
        RadioGroup delay = (RadioGroup) activity.findViewById(R.id.rg_group);
        // Immediately is the default delay choice.
        assertEquals(R.id.rg_immediately, delay.getCheckedRadioButtonId());
        delay.check(R.id.rg_custom);
        activity.findViewById(R.id.checkbox_noticon).performClick();
        activity.findViewById(R.id.checkbox_sound).performClick();
        ((Spinner) activity.findViewById(R.id.mouse_edge)).setSelection(3);
        // Idles so the spinner's selection listener has run before the checks.
        Phone.idle();
        SeekBar size = (SeekBar) activity.findViewById(R.id.sb_animalZoom);
        AnimalZoomPreview preview = (AnimalZoomPreview) activity.findViewById(R.id.iv_zoomPreview);
        // Progress 40 gives the preview a zoom of 1.4 x baseScale at once, but the size is saved
        // only when tracking stops.
        size.setProgress(40);
        assertEquals(1.4f * preview.baseScale, preview.zoom, 0.001f);
        assertEquals(0, GamePrefs.getCatSize(activity));
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);

        // rg_custom is saved as delay 2. Checking noticon turns the transparent icon on, and
        // clicking sound turns it off, so sound started on. The edge is spinner position 3.
        assertEquals(2, GamePrefs.getDelay(activity));
        assertEquals(true, GamePrefs.isTransparentIcon(activity));
        assertEquals(false, GamePrefs.isSoundEnabled(activity));
        assertEquals(3, GamePrefs.getEdge(activity));
        assertEquals(40, GamePrefs.getCatSize(activity));

        // A newly opened menu reads the saved values back into the controls.
        MainActivity again = open();
        again.onClickSettings(null);
        assertEquals(R.id.rg_custom, ((RadioGroup) again.findViewById(R.id.rg_group)).getCheckedRadioButtonId());
        assertEquals(true, ((CheckBox) again.findViewById(R.id.checkbox_noticon)).isChecked());
        assertEquals(3, ((Spinner) again.findViewById(R.id.mouse_edge)).getSelectedItemPosition());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.sb_animalZoom)).getProgress());
    }

    @Test
    public void moreAppsListsAppsNotInstalledAndOpensTheirStore() {
        Phone.install("com.just4fun.xrayscanner");
        MainActivity activity = open();
        activity.onClickMoreApps(null);
        ListView list = (ListView) activity.findViewById(R.id.listView_topApps);
        // one of the apps is installed, and the maker's page comes last
        assertEquals(AppRotator.icons.length, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Ants on screen funny joke", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());
        View last = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(activity.getString(R.string.moreApps_j4fapps_title), ((TextView) last.findViewById(R.id.textview_title)).getText().toString());

        // A row opens its app's market page; the last row opens the publisher search.
        list.performItemClick(first, 0, 0);
        assertEquals(PLAY + "com.just4fun.antsonscreen", Phone.nextStarted(activity));
        list.performItemClick(last, list.getCount() - 1, 0);
        assertEquals("market://search?q=pub:Just4Fun", Phone.nextStarted(activity));

        // installed from Samsung's store: its own pages, under the Samsung package names
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.sec.android.app.samsungapps");
        list.performItemClick(first, 0, 0);
        // The first row's Samsung package name differs from its Play package name.
        assertEquals("samsungapps://ProductDetail/com.just4fun.earthworminphone", Phone.nextStarted(activity));
        list.performItemClick(last, list.getCount() - 1, 0);
        assertEquals("samsungapps://SellerDetail/Just4Fun", Phone.nextStarted(activity));

        // no store app at all: the web page
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), null);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.just4fun.antsonscreen"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities makes startActivity throw ActivityNotFoundException when nothing
        // resolves. The market URI then fails, and open falls back to the web address, for which a
        // browser is registered.
        shadowOf(Phone.context()).checkActivities(true);
        list.performItemClick(first, 0, 0);
        assertEquals(web.getDataString(), Phone.nextStarted(activity));
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicking the button and idling runs its listener and anything that listener posts.
        dialog.getButton(button).performClick();
        Phone.idle();
    }

    private static Intent startedCat(MainActivity activity) {
        Intent service = shadowOf(Phone.context()).getNextStartedService();
        assertEquals(CatService.class.getName(), service.getComponent().getClassName());
        // Each Start that reaches the cat finishes the menu and sets the pressed-start flag.
        assertTrue(activity.isFinishing());
        assertTrue(GamePrefs.isPressedStart(activity));
        GamePrefs.setPressedStart(activity, false); // as the loading screen does
        return service;
    }

    @Test
    public void startAsksForTheOverlayPermissionAndARatingThenStartsTheCat() {
        // opened while the cat runs, the menu hands over at once to the loading screen, which stops it
        GamePrefs.setPressedStart(Phone.context(), true);
        // Only create() is run: with the flag set, the menu starts the loading screen during
        // onCreate and stops no service itself.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(LoadingActivity.class.getName(), Phone.nextStarted(running.get()));
        assertEquals(null, shadowOf(Phone.context()).getNextStoppedService());
        running.destroy();
        GamePrefs.setPressedStart(Phone.context(), false);

        // Without the overlay permission, Start opens the system settings for it and waits for the
        // result.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        activity.onClickStart(null);
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        // Result 0 is RESULT_CANCELED, and the menu then shows the permission dialog; once the
        // permission is granted, its positive button starts the cat.
        shadowOf(activity).receiveResult(permission, 0, null);
        AlertDialog refused = latestDialog(R.string.permission_title);
        ShadowSettings.setCanDrawOverlays(true);
        press(refused, DialogInterface.BUTTON_POSITIVE);
        startedCat(activity);

        // once the app has run, a rating is asked for, at most every five minutes, until rated
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        activity = open();
        activity.onClickStart(null);
        press(latestDialog(R.string.app_name), DialogInterface.BUTTON_NEGATIVE);
        startedCat(activity);
        activity = open();
        activity.onClickStart(null);
        startedCat(activity);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        activity = open();
        activity.onClickStart(null);
        // The positive answer opens this app's market page instead of starting the cat; six
        // minutes later no rating is asked for.
        press(latestDialog(R.string.app_name), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PLAY + activity.getPackageName(), Phone.nextStarted(activity));
        assertEquals(null, shadowOf(Phone.context()).getNextStartedService());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        activity = open();
        activity.onClickStart(null);
        startedCat(activity);
    }

    @Test
    public void aWrongCustomDelayIsRefusedAndTheThirdResetsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // Saved settings that the started intent must carry.
        GamePrefs.setDelay(Phone.context(), 2);
        GamePrefs.setTransparentIcon(Phone.context(), true);
        GamePrefs.setEdge(Phone.context(), 3);
        GamePrefs.setCatSize(Phone.context(), 40);
        GamePrefs.setSoundEnabled(Phone.context(), false);
        MainActivity activity = open();
        EditText delay = (EditText) activity.findViewById(R.id.ed_delay_custom);
        // The field shows the saved custom delay, 15 here.
        assertEquals("15", delay.getText().toString());
        // 600 is accepted below, so 601 is just over the limit; -1 is below the range and soon is
        // not a number. Each of them shows the dialog and starts nothing.
        for (String wrong : new String[] { "601", "-1", "soon" }) {
            delay.setText(wrong);
            activity.onClickStart(null);
            AlertDialog dialog = latestDialog(R.string.incorrect_customdelay);
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            assertEquals(null, shadowOf(Phone.context()).getNextStartedService());
        }
        // After the third refusal the field is back at 15, and the saved delay is unchanged.
        assertEquals("15", delay.getText().toString());
        assertEquals(15, GamePrefs.getCustomDelay(activity));

        // 600 is accepted, starts the cat and is saved as the custom delay.
        delay.setText("600");
        activity.onClickStart(null);
        Intent cat = startedCat(activity);
        // Delay index 2 is the custom choice, so the time extra carries the 600 seconds typed in.
        assertEquals(2, cat.getIntExtra("bundle.delay.index", -1));
        assertEquals(600, cat.getIntExtra("bundle.delay.time", -1));
        assertEquals(true, cat.getBooleanExtra("bundle.transparent.icon", false));
        assertEquals(3, cat.getIntExtra("bundle.cat_edge", -1));
        assertEquals(40, cat.getIntExtra("bundle.cat_size", -1));
        assertEquals(false, cat.getBooleanExtra("bundle.cat_sound", true));
        assertEquals(600, GamePrefs.getCustomDelay(activity));
    }
}

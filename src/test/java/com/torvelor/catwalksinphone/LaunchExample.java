/*
 * Each screen is built with Robolectric's setup(), and then the main looper is idled every 100 ms
 * of real time. This continues until the screen starts another activity or the loading screen's
 * maximum display time has passed. The class of the next screen is loaded from the started
 * intent's component, and the screen is built with that same intent, so extras pass down the
 * chain. Each screen's visible views are printed depth first before the screen is paused, stopped
 * and destroyed.
 */
package com.torvelor.catwalksinphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.catwalksinphone.gdpr.GDPRCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from its launcher as Android does and follows the screens that it opens,
 * printing each one, until a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // The launcher intent from the manifest picks the first screen, as a tap on the home
        // screen would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This resource bounds the wait for each screen; the loop counts it in milliseconds.
        long waitMs = RuntimeEnvironment.getApplication().getResources()
                .getInteger(R.integer.loadingScreen_MaxTimeToDiplayLoading);
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            Activity activity = controller.get();
            // Cleared so that, if a screen starts nothing within the wait, the outer loop ends.
            intent = null;
            // the screen's own timers run in real time and post to the main thread
            for (long waited = 0; intent == null && waited < waitMs; waited += 100) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    // The sleep happens only when nothing was started, so a screen that moves on
                    // at once is left after a single idle.
                    Thread.sleep(100);
                }
            }
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // Tearing the screen down keeps its callbacks from running while the next screen is
            // watched.
            controller.pause().stop().destroy();
        }
        System.out.println("== waiting for the user");
    }

    private static void print(View view) {
        // A hidden view and everything under it is skipped, so only what a user could see is
        // printed.
        if (!view.isShown()) {
            return;
        }
        // An empty TextView falls through the other branches and prints nothing, since it is
        // neither an ImageView nor a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
            // A picture is printed by the name of its view id and of the drawable's resource; when
            // the resource id is 0 or less, the word picture is printed instead.
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("   [" + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + (resId > 0 ? view.getResources().getResourceEntryName(resId) : "picture") + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

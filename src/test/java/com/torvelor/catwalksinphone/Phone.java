package com.torvelor.catwalksinphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the tests do to the phone: open screens, install apps and let time pass. */
public class Phone {

    /**
     * Every controller opened, so closeAll can take each through pause, stop and destroy. The list
     * is static and outlives a test, so closeAll also clears it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a screen as Android does, and runs what it posted to the main thread. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** Closes the screens that a test opened, which stops their timers. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent and the data string, such as a market link,
        // for an implicit one. Gives null when nothing was started. Each call takes one intent off
        // the queue, so a second call sees the next.
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    /** The resource name of the picture that an ImageView shows. */
    public static String pictureName(View view) {
        return view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    /** Asserts that the close button sits on the ad's square picture, at the spot given as fractions of its side. */
    public static void assertCloseButtonAt(Activity activity, float[] spot) {
        View ad = activity.findViewById(R.id.iv_backup_ad);
        RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) activity.findViewById(R.id.image_closebutton).getLayoutParams();
        int side = Math.min(ad.getWidth(), ad.getHeight());
        assertTrue(side > 0);
        // For example, an ad of 300x200 gives side 200 and offset (300-200)/2 = 50. With spot 0.9,
        // that is 50 + 180, less half of a 40-wide button: margin 210.
        assertEquals((ad.getWidth() - side) / 2 + (int) (side * spot[0]) - close.width / 2, close.leftMargin);
        assertEquals((ad.getHeight() - side) / 2 + (int) (side * spot[1]) - close.height / 2, close.topMargin);
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** Runs what is posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's timers, which run in real time, fire, then runs what they posted. */
    public static void waitMs(long ms) throws InterruptedException {
        // Sleeps for real, so a test that waits is as slow as its wait.
        Thread.sleep(ms);
        idle();
    }
}

/*
 * Robolectric tests of the foreground service that puts the walking cat over the screen as a
 * window overlay, and of the watch message that starts it. The ServiceController is kept in a
 * field, so a second start reuses the running service. destroy(), called from the test or the
 * @After step, stops the service and joins its worker thread. Each start idles all loopers,
 * because the service adds and removes the overlay on its own looper. Settings travel as intent
 * extras. The cat view exposes its delay, sound pool, current frame, matrix and mirroring as
 * fields for the checks.
 */
package com.torvelor.catwalksinphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatServiceTest {

    private ServiceController<CatService> controller;

    @After
    public void stopCat() throws InterruptedException {
        if (controller != null) {
            destroy();
        }
    }

    /** Destroys the service, and waits for its thread to remove the cat and end. */
    private void destroy() throws InterruptedException {
        controller.destroy();
        controller = null;
        // Only the thread named ServiceStartArguments is joined; the main looper and any other
        // loopers are left alone.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("ServiceStartArguments")) {
                looper.getThread().join();
            }
        }
    }

    /** CatService shows and removes the cat on its own thread. */
    private static void idleServiceThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // idle() runs every message already due on each looper, so the overlay posted by the
            // service thread is in place when start() returns.
            shadowOf(looper).idle();
        }
    }

    private static List<android.view.View> overlays() {
        // Shadow.extract gives Robolectric's shadow of the window manager, whose getViews lists
        // the views that have been added and not yet removed.
        ShadowWindowManagerImpl windows = Shadow.extract(Phone.context().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private CatService start(Intent intent) {
        // The first call builds and creates the service; later calls only swap the intent, so
        // onCreate runs once and the same instance gets each start command.
        controller = controller == null ? Robolectric.buildService(CatService.class, intent).create() : controller.withIntent(intent);
        // Flags 0 and start id 1 for every command; no check depends on the id.
        controller.startCommand(0, 1);
        idleServiceThread();
        return controller.get();
    }

    private static Intent settings(boolean transparentIcon) {
        // The same extras the menu sends: delay index 2 with 3 seconds, edge 2, size 50 and sound
        // on; only the icon flag differs between calls.
        return new Intent(Phone.context(), CatService.class)
                .putExtra("bundle.delay.index", 2).putExtra("bundle.delay.time", 3)
                .putExtra("bundle.transparent.icon", transparentIcon).putExtra("bundle.cat_edge", 2)
                .putExtra("bundle.cat_size", 50).putExtra("bundle.cat_sound", true);
    }

    @Test
    public void showsTheNotificationAndTheCatUntilStopped() throws InterruptedException {
        CatService service = start(settings(true));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The transparent-icon setting picks transparent_icon as the small icon; the second start
        // shows icon_notification when it is off.
        assertEquals(R.drawable.transparent_icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
        // A tap on the notification opens the loading screen with removeAnimal set, which makes
        // that screen stop the service.
        assertTrue(tap.getBooleanExtra("com.torvelor.loading.removeAnimal", false));
        assertEquals(1, overlays().size());
        FieldSurfaceView cat = (FieldSurfaceView) overlays().get(0).findViewById(R.id.view_Scan);
        // Delay index 2 and 3 seconds reach the cat view as startMode and startSeconds; sound on
        // gives it a SoundPool.
        assertEquals(2, cat.startMode);
        assertEquals(3, cat.startSeconds);
        assertTrue(cat.soundPool != null);

        // A second start while the service runs replaces the notification but adds no second
        // overlay; the count stays 1.
        start(settings(false));
        assertEquals(R.drawable.icon_notification, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals(1, overlays().size());

        // Destroyed here rather than in @After, so the test can check that the overlay is gone and
        // foreground mode has ended.
        destroy();
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private static String frameName(FieldSurfaceView cat) {
        // Robolectric records which resource a bitmap was decoded from; its entry name, such as
        // cat_0, tells which animation frame is drawn.
        return cat.getResources().getResourceEntryName(shadowOf(cat.frameBitmap).getCreatedFromResId());
    }

    private static float[] mapped(FieldSurfaceView cat, float x, float y) {
        float[] point = { x, y };
        // mapPoints transforms the point in place through the cat's matrix, giving where that
        // corner of the frame lands on the screen.
        cat.matrix.mapPoints(point);
        return point;
    }

    @Test
    public void theCatWalksAlongItsEdgeAfterTheDelay() {
        start(settings(true));
        FieldSurfaceView cat = (FieldSurfaceView) overlays().get(0).findViewById(R.id.view_Scan);
        // A 1080 x 1920 layout is the screen the cat walks across.
        cat.layout(0, 0, 1080, 1920);
        // a surface that is not ready: the drawing thread waits, and the test draws itself
        cat.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> { Thread.sleep(1); return null; });
        // The proxy holder answers each call with null after sleeping 1 ms, so a thread that keeps
        // asking for a canvas does not spin at full speed.
        cat.surfaceChanged(cat.holder, 0, 1080, 1920);
        cat.surfaceCreated(cat.holder);
        // With the drawing thread stopped, only the test's draw calls pick frames, and only when
        // the test moves the clock.
        cat.stopDrawingThread();
        // A 10 x 10 canvas is enough because the checks read the chosen frame and matrix, not
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        cat.draw(canvas);
        // Before the 3-second delay has passed, no frame is chosen yet.
        assertNull(cat.frameBitmap);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        cat.draw(canvas);
        // Once the delay has passed the walk starts at cat_0, and 1000 ms later it is at cat_20:
        // 1000 / 20 = 50 ms per frame.
        assertEquals("cat_0", frameName(cat));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        cat.draw(canvas);
        assertEquals("cat_20", frameName(cat));
        boolean meowed = false;
        // Any one of the four sounds counts, since the test does not fix which one plays.
        for (int sound : new int[] { R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4 }) {
            meowed |= shadowOf(cat.soundPool).wasResourcePlayed(sound);
        }
        assertTrue(meowed);
        // bottom edge, one and a half times the screen's width wide at size 50
        int frameWidth = cat.frameBitmap.getWidth(), frameHeight = cat.frameBitmap.getHeight();
        assertEquals(1920f, mapped(cat, 0, frameHeight)[1], 0.01f);
        // The bottom-left corner maps to y 1920, the screen's bottom, and the top-right corner
        // maps to x 1620 = 1.5 x 1080.
        assertEquals(1620f, mapped(cat, frameWidth, 0)[0], 0.01f);
        // The first pass draws the frames unflipped.
        assertTrue(!cat.mirrored);

        // 19200 ms later the cat is on its next pass: it starts again at cat_0 and is drawn
        // mirrored.
        ShadowSystemClock.advanceBy(Duration.ofMillis(19200));
        cat.draw(canvas);
        assertEquals("cat_0", frameName(cat));
        assertTrue(cat.mirrored);

        // On a 480 x 800 surface the low_cat frames are used; 50 ms on, one frame period, the walk
        // is at frame 1.
        cat.surfaceChanged(cat.holder, 0, 480, 800);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        cat.draw(canvas);
        assertEquals("low_cat_1", frameName(cat));
    }

    @Test
    public void theWatchButtonStartsTheCatWithTheSavedSettings() {
        // Edge 1, size 30 and delay 2 are saved, yet the watch start sends delay index 0 and sound
        // on.
        GamePrefs.setEdge(Phone.context(), 1);
        GamePrefs.setCatSize(Phone.context(), 30);
        GamePrefs.setDelay(Phone.context(), 2);
        WearMessageListenerService watch = Robolectric.buildService(WearMessageListenerService.class).create().get();
        // A message on any other path starts nothing; the null check below covers both this call
        // and the refused button press.
        watch.onMessageReceived(new MessageEvent("/other"));
        // Without the overlay permission the button only shows the wearable_run_info toast.
        ShadowSettings.setCanDrawOverlays(false);
        watch.onMessageReceived(new MessageEvent("/button_pressed"));
        assertEquals(null, shadowOf(Phone.context()).getNextStartedService());
        assertEquals(Phone.context().getString(R.string.wearable_run_info), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        watch.onMessageReceived(new MessageEvent("/button_pressed"));
        Intent cat = shadowOf(Phone.context()).getNextStartedService();
        assertEquals(CatService.class.getName(), cat.getComponent().getClassName());
        assertEquals(0, cat.getIntExtra("bundle.delay.index", -1));
        assertEquals(1, cat.getIntExtra("bundle.cat_edge", -1));
        assertEquals(30, cat.getIntExtra("bundle.cat_size", -1));
        assertEquals(true, cat.getBooleanExtra("bundle.cat_sound", false));
        // The pressed-start flag is set, which makes the next loading screen stop the cat.
        assertTrue(GamePrefs.isPressedStart(Phone.context()));
    }
}

/*
 * Runs a foreground service that shows an ongoing notification and puts an inflated overlay
 * layout, holding a FieldSurfaceView, over the screen through the WindowManager. onStartCommand
 * reads settings from the intent extras and sends message 1 (show) or 0 (stop) to a handler on a
 * private HandlerThread. Showing and stopping therefore run one at a time, in the order they were
 * sent, on that thread. The overlay is a static field, so it is shared across instances, and
 * showOverlay adds it only when stopCat has cleared it. onDestroy queues a stop and then quits the
 * looper.
 */
package com.torvelor.catwalksinphone;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class CatService extends Service {

    private Looper looper;
    private ServiceHandler handler;
    /**
     * Static, so a repeated start while the overlay is shown finds it non-null and adds no second
     * window.
     */
    private static RelativeLayout overlay;
    FieldSurfaceView surfaceView;
    Notification notification = null;
    /**
     * Passed to FieldSurfaceView.setStartOption as mode and seconds: mode 1 waits ten seconds,
     * mode 2 waits delayTime seconds.
     */
    private int delayIndex = 1;
    private int delayTime = 5;
    private boolean transparentIcon = false;
    private int catEdge = 0;
    /**
     * Percent added to the cat's scale; for example, 50 gives 1.5 times.
     */
    private int catSize = 0;
    private boolean catSound = false;
    /**
     * When the last intent sets this, onStartCommand sends a stop instead of a start.
     */
    private boolean stopService = false;


    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            CatLog.log("Service: handleMessage() msg=" + msg + " (" + (msg.what == 1 ? "start job" : "stop service"));
            // Any value other than 1, including the 0 sent for stopping, takes the stop path.
            if (msg.what == 1) {
                showNotification();
                showOverlay();
            } else {
                stopCat();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All handler messages run on this thread, in the order they were sent.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        CatLog.log("Service: onDestroy()");
        // The stop is queued ahead of the quit runnable so that stopCat runs first; messages still
        // pending when the looper quits are never handled.
        handler.sendEmptyMessage(0);
        // end the thread once the cat is stopped
        handler.post(new Runnable() {
            @Override
            public void run() {
                looper.quit();
            }
        });
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without extras, leaves the current field values unchanged.
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                readSettings(b);
            }
        }
        boolean ret = true;
        CatLog.log("Service: onStartCommand() stopService=" + stopService);
        if (stopService) {
            ret = handler.sendEmptyMessage(0);
            CatLog.log("Service: onStartCommand() send stop message result=" + ret);
            // Not sticky, so the system does not recreate the service after this stop request.
            return Service.START_NOT_STICKY;
        }
        ret = handler.sendEmptyMessage(1);
        CatLog.log("Service: onStartCommand() send start message result=" + ret);
        // Sticky, so the system may recreate the service after killing it; the null intent it then
        // delivers keeps the field defaults.
        return Service.START_STICKY;
    }

    private void readSettings(Bundle b) {
        delayIndex = b.getInt("bundle.delay.index", 1);
        delayTime = b.getInt("bundle.delay.time", 5);
        transparentIcon = b.getBoolean("bundle.transparent.icon", false);
        catEdge = b.getInt("bundle.cat_edge", 0);
        catSize = b.getInt("bundle.cat_size", 0);
        catSound = b.getBoolean("bundle.cat_sound", true);
        stopService = b.getBoolean("bundle.stop_service", false);
    }

    /**
     * Synchronized with showOverlay so that a show and a stop cannot interleave. It stops the
     * drawing thread before detaching the views, then removes the window; the overlay reference is
     * dropped even if removeView throws. With no overlay, it only leaves the foreground state.
     */
    public synchronized void stopCat() {
        if (overlay != null) {
            surfaceView = (FieldSurfaceView) overlay.findViewById(R.id.view_Scan);
            if (surfaceView != null) {
                surfaceView.stopDrawingThread();
            }
            overlay.removeAllViews();
            try {
                ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
            } catch (Exception e) {
                overlay = null;
            }
            overlay = null;
        }
        // Passing true also removes the notification posted in showNotification.
        stopForeground(true);
    }


    private void showNotification() {
        NotificationCompat.Builder builder;
        int icon;

        if (transparentIcon) {
            icon = R.drawable.transparent_icon;
        } else {
            icon = getNotificationIcon();
        }
        builder = new NotificationCompat.Builder(this).setSmallIcon(icon).setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.notification_msg));
        Intent i = new Intent(this, LoadingActivity.class);
        i.setAction("someactionbugfix");
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.torvelor.loading.removeAnimal", true);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        notification = builder.build();
        // Posted with id 128; stopForeground(true) in stopCat takes it down again.
        notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(128, notification);
    }


    private int getNotificationIcon() {
        int ret = 0;
        // Lollipop and later use a separate notification drawable; older versions reuse the
        // launcher icon.
        boolean aboveLollipop = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        if (aboveLollipop) {
            ret = R.drawable.icon_notification;
        } else {
            ret = R.mipmap.ic_launcher;
        }
        return ret;
    }


    private synchronized void showOverlay() {
        // Does nothing while an overlay exists, so repeated starts neither stack windows nor apply
        // new settings to the running view.
        if (overlay == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    android.graphics.PixelFormat.TRANSLUCENT
            );
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            overlay = (RelativeLayout) li.inflate(R.layout.activity_cat, null);
            surfaceView = (FieldSurfaceView) overlay.findViewById(R.id.view_Scan);
            // The settings reach the view before it is attached, so they are in place when its
            // surfaceCreated computes the start time.
            surfaceView.setStartOption(delayIndex, delayTime);
            surfaceView.setSound(catSound);
            surfaceView.setCatEdge(catEdge);
            surfaceView.setCatSize(catSize);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Attaching the layout creates the view's surface, which triggers
            // FieldSurfaceView.surfaceCreated and starts its drawing thread.
            wm.addView(overlay, params);
        }
    }

}

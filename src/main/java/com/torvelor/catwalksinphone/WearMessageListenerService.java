/*
 * Listens for wearable messages and starts CatService immediately when the path equals
 * "/button_pressed", ignoring case; messages on other paths go to the superclass. On Android M and
 * later, if the overlay permission is missing, only a toast is shown.
 */
package com.torvelor.catwalksinphone;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if (messageEvent.getPath().equalsIgnoreCase("/button_pressed")) {
			// android M or higher, need explicit permission to draw over apps
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkOverlayPermission();
			} else {
				startCat();
			}
		} else {
			super.onMessageReceived(messageEvent);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkOverlayPermission() {
		if (!Settings.canDrawOverlays(this)) {
			Toast.makeText(this, R.string.wearable_run_info, Toast.LENGTH_LONG).show();
		} else {
			startCat();
		}
    }
	
	private void startCat() {
        Intent intent = new Intent(this, CatService.class);
        // Delay index 0 and time 0 start the cat at once, ignoring the saved delay; the remaining
        // extras come from GamePrefs.
        intent.putExtra("bundle.delay.index", 0);
        intent.putExtra("bundle.delay.time", 0);
        intent.putExtra("bundle.transparent.icon",  GamePrefs.isTransparentIcon(this));
		intent.putExtra("bundle.cat_edge", GamePrefs.getEdge(this));
		intent.putExtra("bundle.cat_size", GamePrefs.getCatSize(this));
		intent.putExtra("bundle.cat_sound", GamePrefs.isSoundEnabled(this));
        this.startService(intent);
        // Sets the same pressed-start flag as MainActivity, so the next launch of the menu
        // forwards to LoadingActivity.
        GamePrefs.setPressedStart(this, true);
	}

}

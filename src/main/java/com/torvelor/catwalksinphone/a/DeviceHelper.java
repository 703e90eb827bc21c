/*
 * Opens other apps, their store pages and social pages, and reads screen, device and drawable
 * facts. Store links depend on this app's recorded installer: if it is the Samsung store package,
 * app and publisher pages use the samsungapps scheme (with the Samsung package name for apps);
 * otherwise they use the market scheme. open() then falls back to the Play web address when no
 * activity takes the first URI. A package counts as installed when the PackageManager returns its
 * info. The only state is the shared instance; most methods are static.
 */
package com.torvelor.catwalksinphone.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.torvelor.catwalksinphone.R;

public class DeviceHelper {

	/**
	 * The installer package compared in isFromSamsungStore; the strings that follow are URI
	 * prefixes to which a package name or publisher is appended.
	 */
	private static final String SAMSUNG_STORE = "com.sec.android.app.samsungapps";
	private static final String SAMSUNG_APP_PAGE = "samsungapps://ProductDetail/";
	private static final String SAMSUNG_SELLER_PAGE = "samsungapps://SellerDetail/";
	private static final String PLAY_APP_PAGE = "market://details?id=";
	private static final String PLAY_APP_WEB = "https://play.google.com/store/apps/details?id=";
	private static final String PLAY_PUBLISHER_PAGE = "market://search?q=pub:";
	private static final String PLAY_PUBLISHER_WEB = "https://play.google.com/store/apps/developer?id=";

	/**
	 * Created lazily by getInstance and never reset; the context argument is not stored, so one
	 * instance serves every caller.
	 */
	private static DeviceHelper instance;

	/**
	 * synchronized so two threads that call first at the same moment still get one instance.
	 */
	public static synchronized DeviceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceHelper();
		}
		return instance;
	}

	// the alternative package names are the same apps in Samsung's store
	private static boolean isFromSamsungStore(Context context) {
		// getInstallerPackageName gives null for an app with no recorded installer; calling equals
		// on the constant turns that into false instead of throwing.
		return SAMSUNG_STORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		return isPackageInstalled(packageName, context.getPackageManager());
	}

	private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			// Flags 0 asks for basic info only; the result is thrown away, because only whether
			// the call throws matters.
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void openApp(Activity activity, String packageName, String altPackageName) {
		// getLaunchIntentForPackage gives null when the package is missing or has no launcher
		// activity, and then the store page opens instead.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			activity.startActivity(launch);
		} else {
			openStorePage(activity, packageName, altPackageName);
		}
	}

	public void openStorePage(Activity activity, String packageName, String samsungPackageName) {
		if (isFromSamsungStore(activity)) {
			open(activity, SAMSUNG_APP_PAGE + samsungPackageName, PLAY_APP_WEB + packageName);
		} else {
			open(activity, PLAY_APP_PAGE + packageName, PLAY_APP_WEB + packageName);
		}
	}

	public void openStore(Activity activity, String publisher) {
		open(activity, (isFromSamsungStore(activity) ? SAMSUNG_SELLER_PAGE : PLAY_PUBLISHER_PAGE) + publisher, PLAY_PUBLISHER_WEB + publisher);
	}

	// opens the page in the app that handles it, else its web address
	private static void open(Activity activity, String appUri, String webUrl) {
		try {
			// ActivityNotFoundException means no installed app handles the scheme, for example
			// when no store app is present.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
		}
	}

	public static int getSmallestScreenWidthDp(Context context) {
		// Smallest width in dp of the current configuration; it does not change when the device
		// turns.
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}

	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels from the current display metrics, so width and height swap with orientation;
		// index 0 is the width and index 1 the height.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static Intent getFacebookIntent(PackageManager packageManager, String url, String pageId) {
		if (isPackageInstalled("com.facebook.katana", packageManager)) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static void openTwitter(Activity activity) {
		// The account name comes from the twitter_account string resource and goes into either the
		// app's scheme or the web address.
		String account = activity.getString(R.string.twitter_account);
		if (isPackageInstalled("com.twitter.android", activity)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + account)));
		} else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + account)));
		}
	}

	// full-screen ads are web pages: the device needs a WebView
	public static boolean isInterstitialSupported(Context context) {
		// FEATURE_WEBVIEW is a system feature flag, so the answer is fixed for a given device.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}

	// the part of the picture whose pixels are not transparent
	public Rect getOpaqueContentBounds(Context context, int drawableId) {
		// decodeResource scales to the screen density, so the bounds are in the decoded bitmap's
		// pixels.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// Left and top start at the far edges and right and bottom start at 0, so the first opaque
		// pixel sets all four; right and bottom are exclusive.
		int left = width, top = height, right = 0, bottom = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The top 8 bits of the ARGB int are alpha; the unsigned shift keeps them 0..255,
				// and any nonzero alpha counts, even a faint one.
				if ((bitmap.getPixel(x, y) >>> 24) != 0) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					// Example: a single opaque pixel at (3,5) gives Rect(3,5,4,6); right stays 0
					// only if no pixel matched.
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
				}
			}
		}
		// nothing opaque: the whole picture
		return right == 0 ? new Rect(0, 0, width, height) : new Rect(left, top, right, bottom);
	}
}

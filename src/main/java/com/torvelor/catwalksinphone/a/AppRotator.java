/*
 * Picks which not-yet-installed apps from a fixed list to promote and wires them into the host
 * screen. The icons array fixes the order, and per-index switch tables give each entry's package
 * names and text. setViewIds must run first, storing the target view ids and the DeviceHelper used
 * for clicks. showRotatingApps then advances a saved start index every two minutes and fills the
 * views, while getAppInfos builds a full list of uninstalled apps plus a closing entry. Both
 * refresh each icon's installed flag first.
 */
package com.torvelor.catwalksinphone.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torvelor.catwalksinphone.GamePrefs;
import com.torvelor.catwalksinphone.R;

import java.util.ArrayList;

public class AppRotator {

	/**
	 * Icons placed into views by the latest showRotatingApps call; the list is replaced on every
	 * call.
	 */
	static ArrayList<AppIcon> shownIcons;
	/**
	 * Static state set by setViewIds; showRotatingApps reads both without a null check, so
	 * setViewIds must run before it.
	 */
	static int[] viewIds;
	static DeviceHelper launcher;
	
	/**
	 * Maps a table index to its primary package name; an index with no case yields the text
	 * "null", not a null reference.
	 */
	private static final String getPackageName(int index) {
		String packageName = "null";
		switch(index) {
			case 0 : packageName = "com.just4fun.mouseonscreen";break;
			case 1 : packageName = "com.just4fun.snakeonscreen";break;
			case 2 : packageName = "com.just4fun.xrayscanner";break;
			case 3 : packageName = "com.just4fun.antsonscreen";break;
			case 4 : packageName = "com.just4fun.spiderinphone";break;
			case 5 : packageName = "com.usefullapps.megazoomcamera";break;
			case 6 : packageName = "com.just4fun.firephonescreen";break;
			case 7 : packageName = "com.jut4fun.geckoinphone";break;
			case 8 : packageName = "com.just4fun.virtualcola";break;
			case 9 : packageName = "com.just4fun.simplevoicechanger";break;
			case 10: packageName = "com.just4fun.buginphone";break;
			case 11: packageName = "com.just4fun.lizardinphone";break;
			case 12: packageName = "com.just4fun.butterflyinphone";break;
			case 13: packageName = "com.just4fun.earthworminphone";break;
			case 14: packageName = "com.just4fun.frogwalkingonscreen";break;
			case 15: packageName = "com.just4fun.ladybuginphone";break;
			case 16: packageName = "com.just4fun.snailinphone";break;
			case 17: packageName = "com.just4fun.flyinphone";break;
			case 200 : packageName = "com.torvelor.bunnyinphone";break;
		}
		return packageName;
	}
	
	/**
	 * The alternate package name is passed along with the primary one when an entry is opened; for
	 * some indices it equals the primary.
	 */
	private static final String getAltPackageName(int index) {
		String packageName = "null";
		switch(index) {
			case 0 : packageName = "com.sam.mouseonscreen";break;
			case 1 : packageName = "com.just4fun.snakeonscreen";break;
			case 2 : packageName = "com.sam.xrayscanner";break;
			case 3 : packageName = "com.just4fun.earthworminphone";break;
			case 4 : packageName = "com.sam.spiderinphone";break;
			case 5 : packageName = "com.sam.megazoomcamera";break;
			case 6 : packageName = "com.sam.firephonescreen";break;
			case 7 : packageName = "com.jut4fun.geckoinphone";break;
			case 8 : packageName = "com.sam.virtualcola";break;
			case 9 : packageName = "com.sam.simplevoicechanger";break;
			case 10: packageName = "com.sam.buginphone";break;
			case 11: packageName = "com.sam.lizardinphone";break;
			case 12: packageName = "com.just4fun.butterflyinphone";break;
			case 13: packageName = "com.just4fun.earthworminphone";break;
			case 14: packageName = "com.just4fun.frogwalkingonscreen";break;
			case 15: packageName = "com.just4fun.ladybuginphone";break;
			case 16: packageName = "com.just4fun.snailinphone";break;
			case 17: packageName = "com.sam.flyinphone";break;
			case 200 : packageName = "com.torvelor.bunnyinphone";break;
		}
		return packageName;
	}
	
	
	private static final String getTitle(int index) {
		String title = "null";
		switch(index) {
		case 0 : title = "Mouse on Screen Scary Joke";break;
		case 1 : title = "Snake On Screen Hissing Joke";break;
		case 2 : title = "XRay Body Scanner Simulator";break;
		case 200 : title = "Bunny in Phone cute joke";break;
		case 3 : title = "Ants on screen funny joke";break;
		case 4 : title = "Spider in phone funny joke";break;
		case 5 : title = "Mega Zoom Camera";break;
		case 6 : title = "Fire Phone Screen effect";break;
		case 7 : title = "Gecko in Phone scary joke";break;
		case 8 : title = "Virtual Cola drinking";break;
		case 9 : title = "Easy Voice Changer";break;
		case 10: title = "Bug in Phone funny joke";break;
		case 11: title = "Lizard in phone funny joke";break;
		case 12: title = "Butterfly in Phone lovely joke";break;
		case 13: title = "Earthworm in phone slimy joke";break;
		case 14: title = "Frog walking on screen joke";break;
		case 15: title = "Ladybug in Phone Funny joke";break;
		case 16: title = "Snail in Phone best joke";break;
		case 17: title = "Fly in phone funny joke";break;
		}
		return title;
	}
	
	private static final String getDescription(int index) {
		String desc = "null";
		switch(index) {
		case 0 : desc = "Realistic effect of mouse on the screen. Scare all of your friends!";break;
		case 1 : desc = "A snake is crawling on the screen of your phone.";break;
		case 2 : desc = "Turn your phone into an X-ray machine simulator.";break;
		case 200 : desc = "A bunny is hopping on the screen of your phone. Realistic animation.";break;
		case 3 : desc = "Very realistic Ants walks on the screen of your phone.";break;
		case 4 : desc = "Frightful spider walking on the screen of your phone!";break;
		case 5 : desc = "Take a photo even with x50 zoom. Download to check you zoom level.";break;
		case 6 : desc = "Fire simulator on the screen of your phone.";break;
		case 7 : desc = "Gecko is walking on the screen of your phone.";break;
		case 8 : desc = "Drink a virtual Cola using your mobile phone or a tablet";break;
		case 9 : desc = "Change your voice into voice of child, alien, robot or cyborg.";break;
		case 10: desc = "Throw animated bugs on the screen of your mate's phone.";break;
		case 11: desc = "Crawling lizard on the screen of your phone.";break;
		case 12: desc = "A butterfly is flying on the screen of your phone.";break;
		case 13: desc = "Slithery earthworm on the screen of your phone or tablet";break;
		case 14: desc = "A green frog walks on the screen of your phone";break;
		case 15: desc = "Ladybug walking on the screen of your phone - cool effect!";break;
		case 16: desc = "A snail is crawling on the screen of your phone.";break;
		case 17: desc = "Flies walking on the screen of your phone or tablet.";break;
		}
		return desc;
	}
	
	public static void setViewIds(Context ctx, int[] ids) {
		viewIds = ids;
		launcher = DeviceHelper.getInstance(ctx);
		
	}
	
	/**
	 * Returns one AppInfo per uninstalled icon, in icons order, plus a final "more apps" entry
	 * built from string resources with null package names. The last slot is always filled, so when
	 * every app is installed the result has length 1.
	 */
	public static AppInfo[] getAppInfos(Context context)
	{
		//need to refresh installed apps first
		int amount = refreshInstalled(context);
		// amount + 1 slots: one per uninstalled icon and one for the closing entry at index
		// amount.
		AppInfo[] appInfos = new AppInfo[amount + 1];
		
		int appInfoIndex = 0;
		for(int i=0;i<icons.length;i++) {
			
			AppIcon icon = icons[i];
			if(!icon.installed) {
				// List rows use drawables named apps_list_ plus the index, separate from the apps_
				// icons in AppIcon; getIdentifier yields 0 when no such drawable exists.
				AppInfo info = new AppInfo(context.getResources().getIdentifier("apps_list_"+icon.index, "drawable", context.getPackageName()), 
						getTitle(icon.index), getDescription(icon.index), getPackageName(icon.index), getAltPackageName(icon.index));
				appInfos[appInfoIndex] = info;
				appInfoIndex++;
				
				if(appInfoIndex > appInfos.length - 1) break;
			}
		
		}
		
		appInfos[amount] = new AppInfo(R.drawable.j4f_logo, context.getResources().getString(R.string.moreApps_j4fapps_title), 
				context.getResources().getString(R.string.moreApps_j4fapps_desc), null, null);
		
		
		return appInfos;
	}
	
	/**
	 * Updates each icon's installed flag by checking only its primary package name, and returns
	 * how many are not installed, which sizes the array in getAppInfos.
	 */
	private static int refreshInstalled(Context context) {
		int amount = 0;
		for(int i=0;i<icons.length;i++) {
			icons[i].installed = DeviceHelper.isPackageInstalled(getPackageName(icons[i].index), context);
			//calculating the amount of applications that should be shown.
			if(!icons[i].installed) ++amount;
		}
		
		return amount;
	}
	
	/**
	 * The order here sets both the list order and the rotation order; each number is a table index
	 * used by the switch methods and drawable names, not a position.
	 */
	public static final AppIcon[] icons = new AppIcon[]
			   { 
				 new AppIcon(2), new AppIcon(3), new AppIcon(200), new AppIcon(4),
				 new AppIcon(6), new AppIcon(1), new AppIcon(5), new AppIcon(7),
				 new AppIcon(8), new AppIcon(9), new AppIcon(10), new AppIcon(11),
				 new AppIcon(12), new AppIcon(13), new AppIcon(14), new AppIcon(15),
				 new AppIcon(16), new AppIcon(17)  
	};
	
	
	
	public static void showRotatingApps(final Activity activity)
	{
		// A missing time comes back as Long.MIN_VALUE; the period then starts now, so the first
		// call never rotates.
		long lastTime = GamePrefs.getOtherGamesRotationTime(activity);
		if(lastTime == Long.MIN_VALUE) {
			lastTime = System.currentTimeMillis();
			GamePrefs.markOtherGamesRotationTime(activity);
		}
		int lastIndex = GamePrefs.getOtherGamesRotationIndex(activity);
		long currTime = System.currentTimeMillis();
		// 120000 ms is two minutes; once more than that has passed, the start index moves by
		// viewIds.length - 1 and the period restarts.
		if(currTime - lastTime > 120000) {
			
			//change time and index
			int newIndex = lastIndex + viewIds.length - 1;
			// Past the end, the index resets to 0 rather than wrapping. With 4 views and 18 icons
			// the start goes 0, 3, 6, 9, 12, 15, and then 18 becomes 0.
			if(newIndex > icons.length - 1) {
				newIndex = 0;
			}
			lastIndex = newIndex;
			GamePrefs.setOtherGamesRotationIndex(activity, newIndex);
			GamePrefs.markOtherGamesRotationTime(activity);
		
		}
		
		//need to refresh installed apps first
		refreshInstalled(activity);
		
		shownIcons = new ArrayList<AppIcon>();

		// All slots are hidden first, so any slot left unfilled because too few apps are
		// uninstalled stays invisible.
		for(int i=0;i<viewIds.length;i++) {
			ImageView imgView = (ImageView) activity.findViewById(viewIds[i]);
			imgView.setVisibility(View.INVISIBLE);
		}
		
		int index = 0;
		int currIndex = lastIndex;
		// Walks at most icons.length entries from the start index, wrapping to 0, and fills slots
		// in order with uninstalled icons until every slot is used.
		for(int i=0;i< icons.length && index < viewIds.length; i++) {
				
				if(currIndex > icons.length - 1)
				{
					currIndex = 0;
				}
				
				final AppIcon icon = icons[currIndex];
				if(!icon.installed) {
							
					ImageView imgView = (ImageView) activity.findViewById(viewIds[index]);
					// A missing view is skipped, but index still advances below, so that slot
					// stays empty rather than taking the next icon.
					if(imgView != null) {
						
						shownIcons.add(icon);
						imgView.setImageResource(icon.getIconId(activity));
						imgView.setVisibility(View.VISIBLE);
						imgView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// icon is final, so each listener keeps its own entry; launcher
								// comes from setViewIds.
								launcher.openApp(activity, getPackageName(icon.index), getAltPackageName(icon.index));
								
							}
						});
						icon.viewId = viewIds[index];
					}
					
					index++;
				}
				currIndex++;
			}
		}
		
}

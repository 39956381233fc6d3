/*
 * Reacts to screen and restart broadcasts. Screen-off marks the screen as off, opens FlyBitch
 * unless it is already showing, and then informs the listener. Boot and the restart action each
 * start LockScreenService, but only while check_box is set. Screen-on does nothing.
 */
package com.talrono.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrono.lockscreencore.FlyBitch;

public class ScreenStateReceiver extends BroadcastReceiver {

	/**
	 * Static and shared by every instance; set false on screen-off.
	 */
	public static boolean screenOn = true;
	private ScreenOffListener listener = null;

	/**
	 * The system creates manifest-declared receivers with this constructor, so those instances
	 * have no listener.
	 */
	public ScreenStateReceiver() {
	}

	public ScreenStateReceiver(ScreenOffListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;
			// FlyBitch.isShowing keeps a second copy from opening when the screen turns off again.
			if(!FlyBitch.isShowing){
				launchFlyBitch(context);
			}
			
			if (listener != null) {
				listener.onScreenOff();
			}
			

		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("check_box", false)){
				Intent service = new Intent(context, LockScreenService.class);
				context.startService(service);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		
		} else if (intent.getAction().equals(
				"com.aes.lovelockscreen.lock.screen.action.RESTART_SERVICE")) {

			if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("check_box", false)){
				Intent service = new Intent(context, LockScreenService.class);
				context.startService(service);
			}
		}

	}
	
	private final static void launchFlyBitch(Context ctx) {
		final Intent intent = new Intent(ctx, FlyBitch.class);
		// NEW_TASK with CLEAR_TASK starts a fresh task for the activity, hidden from recents and
		// opened with no animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	public interface ScreenOffListener {
		public void onScreenOff();
	}
}

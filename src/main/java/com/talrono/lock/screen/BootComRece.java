/*
 * Reads two flags from the SettingPreference preferences when a broadcast arrives. With check_box
 * set it opens the FlyBitch activity and starts LockScreenService. With Pin_on_status set it posts
 * an ongoing notification that opens MainActivity. The two checks are independent, so either, both
 * or neither may run.
 */
package com.talrono.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talrono.app.photolock.free.R;
import com.talrono.lockscreencore.FlyBitch;
import com.talrono.lockscreencore.MainActivity;

public class BootComRece extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("check_box", false)){
			// A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start an activity from here.
			context.startActivity(new Intent(context, FlyBitch.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			context.startService(new Intent(context, LockScreenService.class));
		}
		if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("Pin_on_status", false)) {
			Intent backIntent = new Intent(context.getApplicationContext(),
					MainActivity.class);
			// FLAG_UPDATE_CURRENT reuses the pending intent with request code 62 and refreshes its
			// contents rather than adding a second one.
			PendingIntent contentIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 62, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context.getApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(context.getString(R.string.app_name));
			mBuilder.setContentText(context.getString(R.string.notification_message));
			// Ongoing and not auto-cancelled, so tapping or swiping does not remove it.
			mBuilder.setAutoCancel(false).setOngoing(true);
			mBuilder.setContentIntent(contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 2711 means a repeat broadcast replaces the notification instead of
			// adding another.
			mNotificationManager.notify(2711, mBuilder.build());

		}

	}

}

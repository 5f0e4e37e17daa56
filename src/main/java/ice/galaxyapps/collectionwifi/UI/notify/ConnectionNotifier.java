/*
 * Polls internet reachability in the background and posts a notification each time it changes.
 * startMonitor starts one thread that checks every 5 seconds, while Settings enables internet
 * scanning, and compares the result with the static wasConnected. showNotification builds the
 * message for the new state.
 */
package ice.galaxyapps.collectionwifi.UI.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import ice.galaxyapps.collectionwifi.Activity_Main;
import ice.galaxyapps.collectionwifi.R;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;
import ice.galaxyapps.collectionwifi.settings.Settings;

public final class ConnectionNotifier {

    public boolean running = false;
    public Thread thread;
    /**
     * Starts true, so the first notification appears only once the internet is found unreachable.
     */
    public static boolean wasConnected = true;

	public static void showNotification(final boolean connected) {
		final Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String title = "No Internet Connection";
		String text = "Internet connection is down...";
		if (connected) {
			title = "Internet is back!";
			text = "Your device is now connected back to the internet!";
		}
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(Activity_Main.instance).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text).setAutoCancel(true);
		if (Settings.isSoundEnabled()) {
			builder.setSound(defaultUri);
		}
		// Tapping opens Activity_Main over its declared parent stack; notify uses the fixed id 1,
		// so each new notification replaces the last one.
		final Intent intent = new Intent(Activity_Main.instance, Activity_Main.class);
		final TaskStackBuilder create = TaskStackBuilder.create(Activity_Main.instance);
		create.addParentStack(Activity_Main.class);
		create.addNextIntent(intent);
		builder.setContentIntent(create.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager)Activity_Main.instance.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
	}

	public final void startMonitor() {
		// Only the first call starts a thread. Setting running to false ends its loop, but thread
		// stays set, so this method does not start the monitor again.
		if (this.thread == null) {
			this.running = true;
			this.thread = new Thread(new Runnable() {
				@Override
				public final void run() {
					while (running) {
						if (Settings.isScanForInternet()) {
							final boolean internetReachable = NetworkUtils.isInternetReachable();
							if (internetReachable != ConnectionNotifier.wasConnected) {
								ConnectionNotifier.wasConnected = internetReachable;
								showNotification(ConnectionNotifier.wasConnected);
							}
						}
						try {
							Thread.sleep(5000L);
						}
						catch (final Exception ex) {}
					}
				}
			});
			this.thread.start();
		}
	}
}

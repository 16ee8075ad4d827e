/*
 * Keeps a status notification whose button turns bass boost on and off. Each start command reads
 * MySettings and handles ACTION_START, ACTION_STOP or ACTION_INIT by setting the on flag and the
 * text and reposting the notification. It then starts BassBoosterService so the audio effects
 * follow the saved state, and stops itself. START and STOP also save bbEnabled and call the
 * registered NotificationUpdate so a visible activity can refresh. The static serviceOn and
 * notifyText carry the state into sendNotification, which points the button at the opposite
 * action.
 */
package hf.proworks.bass.booster;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotificationService extends Service {
	public static final String ACTION_INIT = "action_init";
	public static final String ACTION_START = "action_start";
	public static final String ACTION_STOP = "action_stop";
	
	private MySettings mySettings = null;
	private static boolean serviceOn;
	private static String notifyText;
	/**
	 * Set by the activity while it is resumed and cleared on pause; null means there is no screen
	 * to refresh.
	 */
	public static NotificationUpdate notificationUpdate = null;
	
	@Override
	public void onCreate() {
		mySettings = new MySettings(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (action != null) {
				// Reading first means START and STOP change only bbEnabled and keep the stored
				// level for the text.
				mySettings.readSettings();
				
				if (action.equalsIgnoreCase(ACTION_START)) {
					serviceOn = true;
					mySettings.bbEnabled = true;
					mySettings.saveBbSettings();
					// The text shows bbLevel as a percentage, so 850 gives "Bass: 85%".
					notifyText = "Bass: " + mySettings.bbLevel / 10 + "%";
					sendNotification();				
					
					if (notificationUpdate != null) {
						notificationUpdate.onNotificationUpdate();
					}
				}
				else if (action.equalsIgnoreCase(ACTION_STOP)) {
					serviceOn = false;
					mySettings.bbEnabled = false;
					mySettings.saveBbSettings();
					notifyText = "";
					sendNotification();
					
					if (notificationUpdate != null) {
						notificationUpdate.onNotificationUpdate();
					}
				}
				else if (action.equalsIgnoreCase(ACTION_INIT)) {
					serviceOn = true;					
					// INIT only mirrors the stored state; it saves nothing and does not call back
					// into the activity.
					serviceOn = mySettings.bbEnabled;
					
					if (mySettings.bbEnabled) {
						notifyText = "Bass: " + mySettings.bbLevel / 10 + "%";
					}
					else {
						notifyText = "";
					}
					
					sendNotification();		
				}
			}
			
			// Runs for any non-null intent, so BassBoosterService rereads the settings and enables
			// or disables the effects after each command.
			startService(new Intent(this, BassBoosterService.class));
		}
		// The service stops after every command. The posted notification stays, and its button
		// restarts the service when tapped.
		stopSelf();		
		return START_STICKY;
	}

	@SuppressLint("InlinedApi")
	private void sendNotification() {
		Intent intent = new Intent(this, NotificationService.class);
		// The button sends the opposite action: STOP while on, START while off.
		intent.setAction(serviceOn ? ACTION_STOP : ACTION_START);
		
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		PendingIntent piMain = null;
		NotificationCompat.Action notificationAction = null;		
		
		if (serviceOn) {
			notificationAction = new NotificationCompat.Action(R.drawable.button_enabled, "ON", pendingIntent);
		}
		else {
			notificationAction = new NotificationCompat.Action(R.drawable.button_disabled, "OFF", pendingIntent);
		}			
		
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().addAction(notificationAction);
		
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.background);
		
		NotificationCompat.Builder b = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(largeIcon)
				.setContentTitle("Bass Booster")
				.setContentText(notifyText)
				.extend(wearableExtender.setBackground(background))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText))
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS);	
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N, the action label names what the tap will do, "OFF" while on; older
			// versions get an empty label and show only the icon.
			b.addAction(new NotificationCompat.Action.Builder(serviceOn ? R.drawable.on : R.drawable.off, serviceOn ? "OFF" : "ON", pendingIntent).build());
		}
		else {
			b.addAction(new NotificationCompat.Action.Builder(serviceOn ? R.drawable.on : R.drawable.off, "", pendingIntent).build());
		}


		Intent intentMain = new Intent(this, StartActivity.class);
		// Tapping the notification body opens StartActivity in a new task, clearing any existing
		// one.
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		piMain = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
		b.setContentIntent(piMain);

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means each call replaces the single notification instead of adding another.
		notificationManager.notify(710927, b.build());
	}	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		
	}
	
	/**
	 * Activities use this to deliver an action; each call leads to one onStartCommand run.
	 */
	public static void start(Context context, String action) {
		Intent intent = new Intent(context, NotificationService.class);
		intent.setAction(action);
		context.startService(intent);
	}
	
	public interface NotificationUpdate {
		public void onNotificationUpdate();
	}
}

package hf.proworks.bass.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the Android host's part in tests: runs the services that the app started, in turn
 */
final class Host {
	static final int NOTIFICATION_ID = 710927;

	private Host() {
	}

	/** Runs every started service in turn and returns the last BassBoosterService run, if any */
	static BassBoosterService runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		BassBoosterService booster = null;
		Intent intent;

		while ((intent = app.getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(BassBoosterService.class.getName())) {
				booster = Robolectric.buildService(BassBoosterService.class, intent).create().startCommand(0, 1).get();
			}
			else {
				Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
			}
		}

		return booster;
	}

	static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(NOTIFICATION_ID);
	}

	static String notificationText() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}

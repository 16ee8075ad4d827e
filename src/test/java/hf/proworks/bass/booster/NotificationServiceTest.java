/*
 * Checks the two entry points of the notification. Its first action button flips the boost, and
 * the stored setting, the service, the notification text and an open main screen all follow the
 * change. Its content intent opens the main screen by way of StartActivity.
 */
package hf.proworks.bass.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/**
	 * Sending the first action's PendingIntent queues a service start; runServices runs it and any
	 * start it leads to, and returns the last booster run.
	 */
	private static BassBoosterService tapAction() throws Exception {
		PendingIntent action = Host.notification().actions[0].actionIntent;
		action.send();
		return Host.runServices();
	}

	@Test
	public void notificationActionFlipsTheBoostAndRedrawsTheScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Posts the notification first, so it has actions to tap.
		Host.runServices();
		TextView level = (TextView) main.findViewById(R.id.levelTextView);

		// The first tap turns the default "on" boost off, and the open screen redraws OFF.
		BassBoosterService service = tapAction();
		assertFalse(new MySettings(RuntimeEnvironment.getApplication()).bbEnabled);
		assertEquals("", Host.notificationText());
		assertEquals("OFF", level.getText().toString());
		assertFalse(((BassBoost) ReflectionHelpers.getField(service, "bassBooster")).getEnabled());

		service = tapAction();
		assertTrue(new MySettings(RuntimeEnvironment.getApplication()).bbEnabled);
		assertEquals("Bass: 100%", Host.notificationText());
		// With the boost on again, the action now offers ACTION_STOP.
		assertEquals(NotificationService.ACTION_STOP, shadowOf(Host.notification().actions[0].actionIntent).getSavedIntent().getAction());
		assertEquals("100%", level.getText().toString());
		assertTrue(((BassBoost) ReflectionHelpers.getField(service, "bassBooster")).getEnabled());
	}

	@Test
	public void notificationContentOpensTheMainScreen() {
		// Started without any activity, so the notification is posted by the service chain alone.
		NotificationService.start(RuntimeEnvironment.getApplication(), NotificationService.ACTION_INIT);
		Host.runServices();
		// getSavedIntent gives the intent wrapped inside the PendingIntent.
		Intent open = shadowOf(Host.notification().contentIntent).getSavedIntent();

		// Building StartActivity from that intent shows that tapping the notification forwards to
		// MainActivity.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, open).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Follows a cold start from the launcher to the main screen and the services it starts, with no
 * stored settings. It checks the defaults: a full-screen window, a level of 100%, a notification
 * reading "Bass: 100%" and a boost enabled at strength 1000.
 */
package hf.proworks.bass.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsLevelPostsNotificationAndAppliesBoost() {
		// setup() runs create, start and resume; StartActivity starts MainActivity and finishes at
		// once.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// Building from the captured intent runs MainActivity as the launcher would start it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("BASS BOOST:", ((TextView) main.findViewById(R.id.bbTextView)).getText().toString());
		assertEquals("100%", ((TextView) main.findViewById(R.id.levelTextView)).getText().toString());

		// Services started while the activity was set up stay queued in the shadow application
		// until runServices runs them here.
		BassBoosterService service = Host.runServices();
		assertEquals("Bass Booster", Host.notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Bass: 100%", Host.notificationText());
		BassBoost boost = ReflectionHelpers.getField(service, "bassBooster");
		assertTrue(boost.getEnabled());
		// Full strength 1000 is what the screen and the notification show as 100%.
		assertEquals(1000, boost.getRoundedStrength());
	}
}

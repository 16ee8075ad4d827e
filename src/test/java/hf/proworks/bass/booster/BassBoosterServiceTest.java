/*
 * Checks how BassBoosterService applies the stored settings to its BassBoost and Equalizer, and
 * when it schedules its next check. Each test first writes settings through MySettings. It then
 * starts the service through NotificationService and Host.runServices, or directly with a
 * ServiceController, and reads the private effect fields by reflection. The alarm delay on the
 * shadow AlarmManager tells success (10 s) from failure (1 s).
 */
package hf.proworks.bass.booster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BassBoosterServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MySettings settings = new MySettings(context);

	/**
	 * Soonest alarm on the shadow AlarmManager; null when none is set, so callers rely on the
	 * service having scheduled one.
	 */
	private ShadowAlarmManager.ScheduledAlarm nextCheck() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/**
	 * Rounds to whole seconds so the time the test itself takes drops out: 9,987 ms left gives
	 * 9.987, rounded to 10.
	 */
	private long secondsToNextCheck() {
		return Math.round((nextCheck().triggerAtTime - System.currentTimeMillis()) / 1000.0);
	}

	@Test
	public void boostIsAppliedAtTheStoredLevelAndRecheckedByItsAlarm() throws Exception {
		settings.bbLevel = 700;
		settings.saveBbSettings();
		// Goes through NotificationService; runServices returning a booster shows this start leads
		// on to BassBoosterService.
		NotificationService.start(context, NotificationService.ACTION_INIT);
		BassBoosterService service = Host.runServices();

		BassBoost boost = ReflectionHelpers.getField(service, "bassBooster");
		assertTrue(boost.getEnabled());
		assertEquals(700, boost.getRoundedStrength());
		assertEquals(10, secondsToNextCheck());

		// Firing the alarm's PendingIntent has to queue a new service start for runServices to
		// pick up.
		nextCheck().operation.send();
		assertTrue(Host.runServices() != null);
	}

	@Test
	public void equalizerUsesStoredLevelsOrAPreset() {
		settings.eqEnabled = true;
		settings.eqLevels = new int[] { 100, 200, 300, 400, 500 };
		settings.saveEqSettings();
		// Flags 0 and start id 1; later commands reuse this same service, so the equalizer read
		// below stays the live one.
		ServiceController<BassBoosterService> controller = Robolectric.buildService(BassBoosterService.class).create().startCommand(0, 1);
		Equalizer equalizer = ReflectionHelpers.getField(controller.get(), "equalizer");
		assertTrue(equalizer.getEnabled());
		// Band 2 is the third band, so it carries the third stored level, 300.
		assertEquals(300, equalizer.getBandLevel((short) 2));

		settings.eqPreset = 3;
		settings.eqLevels = new int[] { 9, 9, 9, 9, 9 };
		settings.saveEqSettings();
		controller.startCommand(0, 2);
		assertEquals(2, equalizer.getCurrentPreset());
		// The stored preset wins over stored levels, and the static eqCurrentLevels still holds
		// the first command's levels, not the nines.
		assertArrayEquals(new int[] { 100, 200, 300, 400, 500 }, MySettings.eqCurrentLevels);
	}

	@Test
	public void effectsAreDisabledWhenTurnedOff() {
		settings.eqEnabled = true;
		settings.saveEqSettings();
		ServiceController<BassBoosterService> controller = Robolectric.buildService(BassBoosterService.class).create().startCommand(0, 1);
		BassBoost boost = ReflectionHelpers.getField(controller.get(), "bassBooster");
		Equalizer equalizer = ReflectionHelpers.getField(controller.get(), "equalizer");
		// Only the equalizer was switched on; the boost being enabled rests on the default
		// bbEnabled.
		assertTrue(boost.getEnabled() && equalizer.getEnabled());

		settings.bbEnabled = false;
		settings.eqEnabled = false;
		settings.saveSettings();
		controller.startCommand(0, 2);
		assertFalse(boost.getEnabled());
		assertFalse(equalizer.getEnabled());
	}

	@Test
	public void failureRetriesAfterOneSecond() {
		// A new equalizer here cannot report its band levels, so the preset branch fails.
		settings.eqEnabled = true;
		settings.eqPreset = 1;
		settings.saveEqSettings();
		Robolectric.buildService(BassBoosterService.class).create().startCommand(0, 1);
		// The failed apply reschedules after 1 second instead of the usual 10.
		assertEquals(1, secondsToNextCheck());
	}
}

/*
 * Applies the stored equalizer and bass-boost settings to the global audio output and keeps
 * reapplying them on a timer. Each start command runs checkBoost, which rereads MySettings and
 * then either configures and enables each effect or disables it. When an effect is on, it
 * schedules an alarm that restarts this service ten seconds later, and a failure schedules a retry
 * after one second. Effects are created lazily on session 0 and released in onDestroy, and
 * checkBoost sets the shared MySettings.levelsReady flag after every pass.
 */
package hf.proworks.bass.booster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.util.Calendar;

public class BassBoosterService extends Service {
	private Equalizer equalizer = null;
	private BassBoost bassBooster = null;
	private Calendar calendar = null;
	private AlarmManager alarmManager = null;
	private MySettings mySettings = null;

	@Override
	public void onCreate() {
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		equalizer = getEqualizer();
		mySettings = new MySettings(this);
		calendar = Calendar.getInstance();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		checkBoost();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkBoost();
		// START_STICKY asks the system to recreate the service if it is killed, so the effects
		// come back without the activity running.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (equalizer != null) {
			equalizer.release();
		}

		if (bassBooster != null) {
			bassBooster.release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Applies or disables the equalizer and bass booster according to the stored settings */
	private void checkBoost() {
		mySettings.readSettings();
		
		try {
			if (mySettings.eqEnabled) {
				setEqualizer();
				// Both branches may call setNextUpdate, but they reuse the same PendingIntent, so
				// the later alarm replaces the earlier one instead of adding a second.
				setNextUpdate(10);
			}
			else {
				if (equalizer == null) {
					equalizer = getEqualizer();
				}

				if (equalizer != null) {
					equalizer.setEnabled(false);
				}
			}


			if (mySettings.bbEnabled) {
				boostBass();
				setNextUpdate(10);
			}
			else {
				if (bassBooster == null) {
					bassBooster = getBassBooster();
				}

				if (bassBooster != null) {
					bassBooster.setEnabled(false);
				}
			}
		}
		catch (Exception e) {
			// Any exception from the effect calls leads to a faster retry. When both effects are
			// off and nothing throws, no alarm is set and the refresh loop ends.
			setNextUpdate(1);
		}
		
		MySettings.levelsReady = true;
	}

	/**
	 * Sets update delay
	 * 
	 * @param delay in seconds
	 */
	private void setNextUpdate(int delay) {
		Intent intent = new Intent(getApplicationContext(), BassBoosterService.class);
		// Request code 0 and an identical intent give the same PendingIntent every time, which
		// lets each call replace the pending alarm.
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, delay);
		
		// RTC_WAKEUP fires at wall-clock time even while the device sleeps, and it restarts this
		// service through onStartCommand.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

	/**
	 * Setting up default equalizer
	 * 
	 * Equalizer
	 */
	public Equalizer getEqualizer() {
		// Returns null when the effect cannot be created, so every caller checks for null before
		// using it.
		Equalizer eq = null;

		try {
			eq = new Equalizer(11, 0); // priority 11 on the global output mix (session 0)
		}
		catch (Exception e) {
		}

		return eq;
	}

	public void setEqualizer() {
		if (equalizer == null) {
			equalizer = getEqualizer();
		}

		if (equalizer != null) {
			if (mySettings.eqPreset > 0) {
				equalizer.usePreset((short)(mySettings.eqPreset - 1));

				// Update current levels to exactly what we have in our "equalizer"
				for (short band = 0; band < mySettings.EQ_BANDS; band++) {
					// Band levels are stored as offsets above the bottom of the device's range.
					// For a range starting at -1500 and a preset band at 300, the stored value is
					// 1800.
					MySettings.eqCurrentLevels[band] = equalizer.getBandLevel(band) - equalizer.getBandLevelRange()[0];
				}
			} else {
				// Set eq values
				for (short band = 0; band < mySettings.EQ_BANDS; band++) {
					// This is the reverse conversion: a saved offset of 1500 on that range becomes
					// a band level of 0.
					equalizer.setBandLevel(band, (short) (mySettings.eqLevels[band] + equalizer.getBandLevelRange()[0]));
					MySettings.eqCurrentLevels[band] = mySettings.eqLevels[band];
				}
			}

			equalizer.setEnabled(true);
		}
	}

	/**
	 * Setup Bass Booster
	 */
	public BassBoost getBassBooster() {
		BassBoost bb = null;

		try {
			bb = new BassBoost(5, 0);
		}
		catch (Exception e) {
		}

		return bb;
	}

	public void boostBass() {
		if (bassBooster == null) {
			bassBooster = getBassBooster();
		}

		if (bassBooster != null) {
			// bbLevel runs from 0 to 1000, which is the strength scale BassBoost takes.
			bassBooster.setStrength((short) mySettings.bbLevel);
			bassBooster.setEnabled(true);
		}
	}
}

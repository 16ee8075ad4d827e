/*
 * Holds the app's settings as public fields and keeps them in step with the "BassBooster"
 * preferences file. readSettings reloads every field. Each save method writes one group of fields
 * through a single editor, kept for the object's life, and commits it. The static eqCurrentLevels
 * and levelsReady are shared by all instances, and each constructor call overwrites
 * eqCurrentLevels with the saved custom levels.
 */
package hf.proworks.bass.booster;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and equalizer levels stored in shared preferences
 */
public class MySettings {
	private final String APP_NAME = "BassBooster";

	private SharedPreferences mySettings;
	private SharedPreferences.Editor editor;

	public boolean showPopupDialog = true;
	
	/* Bass Booster */
	public boolean bbEnabled = true;
	/**
	 * Ranges from 0 to 1000, matching the knob and the bass-boost strength; 1000 is used when
	 * nothing has been saved.
	 */
	public int bbLevel = 1000;

	public final int EQ_BANDS = 5;
	
	/* Equalizer */
	public boolean eqEnabled = false;	
	public int eqPreset = -1; // > 0: named preset (index + 1); otherwise custom levels
	public static int[] eqCurrentLevels = null;
	public int[] eqLevels = null;	
	
	public static boolean levelsReady = false;

	@SuppressWarnings("deprecation")
	public MySettings(Context c) {
		mySettings = c.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
		editor = mySettings.edit();
		readSettings();		
		
		// Allocated after readSettings, so eqLevels already holds the saved values to copy.
		eqCurrentLevels = new int[EQ_BANDS];
		 
		for (int i = 0; i < EQ_BANDS; i++) {
			eqCurrentLevels[i] = eqLevels[i];
		}
		
		MySettings.levelsReady = true;
	}

	public void readSettings() {
		// Each field's current value serves as the default, so keys that were never saved keep the
		// initial values above.
		showPopupDialog = mySettings.getBoolean("showPopupDialog", showPopupDialog);
		bbEnabled = mySettings.getBoolean("bbEnabled", bbEnabled);
		bbLevel = mySettings.getInt("bbLevel", bbLevel);
		eqEnabled = mySettings.getBoolean("eqEnabled", eqEnabled);
		eqPreset = mySettings.getInt("eqPreset", eqPreset);
		eqLevels = new int[EQ_BANDS];
		
		for (int i = 0; i < EQ_BANDS; i++) {
			// Unlike the other fields, a missing band level reads as -1 instead of keeping its
			// earlier value.
			eqLevels[i] = mySettings.getInt("eqLevel" + i, -1);
		}
	}

	public void saveEqSettings() {
		editor.putBoolean("eqEnabled", eqEnabled);
		editor.putInt("eqPreset", eqPreset);

		for (int i = 0; i < EQ_BANDS; i++) {
			editor.putInt("eqLevel" + i, eqLevels[i]);
		}

		// commit writes synchronously, so a component that reads the preferences right after a
		// save sees the new values.
		editor.commit();
	}

	public void saveBbSettings() {
		editor.putBoolean("bbEnabled", bbEnabled);
		editor.putInt("bbLevel", bbLevel);
		editor.commit();
	}
	
	public void savePopupDialogSettings() {
		editor.putBoolean("showPopupDialog", showPopupDialog);
		editor.commit();
	}

	public void saveSettings() {
		saveEqSettings();
		saveBbSettings();
		savePopupDialogSettings();
	}
}

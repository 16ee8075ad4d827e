/*
 * Stand-in for the maker's ad service (hundred.five.tools.ads), which is not rebuilt here.
 * It shows no ads; it only hands the back press to the app's own rate prompt.
 */
package hundred.five.tools.ads;

import android.app.Activity;

import hf.proworks.bass.booster.AppRater;

public class HfAds {

	public HfAds(Activity activity, OnSplashClose onSplashClose) {
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void showAppOfTheDay() {
	}

	public void loadAppNext() {
	}

	/** Returns true when the activity may close: whatever the app's rate prompt answers */
	public boolean onBackPressed(AppRater appRater) {
		return appRater.doRate();
	}

	public interface OnSplashClose {
		public void onSplashClose();
	}
}

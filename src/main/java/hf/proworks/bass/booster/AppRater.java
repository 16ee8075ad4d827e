/*
 * Shows a one-time rating dialog once the launch-count and elapsed-time thresholds kept in the
 * "apprater" preferences are met. doRate counts each call as a launch. When both waits are over,
 * it shows the dialog, restarts the time window and blocks further prompts from the same instance.
 * The dialog's rate button opens the store page and sets "dontshowagain", so every later doRate
 * call skips the whole check.
 */
package hf.proworks.bass.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
	/**
	 * Keep at 24 or below. doRate multiplies in int: 24 days is 2,073,600,000 ms, but 25 days
	 * exceeds Integer.MAX_VALUE.
	 */
	private static final int DAYS_UNTIL_PROMPT = 0;
	/**
	 * With both thresholds at 0, the launch check never returns early and the first-launch time,
	 * which defaults to 0, has already passed, so the first doRate call shows the dialog.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 0;

	private Context context = null;
	private SharedPreferences prefs = null;
	/**
	 * Cleared after the dialog is shown, so one instance prompts at most once.
	 */
	private Boolean showDialog = true;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Returns false when it has just shown the dialog or is still waiting for launches, and true
	 * otherwise, including when prompting is switched off.
	 */
	public Boolean doRate() {
		if (showDialog && prefs.getBoolean("dontshowagain", false) == false) {

			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			editor.commit();

			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

			// Wait for enough launches
			if (launch_count < LAUNCHES_UNTIL_PROMPT) {
				return false;
			}

			// Wait at least n days before opening
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(editor);
				// reset date of first launch
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
				editor.commit();
				showDialog = false;
				return false;
			}
		} else {
			return true;
		}

		return true;
	}

	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		/* Rate button */
		Button rateButton = (Button) dialog.findViewById(R.id.i_love_it);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				// Uses a fresh editor rather than the one passed in; committing "dontshowagain"
				// makes every later doRate skip the prompt.
				SharedPreferences.Editor rateEditor = prefs.edit();
				rateEditor.putBoolean("dontshowagain", true);
				rateEditor.commit();
				dialog.dismiss();
			}
		});

		/* Maybe later button */
		Button maybeLaterButton = (Button) dialog.findViewById(R.id.maybe_later);
		maybeLaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		/* Another cool app button */
		Button button = (Button) dialog.findViewById(R.id.another_cool_app_btn);
		button.setVisibility(View.GONE);

		dialog.show();
	}
}

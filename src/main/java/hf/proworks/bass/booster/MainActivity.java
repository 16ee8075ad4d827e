/*
 * Drives the main screen, where a knob and an on/off button edit the bass-boost level and state in
 * MySettings. Each change is saved, shown on screen and sent to NotificationService with
 * ACTION_INIT, which then starts BassBoosterService to apply it. Song metadata from
 * SongInfoReceiver switches the screen between a large level readout and a track/artist view.
 * While the activity is resumed, it registers a static callback on NotificationService so that
 * toggles made from the notification reread settings and refresh the controls. On first show it
 * either offers a headphones hint or, after a delay, asks HfAds to load its next ad.
 */
package hf.proworks.bass.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hundred.five.tools.ads.HfAds;

/**
 * Main activity class
 */
public class MainActivity extends Activity {

	private Vibrator vib = null;
	private MySettings mySettings = null;
	private ImageView onOffBtn = null;
	private PotentiometerView potentiometer = null;
	private TypefacedTextView bbLevelText = null;
	private TypefacedTextView bbTextView = null;
	private TypefacedTextView songInfoTextView = null;
	private String artist = null;
	private String track = null;

	private AppRater appRater = null;
	private HfAds hfAds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so these calls stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		hfAds = new HfAds(this, new HfAds.OnSplashClose() {			
			@Override
			public void onSplashClose() {
				
			}
		});		
		
		setContentView(R.layout.activity_main);		
		
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mySettings = new MySettings(this);
		appRater = new AppRater(this);

		bbLevelText = (TypefacedTextView) findViewById(R.id.levelTextView);
		bbTextView = (TypefacedTextView) findViewById(R.id.bbTextView);
		songInfoTextView = (TypefacedTextView) findViewById(R.id.songInfoTextView);
		potentiometer = (PotentiometerView) findViewById(R.id.potentiometerView);
		onOffBtn = (ImageView) findViewById(R.id.onOffImageView);		
		
		// Places the knob at the saved level before the listener is attached, so this initial
		// position is not written back to settings.
		potentiometer.setProgress(mySettings.bbLevel);
		potentiometer.setPotentiometerListener(new PotentiometerView.PotentiometerListener() {
			public void onPotentiometerChanged(int progress) {
				// The highest value reachable from the knob is 999 (an angle of 135 gives 270 ×
				// 3.7), so values from 996 up are snapped to a full 1000.
				if (progress > 1000 - 5) progress = 1000;

				mySettings.bbLevel = progress;
				mySettings.saveBbSettings();
				updateScreen();
				NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
			}
		});
		
		hfAds.onCreate();
		
		checkExternalDevice();
		
		SongInfoReceiver.init(this, new SongInfoReceiver.OnMetaChanged() {			
			@Override
			public void onMetaChanged(String artist, String track) {
				MainActivity.this.artist = artist;
				MainActivity.this.track = track;
				updateScreen();
			}
		});
		
		// Runs after the views and the receiver are set up; passing true also posts a notification
		// for the current state.
		updateBass(true);		
	}	

	private void updateScreen() {
		// Without song info, the level gets its own large text view. Otherwise the level moves
		// into the header, and the song view shows the track with the artist on the next line.
		if (artist == null && track == null) {
			bbTextView.setText("BASS BOOST:");
			bbLevelText.setVisibility(View.VISIBLE);
			songInfoTextView.setVisibility(View.GONE);
			
			if (mySettings.bbEnabled) {
				// bbLevel runs from 0 to 1000, so 750 shows as "75%". Integer division drops the
				// fraction, so 999 shows as "99%".
				bbLevelText.setText(mySettings.bbLevel / 10 + "%");
			}
			else {
				bbLevelText.setText("OFF");
			}
		}
		else {
			
			
			songInfoTextView.setVisibility(View.VISIBLE);
			bbLevelText.setVisibility(View.GONE);
			
			bbTextView.setText("BASS BOOST: " + (mySettings.bbEnabled ? mySettings.bbLevel / 10 + "%" : "OFF"));
			String text = "";
			
			if (track != null) {
				text = track;
			}
			
			if (artist != null) {
				// When only the artist is known, the text starts with the newline and the first
				// line stays empty.
				text += "\n" + artist;
			}
						
			songInfoTextView.setText(text);
		}
	}
	
	/**
	 * When updateNotification is true, this also sends ACTION_INIT to refresh the notification.
	 * Pass false when the change came from the notification service, which has already updated
	 * it.
	 */
	private void updateBass(boolean updateNotification) {
		onOffBtn.setImageResource(mySettings.bbEnabled ? R.drawable.button_enabled : R.drawable.button_disabled);
		potentiometer.setEnabled(mySettings.bbEnabled);
		potentiometer.setProgress(mySettings.bbLevel);
		updateScreen();
		
		if (updateNotification) {
			NotificationService.start(this, NotificationService.ACTION_INIT);
		}		
	}
	
	public void onOnOffClicked(View v) {
		vib.vibrate(50);
		// The state is toggled and saved before updateBass so that the notification service,
		// started from there, reads the new state.
		mySettings.bbEnabled = !mySettings.bbEnabled;
		hfAds.showAppOfTheDay();
		mySettings.saveBbSettings();
		updateBass(true);
	}
	
	@Override
	public void onBackPressed() {
		// Only when HfAds returns true is the song receiver stopped and the activity closed;
		// otherwise the back press is absorbed.
		if (hfAds.onBackPressed(appRater)) {
			SongInfoReceiver.stop();
			super.onBackPressed();
		}
	}
	
	public void onResume() {		
		// NotificationService calls this after an ON/OFF tap in the notification.
		// updateBass(false) avoids sending ACTION_INIT back, because the notification has just
		// been rebuilt.
		NotificationService.notificationUpdate = new NotificationService.NotificationUpdate() {			
			@Override
			public void onNotificationUpdate() {
				mySettings.readSettings();
				updateBass(false);
			}
		};		
		
		super.onResume();
		hfAds.onResume();
	}
	
	public void onPause() {
		// Clearing the static callback stops the service from updating the views of an activity
		// that is no longer in front.
		NotificationService.notificationUpdate = null;
		super.onPause();
		hfAds.onPause();
	}	
	
	private Dialog popupDialog;
	private void initPopupDialog() {		
		popupDialog = new Dialog(this, R.style.CustomAlertDialog);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);			
        TextView textView = (TextView) popupDialog.findViewById(R.id.textView1);		        
        textView.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));        
		// Whichever button closes the hint, the dismissal is what triggers the next ad load.
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hfAds.loadAppNext();
			}
		});
		
		((Button) popupDialog.findViewById(R.id.gotItButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		
		((Button) popupDialog.findViewById(R.id.stopItButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving false makes checkExternalDevice skip the hint on later starts.
				mySettings.showPopupDialog = false;
				mySettings.savePopupDialogSettings();
				popupDialog.dismiss();
			}
		});
	}	
	
	/* Shows the headphones hint unless a wired headset is on or the hint was turned off */
	protected void checkExternalDevice() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean external = audioManager.isWiredHeadsetOn();

		// loadAppNext runs once on either path: here after a one-second delay, or otherwise when
		// the hint is dismissed.
		if (external || mySettings.showPopupDialog == false) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hfAds.loadAppNext();
				}
			}, 1000);						
			return;
		}

		initPopupDialog();
		popupDialog.show();
	}
	
	public void onPlayButtonClick(View v) {
		try {
			Intent i = new Intent("android.intent.action.MUSIC_PLAYER");
			// startActivity throws when no activity handles the action, and the catch turns that
			// into a toast.
			startActivity(i);
		}
		catch (Exception e) {
			Toast.makeText(this, "No music player found", Toast.LENGTH_LONG).show();
		}
	}
}

/*
 * Drives MainActivity through its controls and checks three results of each action: the settings
 * stored through MySettings, the text and drawables on screen, and the boost, notification and
 * dialogs that follow. Some tests seed settings with store() before launch(). Host.runServices is
 * called once to post the notification, and again after a change to run the service start that the
 * change queued.
 */
package hf.proworks.bass.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds and fully sets up a fresh MainActivity, so it reads whatever settings are stored at
	 * that moment.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Must run before launch() for the activity to start from these values.
	 */
	private void store(boolean enabled, int level) {
		MySettings settings = new MySettings(context);
		settings.bbEnabled = enabled;
		settings.bbLevel = level;
		settings.saveBbSettings();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** One move event at the given angle around the knob's centre (0 right, 90 below) */
	private static void move(View knob, double degrees) {
		// Radius is a third of the width, so the point stays inside the view: on a 300-pixel knob,
		// 90 degrees gives (150, 250).
		float r = knob.getWidth() / 3f;
		float x = knob.getWidth() / 2f + (float) (r * Math.cos(Math.toRadians(degrees)));
		float y = knob.getHeight() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
		// Only move events are sent, with no down event first; obtain takes down time, event time,
		// action, x, y and meta state.
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	@Test
	public void knobDragSavesShowsAndAppliesTheLevel() {
		MainActivity main = launch();
		Host.runServices();
		View knob = main.findViewById(R.id.potentiometerView);
		// Turning from below to the right takes the default 1000 down to 988.
		move(knob, 90);
		move(knob, 0);

		assertEquals(988, new MySettings(context).bbLevel);
		// 988 is 98.8%, shown as 98%, so the percentage is cut, not rounded.
		assertEquals("98%", text(main, R.id.levelTextView));
		// The level change queued a service start, which this second run picks up.
		BassBoosterService service = Host.runServices();
		assertEquals("Bass: 98%", Host.notificationText());
		assertEquals(988, ((BassBoost) ReflectionHelpers.getField(service, "bassBooster")).getRoundedStrength());
	}

	@Test
	public void knobSnapsToFullStrengthAndStopsAtItsLimit() {
		store(true, 990);
		MainActivity main = launch();
		// From 990 a single move lands exactly on 1000, the top of the range.
		move(main.findViewById(R.id.potentiometerView), 90);
		assertEquals(1000, new MySettings(context).bbLevel);
		assertEquals("100%", text(main, R.id.levelTextView));

		store(true, 0);
		main = launch();
		move(main.findViewById(R.id.potentiometerView), 0);
		// From 0, turning toward the right leaves the level at 0 rather than going below.
		assertEquals(0, new MySettings(context).bbLevel);
	}

	@Test
	public void knobOfADisabledBoostDoesNotTurn() {
		store(false, 500);
		MainActivity main = launch();
		move(main.findViewById(R.id.potentiometerView), 0);
		assertEquals(500, new MySettings(context).bbLevel);
		// A disabled boost keeps its stored 500 while the screen shows OFF.
		assertEquals("OFF", text(main, R.id.levelTextView));
	}

	@Test
	public void onOffTapVibratesAndFlipsTheBoost() {
		MainActivity main = launch();
		Host.runServices();
		ImageView onOff = (ImageView) main.findViewById(R.id.onOffImageView);
		onOff.performClick();

		// The tap vibrates for 50 ms.
		assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(new MySettings(context).bbEnabled);
		// getCreatedFromResId names the drawable resource the view shows, here the off button and
		// the unlit knob.
		assertEquals(R.drawable.button_disabled, shadowOf(onOff.getDrawable()).getCreatedFromResId());
		ImageView knob = (ImageView) main.findViewById(R.id.potentiometerView);
		assertEquals(R.drawable.jag, shadowOf(knob.getDrawable()).getCreatedFromResId());
		assertEquals("OFF", text(main, R.id.levelTextView));
		BassBoosterService service = Host.runServices();
		assertEquals("", Host.notificationText());
		// With the boost off, the notification action offers ACTION_START.
		assertEquals(NotificationService.ACTION_START, shadowOf(Host.notification().actions[0].actionIntent).getSavedIntent().getAction());
		assertFalse(((BassBoost) ReflectionHelpers.getField(service, "bassBooster")).getEnabled());

		onOff.performClick();
		assertEquals(R.drawable.button_enabled, shadowOf(onOff.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.jag_on, shadowOf(knob.getDrawable()).getCreatedFromResId());
		// Turning back on shows the stored level again, 1000 as 100%.
		assertEquals("100%", text(main, R.id.levelTextView));
	}

	@Test
	public void songInfoShowsTrackOverArtist() {
		MainActivity main = launch();
		context.sendBroadcast(new Intent(SongInfoReceiver.ACTION_META_CHANGED).putExtra("artist", "Artist A").putExtra("track", "Track A"));
		context.sendBroadcast(new Intent(SongInfoReceiver.ACTION_META_CHANGED).putExtra("artist", "Artist B").putExtra("track", "Track B"));
		// Broadcasts reach receivers on the main looper, so idling it delivers both in order and
		// the second one wins.
		shadowOf(Looper.getMainLooper()).idle();

		// Track goes on the first line, artist on the second.
		assertEquals("Track B\nArtist B", text(main, R.id.songInfoTextView));
		assertEquals(View.GONE, main.findViewById(R.id.levelTextView).getVisibility());
		// While song info is shown, the level moves into the bass label and its own view is
		// hidden.
		assertEquals("BASS BOOST: 100%", text(main, R.id.bbTextView));
	}

	@Test
	public void headphonesHintRendersItsHtmlAndCanBeTurnedOff() {
		launch();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		CharSequence shown = ((TextView) hint.findViewById(R.id.textView1)).getText();
		// A Spanned text with no raw tag shows the hint's HTML was parsed, not shown as source.
		assertTrue(shown instanceof Spanned && !shown.toString().contains("<font"));
		hint.findViewById(R.id.gotItButton).performClick();
		assertFalse(hint.isShowing());

		// "Got it" closes the hint only for this launch, so it shows again.
		launch();
		hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		hint.findViewById(R.id.stopItButton).performClick();
		assertFalse(hint.isShowing());
		launch();
		// The ShadowDialog list grows across the test: two hints were shown and the third launch
		// added none after "stop it".
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void headphonesHintIsSkippedWithAWiredHeadset() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		controller.setup();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void playButtonOpensAMusicPlayerOrSaysThereIsNone() {
		MainActivity main = launch();
		ViewGroup root = (ViewGroup) main.findViewById(R.id.onOffImageView).getParent();
		// The play button has no id used here; it is taken as the last child of the on/off image's
		// parent.
		Button play = (Button) root.getChildAt(root.getChildCount() - 1);
		play.performClick();
		assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(main).getNextStartedActivity().getAction());

		// With activity checking on, an intent no activity resolves fails, and the screen answers
		// with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		play.performClick();
		assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksToRateOnceThenFinishes() {
		MainActivity main = launch();
		// The first back press shows the rate dialog instead of finishing.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		rate.findViewById(R.id.maybe_later).performClick();
		assertFalse(rate.isShowing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
		// After finishing, no receiver is left for the metadata broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(SongInfoReceiver.ACTION_META_CHANGED)).isEmpty());
	}

	@Test
	public void rateOpensTheStoreAndNeverAsksAgain() {
		MainActivity main = launch();
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
		// The store link carries the app's package name.
		assertEquals("market://details?id=hf.proworks.bass.booster", shadowOf(main).getNextStartedActivity().getDataString());

		// The choice is stored, so a fresh activity finishes on the first back press without
		// asking.
		main = launch();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}

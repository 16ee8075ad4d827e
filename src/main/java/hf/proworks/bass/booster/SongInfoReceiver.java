package hf.proworks.bass.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for a music player's metadata broadcast and hands its artist and track on
 */
public class SongInfoReceiver extends BroadcastReceiver {
	public static final String ACTION_META_CHANGED = "com.android.music.metachanged";

	private static SongInfoReceiver receiver = null;
	private static Context context = null;
	private OnMetaChanged onMetaChanged = null;

	/** Registers a receiver with the given context that hands the song on to the listener */
	public static void init(Context c, OnMetaChanged listener) {
		receiver = new SongInfoReceiver();
		receiver.onMetaChanged = listener;
		context = c;
		c.registerReceiver(receiver, new IntentFilter(ACTION_META_CHANGED));
	}

	public static void stop() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
			context = null;
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		onMetaChanged.onMetaChanged(intent.getStringExtra("artist"), intent.getStringExtra("track"));
	}

	public interface OnMetaChanged {
		public void onMetaChanged(String artist, String track);
	}
}

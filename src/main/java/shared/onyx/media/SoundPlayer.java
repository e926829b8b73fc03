package shared.onyx.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/** Plays one sound file at a time through Android's MediaPlayer. */
public class SoundPlayer {
	private final Context context;
	private MediaPlayer player;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	/** Stops what plays now and starts the file; false when it cannot be played. */
	public synchronized boolean play(String path) {
		stop();
		if (context == null)
			return false;
		MediaPlayer p = MediaPlayer.create(context, Uri.parse(path.startsWith("/") ? "file://" + path : path));
		if (p == null)
			return false;
		p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				synchronized (SoundPlayer.this) {
					if (player == mp)
						player = null;
				}
			}
		});
		player = p;
		p.start();
		return true;
	}

	public synchronized boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public synchronized void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

package fendelor.timing;

/**
 * Told every second while the recording clock runs, with the recorded time in seconds.
 */
public interface RecordingTimeListener {
	void onTimeChanged(int seconds);
}

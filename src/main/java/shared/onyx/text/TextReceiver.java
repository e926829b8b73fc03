package shared.onyx.text;

/** A platform service that takes text handed to the app (MIDlet.dispatchToServices). */
public interface TextReceiver {
	void receiveText(String text);
}

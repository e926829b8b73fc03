package fendelor.transport;

import java.io.IOException;
import java.util.Vector;

import fendelor.messages.Message;

/**
 * Stand-in for the phone's message transport (SMS, and the gateway for addresses with a domain).
 * No device or network is reached: sent messages go to an outbox, and deliver() stands for the
 * device receiving a message, which it hands to the registered receiver.
 */
public class SmsSender {

	public interface Receiver {
		void onReceived(String address, Message message);
	}

	/** A message that was sent. */
	public static class Sent {
		public final String address;
		public final Message message;

		Sent(String address, Message message) {
			this.address = address;
			this.message = message;
		}
	}

	private static SmsSender instance;
	private final Vector<Sent> outbox = new Vector<Sent>();
	private Receiver receiver;

	public static synchronized SmsSender getInstance() {
		if (instance == null)
			instance = new SmsSender();
		return instance;
	}

	public void send(Message message, String address) throws IOException {
		if (address == null || address.trim().length() == 0)
			throw new IOException("no address");
		outbox.addElement(new Sent(address.trim(), message));
	}

	public Vector<Sent> getOutbox() {
		return outbox;
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	/** A message arrives from address; false when nobody receives. */
	public boolean deliver(String address, Message message) {
		Receiver r = receiver;
		if (r == null)
			return false;
		r.onReceived(address, message);
		return true;
	}
}

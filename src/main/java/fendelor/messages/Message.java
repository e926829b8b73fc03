package fendelor.messages;

/**
 * A typed binary message as it goes through the phone's message transport (SMS): a type code and
 * the data.
 */
public class Message {
	/** NMS position message; the data is the UTF-8 text of NmsMessage.serialize. */
	public static final short NMS = 1;

	private final short type;
	private final byte[] data;

	public Message(short type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public static Message wrap(short type, byte[] data) {
		return new Message(type, data);
	}

	public short getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}

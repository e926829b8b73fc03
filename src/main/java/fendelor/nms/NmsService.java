package fendelor.nms;

import java.io.IOException;

import shared.onyx.geo.AltitudeSample;

import fendelor.apps.common.AppContext;
import fendelor.messages.Message;
import fendelor.transport.SmsSender;

/**
 * Sends NMS messages: the message text goes to each of its comma-separated addresses through the
 * phone's message transport.
 */
public class NmsService {
	/** submit results: no address, no position. */
	public static final int NO_ADDRESS = -1, NO_POSITION = -2;

	private static NmsService instance;

	public static synchronized NmsService getInstance() {
		if (instance == null)
			instance = new NmsService();
		return instance;
	}

	/**
	 * A message without a valid position is sent as a copy with the last known one (a template
	 * stays as it is). Returns the number of messages sent, or a negative code.
	 */
	public int submit(NmsMessage nms) throws IOException {
		String[] addresses = nms.getAddress().split(",");
		if (nms.location == null || !nms.location.isValid()) {
			AltitudeSample last = AppContext.getInstance().getLocationSource().getLastPosition();
			if (last == null || !last.isValid())
				return NO_POSITION;
			nms = new NmsMessage(nms.flags, nms.name, nms.address, nms.message, last);
			nms.setTemplate(false);
		}
		Message message = Message.wrap(Message.NMS, nms.serialize(false, false).getBytes("UTF-8"));
		int sent = 0;
		for (int i = 0; i < addresses.length; i++) {
			if (addresses[i].trim().length() > 0) {
				SmsSender.getInstance().send(message, addresses[i].trim());
				sent++;
			}
		}
		return sent > 0 ? sent : NO_ADDRESS;
	}
}

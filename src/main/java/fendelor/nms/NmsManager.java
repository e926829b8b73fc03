package fendelor.nms;

import java.io.UnsupportedEncodingException;

import shared.onyx.app.Log;

import fendelor.apps.common.Application;
import fendelor.messages.Message;
import fendelor.transport.SmsSender;

/**
 * Receives NMS messages from the phone's message transport while started: a message with a
 * position is stored in the nms folder, and a shown NMS screen lists it at once.
 */
public class NmsManager implements SmsSender.Receiver {
	private static NmsManager instance;

	public NmsManager(Application app) {
		instance = this;
	}

	public static void start() {
		if (instance != null)
			SmsSender.getInstance().setReceiver(instance);
	}

	public static void stop() {
		if (instance != null)
			SmsSender.getInstance().setReceiver(null);
	}

	public static void release() {
		stop();
		instance = null;
	}

	public void onReceived(String address, Message message) {
		if (message.getType() != Message.NMS)
			return;
		try {
			if (NmsMessage.receive(address, new String(message.getData(), "UTF-8")))
				NmsMapScreen.refreshShown();
		} catch (UnsupportedEncodingException e) {
			Log.logErrorDetail("NMS receive", e);
		}
	}
}

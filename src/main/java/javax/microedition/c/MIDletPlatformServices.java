package javax.microedition.c;

import javax.microedition.midlet.MIDlet;

import port.system.PlatformServices;

/** The device services of one MIDlet activity; PlatformServices.getInstance() returns it. */
public class MIDletPlatformServices extends PlatformServices {
	public MIDletPlatformServices(MIDlet midlet) {
		super(midlet);
	}
}

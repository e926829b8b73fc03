package javax.microedition.c;

import javax.microedition.midlet.MIDlet;

import port.system.PlatformServices;

/** The device services of one MIDlet activity; PlatformServices.getInstance() returns it. */
public class a_2 extends PlatformServices {
	public a_2(MIDlet midlet) {
		super(midlet);
	}
}

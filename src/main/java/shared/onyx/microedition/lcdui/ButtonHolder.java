package shared.onyx.microedition.lcdui;

/** Something that shows buttons. */
public interface ButtonHolder {
	void setButtonsEnabled(boolean enabled);
}

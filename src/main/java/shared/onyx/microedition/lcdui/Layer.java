package shared.onyx.microedition.lcdui;

/** A layer of the main screen (a View stacked by its z position). */
public interface Layer {
	/** Higher layers are drawn above lower ones. */
	int getLayerZPosition();

	/** Whether hiding removes the layer (else it is only made invisible). */
	boolean isRemovedOnHide();
}

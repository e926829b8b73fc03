package fendelor.dialogs;

/**
 * A bar item that carries a tag (the command it runs) and may react to a long press.
 */
public class Button extends BarItem {
	private Object tag;

	public Button(int id, String icon, String label, Object tag) {
		super(id, icon, label);
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void onLongPress() {
	}
}

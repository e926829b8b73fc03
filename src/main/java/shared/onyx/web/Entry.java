package shared.onyx.web;

/** An entry of a web list: a label, an optional link and the action that removes it. */
public class Entry {
	private final String label;
	private final Link link;
	private final Runnable action;

	public Entry(String label, Link link, Runnable action) {
		this.label = label;
		this.link = link;
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public Link getLink() {
		return link;
	}

	/** Runs the entry's action (removes it at its source). */
	public void perform() {
		if (action != null)
			action.run();
	}
}

package shared.onyx.app;

/** A setting chosen from a list: the value is the text of a choice or its index. */
public class ChoiceList extends ValueHint {

	private final String[] items;

	public ChoiceList(String[] items) {
		super(null);
		this.items = items;
	}

	public String[] getItems() {
		return items;
	}

	/** The index of the value among the choices (a number counts as an index); -1 if none. */
	public int indexOf(String value) {
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(value))
				return i;
		try {
			int i = Integer.parseInt(value.trim());
			return i >= 0 && i < items.length ? i : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean isValid(String value) {
		return value != null && indexOf(value) >= 0;
	}
}

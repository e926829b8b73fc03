package shared.onyx.app;

/** The group a unit is listed in. */
public class Category {

	public static final Category MENU = new Category(shared.onyx.lang.StringTable.menuCategory);

	/** The categories listed first, in this order. */
	public static final Category[] ALL = { MENU };

	private final String name;

	public Category(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}

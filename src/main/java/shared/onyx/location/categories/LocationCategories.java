/*
 * Lazily builds one shared set of location categories, the default and the destination, each with
 * an id, a name from the string table and an SVG symbol.
 */
package shared.onyx.location.categories;

import shared.onyx.lang.StringTable;

/**
 * The categories of saved locations, with their symbols.
 */
public class LocationCategories {

	public static final int DEFAULT_ID = 0;
	public static final int DESTINATION_ID = 1;

	/** A category: id, name and symbol (icon file). */
	public static class Category {
		private final int id;
		private final String name;
		private final String icon;

		public Category(int id, String name, String icon) {
			this.id = id;
			this.name = name;
			this.icon = icon;
		}

		public int getId() {
			return id;
		}

		public String getIcon() {
			return icon;
		}
	}

	private static LocationCategories instance;

	/**
	 * The name is read once, when the instance is built; later changes to that string table field
	 * do not reach this category.
	 */
	public final Category defaultCategory = new Category(DEFAULT_ID, StringTable.locationCategoryDefault, "location.svg");
	public final Category destinationCategory = new Category(DESTINATION_ID, StringTable.locationCategoryDestination, "destination.svg");
	/** Symbol of destination waypoints. */
	public final String destinationIcon = destinationCategory.getIcon();

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LocationCategories getInstance() {
		if (instance == null) {
			instance = new LocationCategories();
		}
		return instance;
	}
}

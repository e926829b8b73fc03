package shared.onyx.app;

/** A command of the app that can be listed (app commands, help entries, actions). */
public interface Unit {

	/** What a unit is: id, name, label, description, icon and category. */
	class Info {
		private final int id;
		private final String name;
		private final String label;
		private final String description;
		private final String iconName;
		private final Category category;
		private final boolean available;

		public Info(int id, String name, String label, String description, String iconName, Category category, boolean available) {
			this.id = id;
			this.name = name;
			this.label = label;
			this.description = description;
			this.iconName = iconName;
			this.category = category;
			this.available = available;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLabel() {
			return label;
		}

		public String getDescription() {
			return description;
		}

		public String getIconName() {
			return iconName;
		}

		public String getIcon() {
			return iconName;
		}

		public Category getCategory() {
			return category;
		}

		public boolean isAvailable() {
			return available;
		}
	}

	Info getInfo();

	/** The current state of the unit as text (for example "an"/"aus"). */
	String getLabel();
}

/*
 * Kinds of overlay items as Type objects with an id and a name, held by one lazily created
 * Registry; navPoint has id 1.
 */
package shared.onyx.overlay;

/**
 * The kinds of overlay items.
 */
public class OverlayTypes {
	public static class Type {
		private final int id;
		private final String name;

		Type(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}
	}

	public static class Registry {
		private static Registry instance;

		public final Type navPoint = new Type(1, "navPoint");

		public static synchronized Registry getInstance() {
			if (instance == null) {
				instance = new Registry();
			}
			return instance;
		}
	}
}

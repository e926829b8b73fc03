package shared.onyx.waypoint.transport;

import shared.onyx.lang.StringTable;

/**
 * How a waypoint is reached: without or with navigation (routing to it).
 */
public class TransportTypes {

	public static class TransportType {
		private final int id;
		private final String label;

		public TransportType(int id, String label) {
			this.id = id;
			this.label = label;
		}

		public int getId() {
			return id;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/** The types offered for choice. */
	public static class Choices {
		private final TransportType[] types;

		Choices(TransportType[] types) {
			this.types = types;
		}

		public Object[] getLabels() {
			return types.clone();
		}
	}

	private static TransportTypes instance;

	public final TransportType withoutNavigation = new TransportType(0, StringTable.transportWithoutNavigation);
	public final TransportType withNavigation = new TransportType(1, StringTable.transportWithNavigation);
	private final TransportType[] all = { withoutNavigation, withNavigation };

	public static synchronized TransportTypes getInstance() {
		if (instance == null) {
			instance = new TransportTypes();
		}
		return instance;
	}

	public Choices getChoices() {
		return new Choices(all);
	}

	/** The type with that id, the first one for an unknown id. */
	public TransportType byId(int id) {
		for (int i = 0; i < all.length; i++) {
			if (all[i].getId() == id) {
				return all[i];
			}
		}
		return all[0];
	}
}

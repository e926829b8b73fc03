package shared.onyx.storage.archive.format;

/** The archive forms the app reads its data packages in (.pk and .zip, both zip files). */
public final class ArchiveFormats {

	private ArchiveFormats() {
	}

	public static boolean isSupported(String name) {
		String n = name.toLowerCase();
		if (n.endsWith("/"))
			n = n.substring(0, n.length() - 1);
		return n.endsWith(".pk") || n.endsWith(".zip");
	}
}

package shared.onyx.license;

/**
 * Splits a licence id such as "12-3456-7" into its numbers; the first is the licence code that
 * tells how a map is licensed.
 */
public final class LicenseCodes {
	private LicenseCodes() {
	}

	public static int[] parse(String licenseId) {
		String[] parts = licenseId.trim().split("[^0-9]+");
		int n = 0;
		int[] codes = new int[parts.length];
		for (String p : parts)
			if (p.length() > 0)
				codes[n++] = Integer.parseInt(p);
		if (n == 0)
			throw new IllegalArgumentException("licence id without a code: " + licenseId);
		int[] result = new int[n];
		System.arraycopy(codes, 0, result, 0, n);
		return result;
	}
}

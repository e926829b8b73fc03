package shared.onyx.app;

/**
 * Sizes of icons, in dp (fendelor.rating.IconLoader scales to them).
 */
public enum IconSize {
	LIST(32), MEDIUM(48), PRIMARY(40), SECONDARY(32);

	public final int dp;

	IconSize(int dp) {
		this.dp = dp;
	}
}

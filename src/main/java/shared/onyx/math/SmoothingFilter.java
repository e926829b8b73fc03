package shared.onyx.math;

/**
 * Weighted running average over a window: each value enters with its weight (e.g. by accuracy),
 * the oldest entries drop out once the weights of the window exceed its size.
 */
public class SmoothingFilter {

	private final int size;
	private final int[] values;
	private final int[] weights;
	private int count;
	private int start;

	public SmoothingFilter(int size) {
		this.size = size;
		values = new int[size];
		weights = new int[size];
	}

	/** Adds value with weight (0 counts as 1) and returns the weighted average of the window. */
	public int filter(int value, int weight) {
		if (weight < 1) {
			weight = 1;
		}
		if (count == size) {
			start = (start + 1) % size;
			count--;
		}
		int slot = (start + count) % size;
		values[slot] = value;
		weights[slot] = weight;
		count++;
		long sum = 0;
		long total = 0;
		for (int i = 0; i < count; i++) {
			int k = (start + i) % size;
			sum += (long) values[k] * weights[k];
			total += weights[k];
		}
		return (int) Math.round((double) sum / total);
	}
}

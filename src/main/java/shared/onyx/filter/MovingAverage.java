package shared.onyx.filter;

/**
 * Weighted average of the last values (a window of size entries). Until minCount values are in,
 * it answers 0, so single early readings do not show as extremes.
 */
public class MovingAverage {

	private final float[] values;
	private final int[] weights;
	private final int minCount;
	private int count;
	private int next;

	public MovingAverage(int size, int minCount) {
		values = new float[size];
		weights = new int[size];
		this.minCount = minCount;
	}

	public float add(float value, int weight) {
		values[next] = value;
		weights[next] = weight;
		next = (next + 1) % values.length;
		if (count < values.length) {
			count++;
		}
		return count < minCount ? 0.0F : getAverage();
	}

	public float getAverage() {
		float sum = 0.0F;
		int total = 0;
		for (int i = 0; i < count; i++) {
			sum += values[i] * weights[i];
			total += weights[i];
		}
		return total > 0 ? sum / total : 0.0F;
	}
}

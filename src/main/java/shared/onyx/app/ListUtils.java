package shared.onyx.app;

import java.util.List;

/** Conversions between arrays and lists. */
public final class ListUtils {

	private ListUtils() {
	}

	public static <T> StringList<T> fromArray(T[] items) {
		StringList<T> list = new StringList<T>(items != null ? items.length : 0);
		if (items != null)
			for (int i = 0; i < items.length; i++)
				list.add(items[i]);
		return list;
	}

	/** The numbers of the list as longs. */
	public static long[] toArray(List<?> numbers) {
		long[] result = new long[numbers.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Number) numbers.get(i)).longValue();
		return result;
	}
}

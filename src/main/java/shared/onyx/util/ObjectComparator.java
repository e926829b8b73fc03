package shared.onyx.util;

import java.util.Comparator;

/** Compares the objects of a list (for StringList.sort / sortWith). */
public interface ObjectComparator extends Comparator<Object> {
}

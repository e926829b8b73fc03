/*
 * Checks a float against inclusive limits and throws IllegalArgumentException whose message is the
 * field text followed by the value.
 */
package javax.microedition.location;

class RangeValidator {
    static void checkRange(float value, float minLimit, float maxLimit, String field) {
        if (value < minLimit
            || value > maxLimit) {
            throw new IllegalArgumentException(field + value);
        } else if (Float.isNaN(value)) {
            throw new IllegalArgumentException(field + "NaN");
        }
    }
}

package shared.onyx.app;

/** Turns a value into another (for example a point into its text). */
public interface Converter<A, B> {
	B convert(A value);
}

package shared.onyx.io;

/** Takes the state of an object part by part (each part an array of values). */
public interface StateWriter {
	void write(Object[] values);
}

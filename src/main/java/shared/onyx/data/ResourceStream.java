package shared.onyx.data;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The stream of a bundled resource. */
public class ResourceStream extends FilterInputStream {

	public ResourceStream(InputStream in) {
		super(in);
	}
}

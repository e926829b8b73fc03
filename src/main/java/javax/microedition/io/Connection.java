package javax.microedition.io;

import java.io.IOException;

/** A connection Connector.open made (file or HTTP). */
public interface Connection {
	void close() throws IOException;
}

/*
 * Builds a link file in chained calls: the constructor takes the atlas link, then setTitle and
 * setPath, then write() creates missing parent folders and writes both lines, replacing any
 * existing file.
 */
package shared.onyx.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.file.FileConnection;

/** Writes a link file (e.g. atlas.amurl): "url=" and "title=" lines, UTF-8. */
public class LinkFileWriter {
	private final AtlasLink link;
	private String title = "";
	private String path;

	public LinkFileWriter(AtlasLink link) {
		this.link = link;
	}

	public LinkFileWriter setTitle(String title) {
		this.title = title;
		return this;
	}

	public LinkFileWriter setPath(String path) {
		this.path = path;
		return this;
	}

	public void write() throws IOException {
		// setPath must be called before write, since the path is only set there.
		File f = new File(FileConnection.toPath(path));
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		try {
			w.write("url=" + link.getUrl() + "\n");
			w.write("title=" + title + "\n");
		} finally {
			w.close();
		}
	}
}

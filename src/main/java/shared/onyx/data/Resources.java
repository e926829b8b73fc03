package shared.onyx.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Opens the resources bundled with the app ("res://name": an asset, else a class path resource).
 * A name may lead into a bundled .pk archive, as in "res://x.pk/properties15.mf".
 */
public final class Resources {

	private Resources() {
	}

	public static ResourceStream open(String url, Object owner, int options) throws IOException {
		String name = url.startsWith("res://") ? url.substring(6) : url;
		InputStream in = openBundled(name);
		if (in != null)
			return new ResourceStream(in);
		int pk = name.indexOf(".pk/");
		if (pk > 0 && (in = openBundled(name.substring(0, pk + 3))) != null) {
			String entry = name.substring(pk + 4);
			ZipInputStream zip = new ZipInputStream(in);
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				if (e.getName().equals(entry))
					return new ResourceStream(zip);
			zip.close();
		}
		throw new IOException("Ressource nicht gefunden: " + url);
	}

	private static InputStream openBundled(String name) {
		try {
			if (MIDlet.getActivityContext() != null)
				return MIDlet.getActivityContext().getAssets().open(name);
		} catch (IOException e) {
		}
		return Resources.class.getResourceAsStream("/" + name);
	}
}

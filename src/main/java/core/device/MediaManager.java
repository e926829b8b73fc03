/*
 * Gets waypoint photos through other apps and turns picture files into size-limited images.
 * captureMedia and browseMedia each register a result listener under their own request code and
 * then start an activity, and that listener later reports a file path or null to the
 * FileSelectionListener. Captured photos are written straight into a timestamped file in the
 * folder, while picked pictures are copied there from their content URI under their display name.
 * loadImage decodes with a power-of-two sample size and then scales down exactly to the limit.
 */
package core.device;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import javax.microedition.io.file.FileConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.ActivityResultListener;
import javax.microedition.ui.Image;

import shared.onyx.app.Log;
import shared.onyx.files.FileSelectionListener;

/**
 * Photos for waypoints: taken with the camera app or picked from the gallery app, kept as files
 * in the given folder, and loaded as images.
 */
public class MediaManager {
	/**
	 * Request codes passed to both setActivityResultListener and startActivityForResult so that
	 * each result is matched to its listener.
	 */
	private static final int CAPTURE = 21;
	private static final int BROWSE = 22;

	private static Activity activity() {
		return (Activity) MIDlet.getActivityContext();
	}

	/** The camera app writes a new photo into the folder; the listener gets its path (null if none). */
	public void captureMedia(final FileSelectionListener listener, String directory) {
		Activity a = activity();
		File dir = new File(FileConnection.toPath(directory));
		// The folder has to exist before the camera app can write the photo into it.
		dir.mkdirs();
		final File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Uri uri;
		try {
			// Builds a content URI through the app's file provider, whose authority is the package
			// name plus ".files"; if getUriForFile throws, for example when that path is not
			// configured, a plain file URI is used instead.
			uri = FileProvider.getUriForFile(a, a.getPackageName() + ".files", photo);
		} catch (RuntimeException e) {
			uri = Uri.fromFile(photo);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The listener is registered before the activity starts, so it is already in place when
		// the result comes back.
		MIDlet.setActivityResultListener(CAPTURE, new ActivityResultListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// A photo counts only if the camera reported success and the file is non-empty; a
				// file that was never written has length 0 and so also yields null.
				listener.onFileSelected(resultCode == Activity.RESULT_OK && photo.length() > 0 ? photo.getAbsolutePath() : null);
			}
		});
		a.startActivityForResult(intent, CAPTURE);
	}

	/** The user picks a picture; it is copied into the folder and the listener gets the copy's path. */
	public void browseMedia(final FileSelectionListener listener, final String directory) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
		MIDlet.setActivityResultListener(BROWSE, new ActivityResultListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				String path = null;
				// A cancellation or a missing result still reaches the listener, with null.
				if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
					try {
						path = copyInto(data.getData(), new File(FileConnection.toPath(directory)));
					} catch (IOException e) {
						// A failed copy is logged and reported to the listener as null.
						Log.logErrorDetail("browseMedia", e);
					}
				}
				listener.onFileSelected(path);
			}
		});
		activity().startActivityForResult(intent, BROWSE);
	}

	private static String copyInto(Uri uri, File dir) throws IOException {
		Activity a = activity();
		String name = null;
		// Asks for the display name of the picked document; the cursor is closed in finally even
		// if reading it fails.
		Cursor c = a.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst())
					name = c.getString(0);
			} finally {
				c.close();
			}
		}
		// With no display name, a timestamped name in the same form as the captured photos is
		// used.
		if (name == null)
			name = "IMG_" + System.currentTimeMillis() + ".jpg";
		dir.mkdirs();
		// The display name is used unchanged, so a file of the same name already in the folder
		// becomes the target.
		File target = new File(dir, name);
		InputStream in = a.getContentResolver().openInputStream(uri);
		// A null stream is turned into an IOException, which browseMedia logs and reports as null.
		if (in == null)
			throw new IOException("cannot read " + uri);
		shared.onyx.data.FileUtils.write(in, target);
		return target.getAbsolutePath();
	}

	/** The picture scaled so that its longer side is at most maxLength pixels; null if unreadable. */
	public Image loadImage(String fileName, int maxLength) {
		String path = FileConnection.toPath(fileName);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the dimensions; an undecodable file leaves them at 0 or -1, so
		// longer <= 0 returns null.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		if (longer <= 0)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size while the next halving would still keep the longer side at least
		// maxLength; for example, 4000 px with limit 1000 gives sample 4, decoding to 1000 px with
		// no further scaling. A maxLength of 0 or less turns off both reductions.
		while (maxLength > 0 && longer / (opts.inSampleSize * 2) >= maxLength)
			opts.inSampleSize *= 2;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null)
			return null;
		int l = Math.max(bmp.getWidth(), bmp.getHeight());
		if (maxLength > 0 && l > maxLength) {
			// Scales exactly, keeping the aspect ratio and at least 1 pixel per side; for example,
			// 1500x900 with limit 1000 becomes 1000x600.
			float f = maxLength / (float) l;
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * f)), Math.max(1, Math.round(bmp.getHeight() * f)), true);
		}
		return new Image(bmp);
	}
}

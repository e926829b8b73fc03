package shared.onyx.platform;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

/**
 * Stand-in for the platform mailer: the mail is handed to Android's ACTION_SEND intent, so the
 * user's mail app sends it. Attachments go as content URIs of the app's file provider (authority
 * "<package>.files"); without that provider, as file URIs.
 */
public class Mailer {
	private final Context context;

	public Mailer(Context context) {
		this.context = context;
	}

	/** from and cc may be null; attachments are file paths (missing files are skipped). */
	public boolean sendMail(String from, String[] cc, String[] to, String subject, String body, String[] attachments) {
		if (context == null)
			return false;
		ArrayList<Uri> streams = new ArrayList<Uri>();
		if (attachments != null) {
			for (String path : attachments) {
				File f = new File(path.startsWith("file://") ? path.substring(7) : path);
				if (f.isFile())
					streams.add(uriOf(f));
			}
		}
		Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (cc != null)
			intent.putExtra(Intent.EXTRA_CC, cc);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (streams.size() == 1)
			intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
		else if (streams.size() > 1)
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			shared.onyx.app.Log.logErrorDetail("sendMail", e);
			return false;
		}
	}

	private Uri uriOf(File f) {
		try {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".files", f);
		} catch (RuntimeException e) {
			return Uri.fromFile(f);
		}
	}
}

package shared.onyx.app;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates as the app writes them (German order). */
public final class DateFormatter {

	private DateFormatter() {
	}

	/** "dd.MM.yyyy HH:mm:ss", as in the log. */
	public static String format(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	/** "yyyy-MM-dd_HH:mm:ss", sortable (for file names; the caller replaces the colons). */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(date);
	}
}

/*
 * Turns licence values into display text: dates become dd.MM.yyyy, or the unlimited text for 0;
 * describe builds a four-line summary of a server licence info; lines splits details of several
 * kinds into lines for listing.
 */
package fendelor.licensing;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;

/** Texts about licences for the licence screens. */
public final class LicenseFormatter {
	private LicenseFormatter() {
	}

	public static String formatDate(long time) {
		// Formats in the device's default time zone with a German locale; a time of 0 gives the
		// unlimited text instead of a date.
		return time == 0 ? StringTable.licenseUnlimited : new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(new Date(time));
	}

	public static StringBuffer describe(WebLicenseInfoDto dto) {
		StringBuffer sb = new StringBuffer();
		// The title is preferred; a null or empty title falls back to the content id.
		sb.append(StringTable.licenseContent).append(": ").append(dto.title != null && dto.title.length() > 0 ? dto.title : dto.contentId);
		sb.append('\n').append(StringTable.licenseGroup).append(": ").append(dto.groupIdShort);
		sb.append('\n').append(StringTable.licenseValidUntil).append(": ").append(formatDate(dto.validUntil));
		// A null or empty device id shows the "no device" text instead.
		sb.append('\n').append(StringTable.licenseDevice).append(": ")
				.append(dto.deviceId == null || dto.deviceId.length() == 0 ? StringTable.licenseNoDevice : dto.deviceId);
		return sb;
	}

	/** The lines of licence details: a LicenseErrors, a StringBuffer/String with line breaks, or any object's text. */
	@SuppressWarnings("unchecked")
	public static Iterable<String> lines(Object details) {
		if (details instanceof LicenseErrors)
			return ((LicenseErrors) details).getMessages();
		// Any other Iterable is returned as it is and taken to hold strings; a null details gives
		// the single line "null" through String.valueOf.
		if (details instanceof Iterable)
			return (Iterable<String>) details;
		return Arrays.asList(String.valueOf(details).split("\n"));
	}
}

package fendelor.track;

import shared.onyx.net.ftp.FtpServerConfig;

import fendelor.apps.common.AppContext;

/**
 * The track folders (internal and external) as folders of the FTP server.
 */
public class TrackFolders {
	public static void addTo(FtpServerConfig config) {
		String internal = AppContext.getInstance().getDirectory("tracks");
		String external = AppContext.getInstance().getExternalDirectory("tracks");
		if (internal != null)
			config.addFolder("tracks", internal);
		if (external != null && !external.equals(internal))
			config.addFolder("tracks-extern", external);
	}
}

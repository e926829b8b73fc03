/*
 * Adds an online-maps entry to the app's tools menu; choosing it builds a web download source from
 * the server's online-maps URL and opens a download list form on it.
 */
package fendelor.download;

import shared.onyx.app.AppHost;
import shared.onyx.data.ServerUrls;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuAction;
import shared.onyx.menu.MenuItem;
import shared.onyx.microedition.lcdui.navigation.BackTarget;

/** Tools-menu entry that lists the online maps of the download server for download and removal. */
public class DownloadFeature {
	/**
	 * Only the static init is used; no instances are made.
	 */
	private DownloadFeature() {
	}

	public static void init(AppHost app) {
		app.getMenus().getToolsMenu().addItem(new MenuItem(StringTable.onlineMapsTitle, "download.svg", new MenuAction() {
			@Override
			public void perform(Object pObj) {
				// Each choice of the menu item builds a new form and source, shown with a null
				// back target.
				new DownloadListForm(new WebDownloadSource(StringTable.onlineMapsTitle,
						ServerUrls.getInstance().buildUrl(ServerUrls.onlineMaps), "onlinemaps")).show((BackTarget) null);
			}
		}).setDescription(StringTable.onlineMapsDescription), true);
	}
}

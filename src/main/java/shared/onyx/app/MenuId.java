/*
 * Fixed main-menu entries, each carrying an id, label, icon file name and help text, built only
 * through the private constructor. Any entry can make further entries of its own kind through
 * create, which copies its id and icon and takes a new label and text. The copies are kept in that
 * entry's own created list until clear empties it. Both methods synchronize on the entry, so
 * several threads can add and clear at the same time.
 */
package shared.onyx.app;

import shared.onyx.lang.StringTable;

/**
 * The entries of the main menu: id, label, icon and help text. RESUME also makes the entries of
 * the position messages that can be sent again (create), which clear() drops.
 */
public final class MenuId {

	/**
	 * Ids run from 1 to 25 in the order of declaration, and each constant has a different id.
	 */
	public static final MenuId POI = new MenuId(1, StringTable.menuPoi, "poi.svg", StringTable.menuPoiHelp);
	public static final MenuId GPS = new MenuId(2, StringTable.menuGps, "gps.svg", StringTable.menuGpsHelp);
	public static final MenuId EXIT = new MenuId(3, StringTable.menuExit, "exit.svg", StringTable.menuExitHelp);
	public static final MenuId SYNC = new MenuId(4, StringTable.menuSync, "sync.svg", StringTable.menuSyncHelp);
	public static final MenuId LOG = new MenuId(5, StringTable.menuLog, "log.svg", StringTable.menuLogHelp);
	public static final MenuId SETTINGS = new MenuId(6, StringTable.menuSettings, "settings.svg", StringTable.menuSettingsHelp);
	public static final MenuId LOGIN = new MenuId(7, StringTable.menuLogin, "user.svg", StringTable.menuLoginHelp);
	public static final MenuId MAP = new MenuId(8, StringTable.menuMap, "map.svg", StringTable.menuMapHelp);
	public static final MenuId LAYER = new MenuId(9, StringTable.menuLayer, "map_layers.svg", StringTable.menuLayerHelp);
	public static final MenuId DOWNLOAD = new MenuId(10, StringTable.menuDownload, "download.svg", StringTable.menuDownloadHelp);
	/**
	 * TRACK and CURRENT_TRACK share "track.svg", and WP_LIST and WP_EDIT share "wp.svg", so the
	 * icon does not identify an entry.
	 */
	public static final MenuId TRACK = new MenuId(11, StringTable.menuTrack, "track.svg", StringTable.menuTrackHelp);
	public static final MenuId ROUTE = new MenuId(12, StringTable.menuRoute, "route.svg", StringTable.menuRouteHelp);
	public static final MenuId CURRENT_TRACK = new MenuId(13, StringTable.menuCurrentTrack, "track.svg", StringTable.menuCurrentTrackHelp);
	public static final MenuId CLEAR_TRACK = new MenuId(14, StringTable.menuClearTrack, "delete.svg", StringTable.menuClearTrackHelp);
	public static final MenuId WP_LIST = new MenuId(15, StringTable.menuWpList, "wp.svg", StringTable.menuWpListHelp);
	public static final MenuId WP_EDIT = new MenuId(16, StringTable.menuWpEdit, "wp.svg", StringTable.menuWpEditHelp);
	public static final MenuId HELP = new MenuId(17, StringTable.menuHelp, "help.svg", StringTable.menuHelpHelp);
	public static final MenuId ABOUT = new MenuId(18, StringTable.menuAbout, "info.svg", StringTable.menuAboutHelp);
	public static final MenuId UPDATE = new MenuId(19, StringTable.menuUpdate, "update.svg", StringTable.menuUpdateHelp);
	public static final MenuId SHARE = new MenuId(20, StringTable.menuShare, "share.svg", StringTable.menuShareHelp);
	public static final MenuId IMPORT = new MenuId(21, StringTable.menuImport, "load.svg", StringTable.menuImportHelp);
	public static final MenuId OPTIONS = new MenuId(22, StringTable.menuOptions, "options.svg", StringTable.menuOptionsHelp);
	/**
	 * START, STOP and RESUME all use "nms.svg" and differ only by id, label and help text.
	 */
	public static final MenuId START = new MenuId(23, StringTable.menuNmsStart, "nms.svg", StringTable.menuNmsStartHelp);
	public static final MenuId STOP = new MenuId(24, StringTable.menuNmsStop, "nms.svg", StringTable.menuNmsStopHelp);
	public static final MenuId RESUME = new MenuId(25, StringTable.menuNmsResume, "nms.svg", StringTable.menuNmsResumeHelp);

	private final int id;
	private final String label;
	private final String icon;
	private final String description;
	/**
	 * This list is per entry: create on one constant never fills another constant's list, and
	 * every copy starts with its own empty list.
	 */
	private final StringList<MenuId> created = new StringList<MenuId>();

	/**
	 * Being private, the constructor lets new entries come only from these constants or from
	 * create.
	 */
	private MenuId(int id, String label, String icon, String description) {
		this.id = id;
		this.label = label;
		this.icon = icon;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	/** The entry's own help page; the entries have none, so the help opens the wiki start page. */
	public String getUrl() {
		// The result is the same null for every entry, including copies made by create.
		return null;
	}

	/** A further entry of this kind (same id and icon) with its own label and text. */
	public synchronized MenuId create(String label, String description) {
		// The copy keeps the parent's id, so a copy of RESUME also reports 25. MenuId does not
		// override equals, so the copy still compares unequal to RESUME.
		MenuId m = new MenuId(id, label, icon, description);
		created.add(m);
		return m;
	}

	/** Drops the entries made by create. */
	public synchronized void clear() {
		// Only the list is emptied; entries already handed out by create stay usable by whoever
		// holds them.
		created.clear();
	}
}

/*
 * Builds the app's menu pages from MenuEntry objects that all use this instance as their
 * ActionHandler: home, search, save, track, waypoints and, where supported, messages. Chosen
 * entries come back through dispatchAction, which matches them by identity. init creates the
 * shared instance and starts a background load of NMS messages, and that load's completion fills
 * the messages page. Enablers are attached before any page is built and tie entries to the current
 * track, pending alerts and search state. Every page made by createPage also carries two help
 * items, resolved to a registry unit or a help URL.
 */
package fendelor.menu;

import onyx.env.Environment;
import shared.onyx.app.ActionIds;
import shared.onyx.app.AppUnit;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.MenuId;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.app.Threads;
import shared.onyx.style.Styles;
import shared.onyx.lang.StringTable;
import shared.onyx.links.WebLinks;
import shared.onyx.menu.ActionHandler;
import shared.onyx.menu.Enabler;
import shared.onyx.menu.ItemAction;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.Page;
import shared.onyx.menu.PageBuilder;
import shared.onyx.menu.PageFactory;
import shared.onyx.menu.PageHost;
import shared.onyx.menu.PageListener;
import shared.onyx.track.Track;
import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.PageProvider;
import fendelor.rating.Settings;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.PropertiesMenu;
import fendelor.latlon.PendingAlerts;
import fendelor.list.ListDialog;
import fendelor.nms.NmsMessage;
import fendelor.rating.StartPage;
import fendelor.toursearch.SearchResultsScreen;
import fendelor.track.menu.TrackMenuLauncher;
import fendelor.track.menu.TrackMenuTarget;
import fendelor.track.menu.TrackMenuType;

public class MainMenu implements ActionHandler, PageProvider {
	
    /**
     * Written by the background task's execute and read in its onFinished once loading is over.
     */
    private NmsMessage[] nmsMessages;
    /**
     * Collects every entry made by createItem; entries from createHelpItem are not added.
     */
    private StringList<MenuEntry> helpItems = new StringList<MenuEntry>();
    /**
     * The six page entries map to their pages through pageOf; dispatchAction opens the matching
     * page when one is chosen.
     */
    private MenuEntry homeItem = createHelpItem("MENU", "home.svg");
    private MenuEntry searchItem = createHelpItem("SUCHE", "search_a.svg");
    private MenuEntry saveItem = createHelpItem("SPEICHERN", "download.svg");
    private MenuEntry trackItem = createHelpItem("TRACK", "track.svg");
    private MenuEntry wpItem = createHelpItem("WP", "wp.svg");
    private MenuEntry nmsItem = createHelpItem("NMS", "nms.svg");
    private MenuEntry poiItem = createItem(MenuId.POI);
    private MenuEntry gpsItem = createItem(MenuId.GPS).withStyle(Styles.DEFAULT);
    private MenuEntry exitItem = createItem(MenuId.EXIT);
    private MenuEntry syncItem = createItem(MenuId.SYNC);
    private MenuEntry logItem = createItem(MenuId.LOG);
    private MenuEntry settingsItem = createItem(MenuId.SETTINGS);
    private MenuEntry loginItem = createItem(MenuId.LOGIN);
    private MenuEntry mapItem = createItem(MenuId.MAP);
    private MenuEntry layerItem = createItem(MenuId.LAYER);
    private MenuEntry downloadItem = createItem(MenuId.DOWNLOAD);
    private MenuEntry trackMenuItem = createItem(MenuId.TRACK);
    private MenuEntry routeItem = createItem(MenuId.ROUTE);
    private MenuEntry currentTrackItem = createItem(MenuId.CURRENT_TRACK);
    private MenuEntry clearTrackItem = createItem(MenuId.CLEAR_TRACK);
    private MenuEntry wpListItem = createItem(MenuId.WP_LIST);
    private MenuEntry wpEditItem = createItem(MenuId.WP_EDIT);
    private MenuEntry helpItem = createItem(MenuId.HELP);
    private MenuEntry aboutItem = createItem(MenuId.ABOUT);
    private MenuEntry updateItem = createItem(MenuId.UPDATE);
    private MenuEntry shareItem = createItem(MenuId.SHARE);
    private MenuEntry importItem = createItem(MenuId.IMPORT);
    private MenuEntry optionsItem = createItem(MenuId.OPTIONS);
    private MenuEntry startItem = createItem(MenuId.START);
    private MenuEntry stopItem = createItem(MenuId.STOP);
    private MenuEntry resumeItem = createItem(MenuId.RESUME);
    private MenuEntry tourSearchItem = createHelpItem(StringTable.menuTourSearch, "search_a.svg");
    private MenuEntry helpKeyItem = createHelpItem(StringTable.keyAssignment, null);
    private MenuEntry helpPageItem = createHelpItem(StringTable.menuHelp, "help.svg");
    /**
     * Display target for every page; it is also the source the pages are created from.
     */
    private PageHost host;
    private Page homeMenu;
    private Page searchMenu;
    private Page saveMenu;
    private Page trackMenu;
    private Page wpMenu;
    private Page nmsMenu;
    /**
     * The list of pages, built on the first show and reused afterwards.
     */
    private Page pageList;

    private static MainMenu instance;

    /**
     * Builds the app's main menu, whose pages are shown on the display, and loads the NMS entries.
     */
    public static void init(NavBrowser browser) {
        // The host is created here, so every page of the single instance shows on that host.
        instance = new MainMenu(new MenuHost());
        instance.loadNmsMessages();
    }

    /** The main menu built by init, the provider of its pages; null before init. */
    public static MainMenu getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /**
     * Shows the main menu (the map screen's menu button): the list of its pages; choosing one
     * shows that page.
     */
    public void show() {
        // Built only once; page entries whose page is null, such as the messages entry when no
        // messages page exists, are left out.
        if (pageList == null) {
            pageList = PageFactory.create(new MenuEntry(StringTable.menuTitle, "home.svg", null), null);
            for (MenuEntry page : new MenuEntry[] { homeItem, searchItem, saveItem, trackItem, wpItem, nmsItem }) {
                if (pageOf(page) != null) {
                    pageList.addEntry(page, false);
                }
            }
        }
        host.showPage(pageList);
    }

    /** The page of a page entry (home ... messages), or null. */
    private Page pageOf(Object entry) {
        // Identity chain; any object that is not one of the six page entries, or whose page was
        // not created, yields null.
        return entry == homeItem ? homeMenu : entry == searchItem ? searchMenu : entry == saveItem ? saveMenu
                : entry == trackItem ? trackMenu : entry == wpItem ? wpMenu : entry == nmsItem ? nmsMenu : null;
    }

    public MainMenu(PageHost target) {
        host = target;
        // Enablers must be set on the entries before they are added to pages.
        registerEnablers();
        homeMenu = createPage(target, homeItem);
        homeMenu.addEntry(gpsItem, false);
        homeMenu.addEntry(poiItem, false);
        homeMenu.addEntry(syncItem, false);
        homeMenu.addEntry(exitItem, false);
        // The log entry is added only when the settings lack flag 1024.
        if (!Settings.getInstance().hasFlag(1024)) {
            homeMenu.addEntry(logItem, false);
        }
        homeMenu.commit();
        searchMenu = createPage(target, searchItem);
        searchMenu.addEntry(settingsItem, false);
        searchMenu.addEntry(tourSearchItem, false);
        searchMenu.commit();
        saveMenu = createPage(target, saveItem);
        saveMenu.addEntry(helpItem, false);
        saveMenu.addEntry(aboutItem, false);
        saveMenu.addEntry(updateItem, false);
        saveMenu.addEntry(shareItem, false);
        saveMenu.addEntry(importItem, false);
        saveMenu.addEntry(optionsItem, false);
        saveMenu.commit();
        trackMenu = createPage(target, trackItem);
        trackMenu.addEntry(downloadItem, false);
        trackMenu.addEntry(layerItem, false);
        trackMenu.addEntry(mapItem, false);
        trackMenu.addEntry(routeItem, false);
        trackMenu.addEntry(trackMenuItem, false);
        trackMenu.commit();
        wpMenu = createPage(target, wpItem);
        wpMenu.addEntry(wpListItem, false);
        wpMenu.addEntry(wpEditItem, false);
        wpMenu.addEntry(currentTrackItem, false);
        wpMenu.addEntry(clearTrackItem, false);
        wpMenu.commit();
        // Without this page nmsMenu stays null, so addNmsItems returns at once and pageOf leaves
        // the messages entry out of the page list.
        if (!Environment.current.isRestricted() && AppContext.getInstance().hasNmsSupport()) {
            nmsMenu = createPage(target, nmsItem);
        }
        wpMenu.finish();
    }

    private Page createPage(PageHost target, MenuEntry menu) {
        // Every entry of a page built here gets the help-key and help-page items, and the unit of
        // the entry is registered for help.
        return PageFactory.create(target.getPageSource(menu), new PageListener() {

            @Override
            public void onBuild(MenuEntry menu, PageBuilder builder) {
                builder.addItem(helpKeyItem);
                builder.addItem(helpPageItem);
                // Passes the entry the page was built for with its id, so help is registered for
                // that entry's unit.
                assignHelpInfo(menu, menu.getId());
            }
        });
    }

    private MenuEntry createHelpItem(String title, String icon) {
        // Unlike createItem, this does not add the entry to helpItems.
        return new MenuEntry(title, icon, this);
    }

    private MenuEntry createItem(MenuId title) {
        MenuEntry entry = new MenuEntry(title, this);
        helpItems.add(entry);
        return entry;
    }

    public void loadNmsMessages() {
        try {
            // Loading runs as a network-priority background task; an exception while scheduling is
            // only logged, and the messages page then stays as built.
            TaskScheduler.schedule(new BackgroundTask() {

                @Override
                public void execute() {
                    nmsMessages = NmsMessage.loadMessages(256);
                }

                @Override
                public void onFinished() {
                    // A null load result leaves the messages page as it was.
                    if (nmsMessages != null) {
                        addNmsItems(nmsMessages);
                    }
                }
            }, SchedulerPriorities.NETWORK);
        } catch (Exception ex) {
            Log.logErrorDetail("NMS not found!", ex);
        }
    }

    private void addNmsItems(NmsMessage[] nmsMessages) {
        if (nmsMenu == null) {
            return;
        }
        // Entries and the ids created under RESUME are both cleared, so a repeated load starts
        // from an empty page.
        nmsMenu.clearEntries();
        MenuId.RESUME.clear();
        for (int i = 0; i < nmsMessages.length; i++) {
            final NmsMessage message = nmsMessages[i];
            // Only template messages with extras get an entry; a null message text becomes an
            // empty string, and the captured message is the one activated when chosen.
            if (message.isTemplate() && message.hasExtras()) {
                MenuId transferMenuId = MenuId.RESUME.create(message.getName(), message.getMessage() != null ? message.getMessage() : "");
                nmsMenu.addEntry(new MenuEntry(transferMenuId, new ActionHandler() {

                    @Override
                    public void dispatchAction(Object arg0) {
                        AppContext.getInstance().setNmsActive(message, true);
                    }
                }), true);
            }
        }
        // Example: three messages with one template carrying extras give that entry plus start and
        // stop; if none qualify, the page gets resume, start and stop.
        if (nmsMenu.entryCount() == 0) {
            nmsMenu.addEntry(resumeItem, false);
        }
        nmsMenu.addEntry(startItem, false);
        nmsMenu.addEntry(stopItem, false);
        nmsMenu.commit();
    }

    private void assignHelpInfo(MenuEntry menu, MenuId entry) {
        try {
            // Registration is posted to the main thread; a failure in resolving or in registering
            // is logged at its own stage and never reaches the page build.
            final AppUnit unit = menu.resolveUnit(entry);
            if (unit != null) {
                NavBrowser.runOnThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AppContext.getInstance().getHelpRegistry().register(unit);
                        } catch (Exception ex) {
                            Log.logErrorDetail("#assignHelpInfoAndRegisterAppCommand-register", ex);
                        }
                    }
                }, Threads.MAIN);
            }
        } catch (Exception ex) {
            Log.logErrorDetail("#assignHelpInfoAndRegisterAppCommand", ex);
        }
    }

    @Override
    public Page createStartPage() {
        PropertiesMenu menu = new PropertiesMenu();
        try {
            // If refreshing fails the error is reported, but the menu is still returned.
            menu.refreshItems();
        } catch (Exception ex) {
            Log.reportError(StringTable.settingsLoadFailed, ex);
        }
        return menu;
    }

    @Override
    public Page getSearchMenu() {
        return searchMenu;
    }

    @Override
    public Page getTrackMenu() {
        return trackMenu;
    }

    @Override
    public Page getWpMenu() {
        return wpMenu;
    }

    @Override
    public Page getNmsMenu() {
        return nmsMenu;
    }

    private void registerEnablers() {
        // Shared by the track menu and route entries, which are enabled only while no track is
        // current.
        Enabler noTrackEnabler = new Enabler() {

            @Override
            public boolean isEnabled() {
                return AppContext.getInstance().getNavBrowser().getCurrentTrack() == null;
            }
        };
        loginItem.setEnabler(new Enabler() {

            @Override
            public boolean isEnabled() {
                // Login is enabled only when no alert is pending and no tour search is running.
                return PendingAlerts.getPendingAlert() == null && !SearchResultsScreen.isSearching();
            }
        });
        trackMenuItem.setEnabler(noTrackEnabler);
        routeItem.setEnabler(noTrackEnabler);
        currentTrackItem.setEnabler(new Enabler() {

            @Override
            public boolean isEnabled() {
                // The inverse of the shared enabler: enabled only while a track is current.
                return AppContext.getInstance().getNavBrowser().getCurrentTrack() != null;
            }
        });
        clearTrackItem.setEnabler(new Enabler() {

            @Override
            public boolean isEnabled() {
                final Track track = AppContext.getInstance().getNavBrowser().getCurrentTrack();
                // Enabled when there is no track or the current track is not recording.
                return track == null || track.isRecording() == false;
            }
        });
    }

    private void showSyncDialog() {
        // Settings are refreshed off the UI path and shown from onFinished only when the task
        // recorded no error; otherwise that error is reported.
        TaskScheduler.start(new BackgroundTask() {

            PropertiesMenu menu = new PropertiesMenu();

            @Override
            public void execute() {
                menu.refreshItems();
            }

            @Override
            public void onFinished() {
                if (error == null) {
                    menu.showMenu();
                } else {
                    Log.reportError(StringTable.settingsLoadFailed, error);
                }
            }
        });
    }

    // each handler returns true once it has consumed the action
    @Override
    public void dispatchAction(Object action) {
        // Page entries are checked first; the handlers then run in order, the first one that
        // returns true stops the chain, and an action no handler matches is ignored.
        if (pageOf(action) != null) {
            host.showPage(pageOf(action));
            return;
        }
        if (handleHomeItem(action)) {
            return;
        }
        if (handleSearchItem(action)) {
            return;
        }
        if (handleSaveItem(action)) {
            return;
        }
        if (handleTrackItem(action)) {
            return;
        }
        if (handleWpItem(action)) {
            return;
        }
        if (handleNmsItem(action)) {
            return;
        }
        if (handleHelpItem(action)) {
            return;
        }
    }

    public void refreshMenu() {
        if (host != null) {
            // Does nothing before a host is set; otherwise it replaces the shown page with a fresh
            // start page.
            host.showPage(StartPage.create());
        }
    }

    private boolean handleHomeItem(Object action) {
        boolean handled = true;
        if (action == gpsItem) {
            AppContext.getInstance().getMapController().toggleGps();
        } else if (action == poiItem) {
            AppContext.getInstance().showPoi();
        } else if (action == syncItem) {
            showSyncDialog();
        } else if (action == exitItem) {
            AppContext.getInstance().exitApp();
        } else if (action == logItem) {
            AppContext.getInstance().showLog();
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleSearchItem(Object action) {
        boolean handled = true;
        if (action == loginItem) {
            final javax.microedition.a.List alert = PendingAlerts.getPendingAlert();
            // Nothing is shown when no alert is pending.
            if (alert != null) {
                App.getDisplay().show(alert);
            }
        } else if (action == settingsItem) {
            AppContext.getInstance().showSettings();
        } else if (action == tourSearchItem) {
            // the tour search module (TrackSearch) listens for this event
            AppContext.getInstance().getEvents().getDispatcher().fire(ActionIds.TRACK_SEARCH, null);
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleSaveItem(Object action) {
        boolean handled = true;
        if (action == helpItem) {
            Dialogs.openPlatformRequest(WebLinks.mapPackagesWiki);
        } else if (action == aboutItem) {
            AppContext.getInstance().showAbout();
        } else if (action == updateItem) {
            AppContext.getInstance().checkUpdate();
        } else if (action == shareItem) {
            AppContext.getInstance().shareApp();
        } else if (action == importItem) {
            AppContext.getInstance().importData();
        } else if (action == optionsItem) {
            // The second argument passed to ListDialog.open here is false.
            ListDialog.open(AppContext.getInstance(), false);
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleTrackItem(Object action) {
        boolean handled = true;
        if (action == mapItem) {
            AppContext.getInstance().getNavBrowser().showMapOptions();
        } else if (action == routeItem) {
            AppContext.getInstance().getNavBrowser().showTrackOptions();
        } else if (action == downloadItem) {
            AppContext.getInstance().getMapController().downloadMaps();
        } else if (action == layerItem) {
            AppContext.getInstance().getMapController().showLayers();
        } else if (action == trackMenuItem) {
            // The track menu is opened with a target built from whatever track is current at this
            // moment.
            TrackMenuLauncher.open(AppContext.getInstance(), TrackMenuType.CurrentTrackMenu, new TrackMenuTarget(AppContext.getInstance().getNavBrowser().getCurrentTrack()));
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleWpItem(Object action) {
        boolean handled = true;
        if (action == currentTrackItem) {
            AppContext.getInstance().showCurrentTrack();
        } else if (action == clearTrackItem) {
            // This entry opens the same track options screen as the route entry.
            AppContext.getInstance().getNavBrowser().showTrackOptions();
        } else if (action == wpListItem) {
            AppContext.getInstance().showWaypoints();
        } else if (action == wpEditItem) {
            AppContext.getInstance().editWaypoint();
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleNmsItem(Object action) {
        boolean handled = true;
        if (action == stopItem) {
            AppContext.getInstance().stopNmsMessages();
        } else if (action == resumeItem) {
            // Resume and start both call setNmsActive without a message, differing only in the
            // flag, false for resume and true for start.
            AppContext.getInstance().setNmsActive(null, false);
        } else if (action == startItem) {
            AppContext.getInstance().setNmsActive(null, true);
        } else {
            handled = false;
        }
        return handled;
    }

    private AppUnit findAppCommand(MenuEntry entry) {
        // Searches the help registry units in order and returns the first whose descriptor id
        // equals the entry's MenuId id; it returns null when the entry has no id or no unit
        // matches.
        MenuId helpId = entry.getId();
        if (helpId != null) {
            for (AppUnit unit : AppContext.getInstance().getHelpRegistry().getUnits()) {
                if (unit.getDescriptor().getId() == helpId.getId()) {
                    return unit;
                }
            }
        }
        return null;
    }

    private boolean handleHelpItem(Object action) {
        boolean handled = false;
        // The help items arrive wrapped in an ItemAction that also carries the page entry they
        // were chosen for, which selects the unit or help page.
        if (action instanceof ItemAction) {
            ItemAction itemAction = (ItemAction) action;
            if (itemAction.getAction() == helpKeyItem) {
                try {
                    // An entry without a matching unit opens nothing; a failure while opening the
                    // view is logged.
                    AppUnit unit = findAppCommand(itemAction.getEntry());
                    if (unit != null) {
                        new AppCommandView(new AppUnit[]{
                                    unit
                                }, true).open();
                    }
                } catch (Exception e) {
					Log.logErrorDetail("Launch AppCmd failed!", e);
                }
            } else if (itemAction.getAction() == helpPageItem) {
                if (itemAction.getEntry().getId() != null) {
                    // Uses the URL carried by the entry's MenuId, falling back to a fixed start
                    // page when that URL is null; entries without an id open nothing.
                    Dialogs.openPlatformRequest(itemAction.getEntry().getId().getUrl() != null ? itemAction.getEntry().getId().getUrl() : "http://maps-wiki.example/wiki/index.php/Hauptseite");
                }
            }
        }
        return handled;
    }
}

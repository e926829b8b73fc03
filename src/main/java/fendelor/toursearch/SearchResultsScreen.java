/*
 * Tour search screen: a form holding a query editor, plus a shared list widget that shows results.
 * runQuery builds a query from the editor with the current location, result limit and licence key,
 * and runs it on a background task. The result goes into the static lastResults and is then
 * written into the widget kept in TrackSearch.instance. Choosing an entry loads the tour in the
 * background, finds a map that covers it, and then either opens tour details or gives the track to
 * the navigator. A location observer reloads results on GPS fixes while the widget is visible.
 * TrackSearch.init must have run, since most paths go through TrackSearch.instance and
 * TrackSearch.app.
 */
package fendelor.toursearch;

import java.io.IOException;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.Platform;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.app.observer.Observer;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListEntry;
import shared.onyx.microedition.lcdui.ListWidget;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetEvent;
import shared.onyx.net.AuthenticationException;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.info.TourInfo;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.Features;
import fendelor.apps.common.LoginRequest;
import fendelor.apps.common.NavMode;
import fendelor.rating.Settings;
import fendelor.details.TourDetailsScreen;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import shared.onyx.gps.GpsPosition;
import fendelor.license.LicenseManager;
import app.map.MapManager;
import app.map.MapPosition;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;
import fendelor.map.data.MapLicense;
import app.map.MapView;
import fendelor.rating.IconLoader;
import fendelor.rating.UsageCounter;
import fendelor.track.search.SymbolIcons;
import fendelor.track.search.TourQuery;
import fendelor.track.search.WaypointFormatter;
import fendelor.track.search.service.SearchResult;
import fendelor.track.search.service.TourSearchService;
import fendelor.track.search.ui.QueryEditor;

/**
 * Screen with the tour search query and the widget listing its results.
 */
public class SearchResultsScreen extends Form
        implements Runnable, CommandListener
{
    /**
     * Commands are matched by identity in commandAction. tourDetailsCmd opens tour details and
     * showTourCmd forces navigation.
     */
    private final static Command refreshCmd = new Command(StringTable.REFRESH, 4, 2);
    private final static Command searchCmd = new Command(StringTable.NEW_SEARCH, 1, 3);
    private final static Command exitCmd = App.exitCommand;
    private final static Command showTourCmd = new Command(StringTable.SHOW_TOUR, 5, 6);
    private final static Command tourDetailsCmd = new Command(StringTable.TOUR_DETAILS, 5, 6);
    /**
     * Static, so it is shared by every screen. When true, displayResults brings the widget to the
     * front. showCachedResults and GPS-driven reloads clear it, and each successful search sets it
     * again after its results are displayed.
     */
    public static boolean autoShow = true;
    private QueryEditor queryFactory;
    /**
     * Attached to every result entry, so these two commands reach commandAction from the widget
     * with the widget as the displayable.
     */
    private Command[] pageCommands = new Command[]{showTourCmd, tourDetailsCmd};
    /**
     * True from the start of a tour load until it finishes. While it is set, widget commands other
     * than exit, refresh and new search are ignored.
     */
    private boolean loading = false;
    /**
     * One ticker object is used by both the form and the widget. refreshResults treats a ticker on
     * the form as a sign that a search is already running.
     */
    private Ticker loadingTicker = new Ticker("...");
    private SearchResultsScreen screen = this;
    /**
     * Static, so results outlive the screen that fetched them. The background search writes it and
     * the display paths read it.
     */
    private static SearchResult lastResults;
    /**
     * Number of searches running.
     */
    private static int searching;
    public SearchLocListener listener = new SearchLocListener(this);
    /**
     * Items that were last written into the widget. The widget's selected index is used directly
     * as an index into this list.
     */
    private StringList<TourInfo> results;
    /**
     * TrackSearch passes 1 when online and 2 when offline, and 0 when it shows cached results.
     * Here the value only selects the error message for a failed search.
     */
    private int mode;
    /**
     * Centre of the search. It starts as the map location, or null when there is no host or map
     * state, and loadResults replaces it.
     */
    private AltitudeSample location;

    public SearchResultsScreen(int mode)
    {
        super(StringTable.TOUR_SEARCH_TITLE);
        setTicker(null);
        screen = this;
        this.mode = mode;
        // Before init or after shutdown the host is null, so location stays null and refresh does
        // nothing until loadResults supplies a position.
        if (TrackSearch.app != null)
        {
            if (TrackSearch.app.getMapState() != null)
            {
                location = TrackSearch.app.getMapState().getLocation();
            }
        }
        this.a(refreshCmd);
        this.a(exitCmd);
        a(this);
        setupSearch();
    }

    private void setupSearch()
    {
        // Clears the form first so that the editor's items are not added twice when this runs
        // again.
        deleteAll();
        // The editor is created once per screen and reused on later setups.
        if (this.queryFactory == null)
        {
            this.queryFactory = new QueryEditor(TourSearchService.getInstance(), true, true);
        }
        queryFactory.attachTo(this);
        configureQuery();
    }

    private void configureQuery()
    {
        // Loads the query the service saved last into the editor, so a new screen starts from the
        // previous search.
        queryFactory.setQuery(TourSearchService.getInstance().getLastQuery());
    }

    /*
     * Save the current search state
     */
    private void submitSearch()
    {
        // Saves the query as createQuery builds it, with the current location, limit and licence
        // key.
        TourSearchService.getInstance().saveQuery(createQuery());
    }

    public static boolean isSearching()
    {
        // runQuery increments the counter before scheduling and onFinished decrements it, so
        // overlapping searches keep this true until the last one ends.
        return searching > 0;
    }

    public static boolean hasCachedResults()
    {
        // A result with zero items counts as having no cache.
        boolean hasResults = (lastResults != null) && (lastResults.getItems().size() > 0);
        return hasResults;
    }

    /**
     * Display the previous results without showing the widget automatically.
     */
    public boolean showCachedResults()
    {
        boolean hasResults = (lastResults != null) && (lastResults.getItems().size() > 0);
        if (hasResults)
        {
            // autoShow is cleared before display so showWidgetIfAutoShow leaves the widget hidden. It stays
            // false until a search succeeds.
            autoShow = false;
            displayResults(lastResults);
        }
        return hasResults;
    }

    /**
     * Clears the ticker.
     */
    @Override
    public void run()
    {
        setTicker(null);

    }

    /**
     * Hides this screen and returns to the main screen.
     */
    @Override
    public void hide()
    {
        // Erase ticker
        setTicker(null);

        // Hide dialog
        App.getInstance().show(App.getMainWindow().mainScreen);
    }

    /**
     * The widget belongs to TrackSearch.instance and outlives this screen. If one exists it is
     * cleared and reused; otherwise a new one is created whose event handler is bound to this
     * screen. Either way the command listener, the mode and the commands are attached again.
     */
    private void ensureWidget()
    {
        String title = StringTable.TOUR_RESULTS_TITLE;
        if (TrackSearch.instance.widget != null)
        {
            TrackSearch.instance.widget.clear();
        }
        else
        {
            TrackSearch.instance.widget = new ListWidget(title, 241)
            {
                @Override
                public String getIconName()
                {
                    return "pager_toursearch.svg";
                }

                @Override
                public void onEvent(WidgetEvent ev)
                {
                    // Removing before adding keeps the listener from being registered twice. Every
                    // SearchLocListener compares equal, so if the observer list matches by equals,
                    // this can also replace a listener added by an earlier screen.
                    if (ev == WidgetEvent.SHOWN && SearchResultsScreen.this.listener != null)
                    {
                        // Shown: register the location listener again
                        AppContext.get().getLocationObservers().remove(SearchResultsScreen.this.listener);
                        AppContext.get().getLocationObservers().add(SearchResultsScreen.this.listener);
                    }
                    // When the widget is hidden, its GPS reloads stop and the form returns to the
                    // main screen.
                    if (ev == WidgetEvent.HIDDEN && SearchResultsScreen.this.listener != null)
                    {
                        // Hidden
                        AppContext.get().getLocationObservers().remove(SearchResultsScreen.this.listener);
                        SearchResultsScreen.this.hide();
                    }
                }

                @Override
                public String getWidgetId()
                {
                    return "tourswidget";
                }
            };
        }
        // Routes widget commands to commandAction, which tells them apart from form commands by
        // comparing the displayable with the widget.
        TrackSearch.instance.widget.setCommandListener(this);
        TrackSearch.instance.widget.setMode(1);

        TrackSearch.instance.widget.addCommand(exitCmd);
        TrackSearch.instance.widget.addCommand(searchCmd);
    }

    /**
     * Adds one entry per tour. With no tours it adds a single placeholder entry without an icon,
     * and the saved results list is empty.
     */
    private void fillWidget(ListWidget widget, StringList<TourInfo> items)
    {
        boolean isRegistered = Features.isEnabled(0);

        if (items.size() > 0)
        {
            for (TourInfo item : items)
            {
                widget.addItem(buildItem(isRegistered, item));
            }
        }
        else
        {
            widget.addEntry(StringTable.NO_TOURS_FOUND, null);
        }
        // An explicit selection is made only when there are at least two entries. For example, one
        // tour gives one entry and no call to setSelected.
        if (widget.getItemCount() > 1)
        {
            TrackSearch.instance.widget.setSelected(0, true);
        }
        // Save the items
        this.results = items;
    }

    private void displayResults(SearchResult results)
    {
        ensureWidget();
        fillWidget(TrackSearch.instance.widget, results.getItems());
        showWidgetIfAutoShow();
    }

    /**
     * Builds one list row: an icon, the formatted waypoint text, an optional distance line, and
     * difficulty and quality both shifted up by one.
     */
    private ListEntry buildItem(boolean isRegistered, TourInfo item)
    {
        Image icon;

        if ((item.isFree() || isRegistered))
        {
            // The second getIcon argument is false here and true in the other branch, which runs
            // exactly when isDisabled would return true for the item.
            icon = SymbolIcons.getIcon(item.symbol, false);
        }
        else
        {
            icon = SymbolIcons.getIcon(item.symbol, true);
        }
        // Falls back to a generic icon when no symbol icon is found.
        if (icon == null)
        {
            icon = IconLoader.load("wp.svg");
        }
        String extra = WaypointFormatter.format(item);
        String distFromHereStr = "";
        if (location != null)
        {
            if (item.position != null)
            {
                // The distance is divided by 1000 and labelled km, so it is treated as metres and
                // truncated. For example, 12,750 gives 12km and anything under 1000 gives 0km.
                double dist = location.distanceTo(item.position);
                int distK = (int) (dist / 1000);
                distFromHereStr = "\n" + StringTable.DISTANCE + " " + distK + "km";
            }
        }
        ListEntry i = new ListEntry(item.name,
                icon, extra + distFromHereStr, item.difficulty + 1, item.quality + 1);
        i.commands = pageCommands;
        return i;
    }

    private void refreshResults()
    {
        // Does nothing while a ticker is on the form or before any location is known. run clears
        // the ticker, which allows a refresh again.
        if (getTicker() != null || location == null)
        {
            return;
        }

        loadingTicker.setString(StringTable.SEARCHING);
        screen.setTicker(loadingTicker);
        // The query is saved before it is run, so it is kept even if the search fails.
        submitSearch();
        runQuery(createQuery());
    }

    private void runQuery(final TourQuery query)
    {
        // The ticker is set only if it is not already there; refreshResults may have set it
        // already.
        if (screen.getTicker() == null)
        {
            loadingTicker.setString(StringTable.SEARCHING);
            screen.setTicker(loadingTicker);
        }

        if (TrackSearch.instance.widget != null)
        {
            TrackSearch.instance.widget.setTicker(loadingTicker);
        }

        // Incremented on the calling thread before scheduling; onFinished decrements it whether
        // the search succeeded or failed.
        searching++;
        TaskScheduler.schedule(new BackgroundTask()
        {
            @Override
            public void execute() throws IOException
            {
                // Runs in the background. lastResults is replaced before listeners are notified,
                // so they see the new results.
                lastResults = TourSearchService.getInstance().search(query);
                // signal new data to the listeners
                TrackSearch.app.getEvents().getDispatcher().fireChanged();
            }

            @Override
            public void onFinished()
            {
                searching--;
                SearchResultsScreen.this.a(screen);
                screen.setTicker(null);
                if (TrackSearch.instance.widget != null)
                {
                    TrackSearch.instance.widget.setTicker(null);
                }
                // displayResults runs before autoShow is set back to true. A reload started by
                // GPS, which clears autoShow, therefore refreshes the widget without bringing it
                // forward, and later searches show it again.
                if (error == null)
                {
                    displayResults(lastResults);
                    autoShow = true;
                }
                else
                {
                    // An authentication failure also sends a forced login request and is then
                    // logged like any other error.
                    if (error instanceof AuthenticationException)
                    {
                        AppContext.get().request(new LoginRequest().setForced(true));
                    }
                    error.printStackTrace();
                    if (mode == 1)
                    {
                        Log.reportError(StringTable.SEARCH_FAILED_ONLINE, error);
                    }
                    else
                    {
                        Log.reportError(StringTable.SEARCH_FAILED_OFFLINE, error);
                    }
                }
            }
        });
    }

    private void showWidgetIfAutoShow()
    {
        if (autoShow)
        {
            App.getInstance().show(TrackSearch.instance.widget);
        }
    }

    /**
     * Changes and returns the editor's own query object, so the location, limit and licence key
     * set here stay on it.
     */
    private TourQuery createQuery()
    {
        // Location, limit and licence key are applied to the editor's query on every call.
        TourQuery query = this.queryFactory.getQuery();
        query.setLocation(this.location);
        query.max = TrackSearch.limit;
        query.license = LicenseManager.getInstance().getLicenseKey();
        return query;
    }

    public void loadResults(AltitudeSample loc)
    {
        // A null location is ignored, which keeps the previous location and skips the refresh.
        if (loc != null)
        {
            this.location = loc;
            refreshResults();
        }
    }

    @Override
    public void commandAction(Command c, Displayable d)
    {
        try
        {
            if (c == exitCmd)
            {
                // Exit from the widget while autoShow is set goes back to this form. Otherwise the
                // screen hides and the widget is dropped, so the next ensureWidget creates a new
                // one. In both cases the ticker is cleared and the query is saved.
                if (d == TrackSearch.instance.widget && autoShow)
                {
                    App.getInstance().show(screen);
                }
                else
                {
                    hide();
                    TrackSearch.instance.widget = null;
                }
                setTicker(null);
                submitSearch();
            }
            else if (c == refreshCmd)
            {
                // Reuses the current location, so it does nothing when none is known.
                loadResults(location);
            }
            else if (c == searchCmd)
            {
                TrackSearch.showSearch();
            }
            else if (d == TrackSearch.instance.widget)
            {
                // Commands from the widget are ignored while a tour is loading, so two loads
                // cannot start from one screen.
                if (loading)
                {
                    return;
                }
                int selected = TrackSearch.instance.widget.getSelectedIndex();
                if (selected >= 0)
                {
                    // Details are opened only for tourDetailsCmd, and navigation is forced only
                    // for showTourCmd. Any other widget command opens the tour with both flags
                    // false.
                    boolean browse = (c == tourDetailsCmd);
                    boolean alwaysNavigate = (c == showTourCmd);
                    openTrack(this.results.get(selected), browse, alwaysNavigate);
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Matches by track id. A current track with no id never matches.
     */
    private static boolean isCurrentTrack(LoadedTour track)
    {
        Track currentTrack = TrackSearch.app.getNavigator().getCurrentTrack();
        return (currentTrack != null) && (currentTrack.getId() != null) && currentTrack.getId().equals(track.track.getId());
    }

    /**
     * Mirrors the icon choice in buildItem: an item is disabled when it is not free and feature 0
     * is off.
     */
    private static boolean isDisabled(TourInfo item)
    {
        boolean isRegistered = Features.isEnabled(0);
        return (!item.isFree()) && !isRegistered;
    }

    /**
     * Loads the chosen tour in the background; a null item is ignored. Usage is counted once per
     * call when the task is scheduled, and a retry reschedules the same task without counting
     * again.
     */
    private void openTrack(final TourInfo item, final boolean browse, final boolean force)
    {
        if (item != null)
        {
            TaskScheduler.schedule(new BackgroundTask()
            {
                @Override
                public void onStart()
                {
                    setLoadingText(TrackSearch.instance.widget, StringTable.LOADING_TOUR);
                }

                // A settings flag selects between a ticker on the given screen and the app's busy
                // indicator. loading follows whether text was given.
                private void setLoadingText(Displayable callingScreen, String txt)
                {
                    loading = (txt != null);
                    if (Settings.getInstance().hasFlag(512))
                    {
                        if (txt != null)
                        {
                            callingScreen.setTicker(new Ticker(txt));
                        }
                        else
                        {
                            callingScreen.setTicker(null);
                        }
                    }
                    else
                    {
                        if (txt != null)
                        {
                            App.showBusy(true, txt);
                        }
                        else
                        {
                            App.showBusy(false, null);
                        }
                    }
                }

                @Override
                public void execute() throws Exception
                {
                    LoadedTour track
                            = TourSearchService.getInstance().loadTour(item);
                    if (track == null)
                    {
                        throw new Exception("Load Failed!");
                    }
                    // This flag is passed to showTrack. It is true when navigation is forced, the
                    // widget is sticky, the item is disabled, or the tour is already the
                    // navigator's current track.
                    boolean isCurrentTrack = force || TrackSearch.instance.widget.isSticky() || isDisabled(item) || isCurrentTrack(track);
                    if (browse)
                    {
                        TourDetailsScreen browser = new TourDetailsScreen(AppContext.get().getScreenContext());
                        browser.show(new TourInfo(track.track.toRecord()));
                    }
                    else
                    {
                        // The first point is the start position, used for the licence check and as
                        // the map position.
                        TrackPoint startPos = track.track.getPoint(0);
                        track.track.symbol = item.symbol;
                        if (!App.isCancelled())
                        {
                            MapLicense license = TrackSearch.app.getMapState().getLicense();
                            MapData topmap = null;

                            // Looks for a map in order: the current map's licence covering the
                            // start, then a map found from the track's bounds, then the first
                            // Atlas map containing the start. If none is found, the load fails
                            // with NO_MAP_FOR_TOUR.
                            boolean isLicensed = (license != null && license.covers(startPos));
                            if (!isLicensed)
                            {
                                // Look for a map covering the tour
                                MapManager.MapKey mapPoint = MapManager.getMapKey(track.track.getBoundsMin(), track.track.getBoundsMax());
                                if (mapPoint != null)
                                {
                                    topmap = MapManager.findMap(mapPoint);
                                    if (topmap != null)
                                    {
                                        isLicensed = true;
                                    }
                                }
                                if (!isLicensed)
                                {
                                    MapData[] map = Atlas.findMaps(Atlas.getMaps(3), startPos);
                                    if (map != null && map.length > 0)
                                    {
                                        topmap = map[0];
                                        if (topmap != null)
                                        {
                                            isLicensed = true;
                                        }
                                    }
                                }
                            }
                            if (!isLicensed)
                            {
                                throw new Exception(StringTable.NO_MAP_FOR_TOUR);
                            }
                            // The view is reset every time, but a map is opened only when another
                            // map was found. If the current licence covers the start, the current
                            // map stays.
                            AppContext.get().getMapHost().resetView();
                            if (topmap != null)
                            {
                                AppContext.get().openMap(topmap, MapPosition.of(startPos), MapView.MapType.MAP_TYPE_2D);
                            }
                            try
                            {
                                // A short pause before the track is shown; an interruption is
                                // ignored.
                                Thread.sleep(50);
                            } catch (Exception ex)
                            {
                            }
                            track.track.setName(item.name);
                            TrackSearch.app.getNavigator().showTrack(track.track, isCurrentTrack, NavMode.DEFAULT);
                            App.showBusy(false, null);
                            App.mainWindow.mainScreen.activate();
                        }
                    }
                }

                @Override
                public void onFinished()
                {
                    // The loading state is cleared before any error is handled, so the widget
                    // accepts commands again even if the retry dialog appears.
                    setLoadingText(TrackSearch.instance.widget, null); //loading done
                    if (error != null)
                    {
                        Log.logErrorDetail(StringTable.TOUR_LOAD_FAILED, error);
                        error.printStackTrace();
                        // Only IO failures offer a retry. OK reschedules this same task with the
                        // same item and flags, and either answer hides the screen. The early
                        // return skips the single-screen hide below.
                        if (error instanceof IOException)
                        {
                            final BackgroundTask task = this;
                            Dialogs.showConfirm(StringTable.RETRY_TITLE, StringTable.RETRY_QUESTION, new CommandListener()
                            {
                                @Override
                                public void commandAction(Command c, Displayable d)
                                {
                                    SearchResultsScreen.this.hide();
                                    if (c == Dialogs.okCommand)
                                    {
                                        TaskScheduler.schedule(task);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // On single-screen platforms the form is hidden after a successful load or
                    // after a failure that was not an IO error.
                    if (Platform.current.isSingleScreen())
                    {
                        SearchResultsScreen.this.hide();
                    }
                }
            });
            UsageCounter.getInstance().tourLoads++;
        }
    }

    /**
     * Reloads the search results for new GPS positions while the widget is visible.
     */
    static class SearchLocListener implements Observer<AltitudeSample>
    {
        /**
         * The screen whose loadResults is called for each qualifying fix.
         */
        private SearchResultsScreen screen;

        /**
         * Creates a listener for the given screen.
         */
        public SearchLocListener(SearchResultsScreen s)
        {
            screen = s;
        }

        /**
         * Invoked when a new position is reported.
         *
         * @param sample the new position.
         */
        @Override
        public void update(final AltitudeSample sample)
        {
            // Load search
            if (TrackSearch.instance != null
                    && TrackSearch.instance.widget != null)
            {
                // Reloads only for GPS fixes and only while the widget reports a visible mode
                // above zero. Other position samples are ignored.
                Widget v = TrackSearch.instance.widget.getWidget();
                if (sample instanceof GpsPosition && v != null
                        && v.getVisibleMode() > 0)
                {
                    // The reload is deferred through runLater. autoShow is cleared so that the
                    // refreshed results do not bring the widget forward.
                    App.runLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            autoShow = false;
                            screen.loadResults(sample);
                        }
                    });
                }
            }
        }

        /**
         * Equality depends only on the other object's toString, so any two SearchLocListener
         * instances are equal, and hashCode is constant to match.
         */
        @Override
        public boolean equals(Object other)
        {
            // All SearchLoc listeners compare equal
            return "SearchLoc".equals(other.toString());
        }

        @Override
        public int hashCode()
        {
            return "SearchLoc".hashCode();
        }

        @Override
        public String toString()
        {
            return "SearchLoc";
        }
    }
}

package fendelor.toursearch;

import shared.onyx.app.ActionIds;
import shared.onyx.events.ListenerEntry;
import shared.onyx.events.ObjectListener;
import shared.onyx.microedition.lcdui.ListWidget;

import fendelor.apps.common.AppContext;
import shared.onyx.app.AppHost;
import fendelor.rating.Settings;
import fendelor.dialogs.App;
import fendelor.dialogs.notify.Notifier;
import app.map.MapManager;

/**
 * Module that searches tours and shows the results in a widget.
 */
public class TrackSearch implements ObjectListener
{
    // reference to the shared object so we can release them on shutdown
    static AppHost app;
    static TrackSearch instance;

    /**
     * This is read once, when the class is initialised. Later changes to maxSearchResults are not
     * seen here.
     */
    static int limit = Settings.getInstance().maxSearchResults;

    public ListWidget widget;

    private TrackSearch()
    {
    }

    /**
     * Initialize this module.
     */
    public static void init(AppHost ctx)
    {
        app=ctx;
        instance=new TrackSearch();

        // Add handler to open search for local tours
        app.getEvents().getDispatcher().addListener(new ListenerEntry(ActionIds.TRACK_SEARCH, new ObjectListener()
        {
            @Override
            public void onEvent(Object obj)
            {
                // The event goes through showSearchIfReady, so it does nothing once shutdown has
                // cleared the instance.
                showSearchIfReady();
            }
        }), true);

        // Register for notifications with id 2
        Notifier.register(instance, new Integer(2));
    }

    public static void shutdown(AppHost ctx)
    {
        app = null;
        instance = null;
    }

    public static void showSearch()
    {
        // Mode 1 marks an online search and mode 2 an offline one. runQuery picks the error
        // message from this value.
        if (AppContext.isOnline())
        {
            App.getInstance().show(new SearchResultsScreen(1));
        }
        else
        {
            App.getInstance().show(new SearchResultsScreen(2));
        }
    }

    /**
     * Shows the cached results when notified with id 2.
     *
     * @param source the notification object
     */
    @Override
    public void onEvent(Object source)
    {
        if (source instanceof Integer &&
                ((Integer) source).intValue() == 2)
        {
            // This only asks whether cached results exist. Nothing is shown when the last search
            // was empty or none has run.
            boolean shouldShow = SearchResultsScreen.hasCachedResults();
            if (shouldShow)
            {
                // showCachedResults turns autoShow off so it does not open the widget itself. It
                // also creates the widget, so the widget is non-null when it is shown here.
                new SearchResultsScreen(0).showCachedResults();
                App.getInstance().show(widget);
            }
        }
    }

    public static void showSearchIfReady()
    {
        if (instance == null)
        {
            return;
        }

        if (MapManager.hasMaps())
        {
            showSearch();
        }
        else
        {
            // Without any map the search is not opened directly; ensureMaps receives a mode-1
            // screen instead.
            MapManager.ensureMaps(new SearchResultsScreen(1), null);
        }
    }

    public static String getTitle()
    {
        return("TrackSearch");
    }
}

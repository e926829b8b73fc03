/*
 * Draws and drives the controls layered over the map: the info banner, compass, scale bar,
 * rotation indicator, button bar, zoom panel, gesture items and a shared overlay. Touch, drag,
 * key, GPS, tile-progress and application events arrive here and are passed to those layers and to
 * the current MapView. setMapState binds that view, and several handlers use mapView without a
 * null check, so they expect it to have run first. Popup forms are tracked in currentForm and
 * opened or closed on the UI thread through Screen.runOnUi. Subclasses supply openMapList, which
 * startNavigation uses to build and cache the map menu screen.
 */
package app.map;

import javax.microedition.ui.Graphics;

import onyx.audio.Feedback;
import onyx.platform.Platform;

import render.track.TrackOverlay;
import render.track.TrackRenderer;

import shared.onyx.app.ActionSource;
import shared.onyx.app.BackgroundQueue;
import shared.onyx.app.Callback;
import shared.onyx.app.Geometry;
import shared.onyx.app.Log;
import shared.onyx.app.MapController;
import shared.onyx.app.MenuLabels;
import shared.onyx.app.PathElement;
import shared.onyx.app.Provider;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.StringList;
import shared.onyx.app.Transition;
import shared.onyx.app.View;
import shared.onyx.app.events.Dispatcher;
import shared.onyx.app.events.EventSource;
import shared.onyx.app.events.Listener;
import shared.onyx.display.LayoutProperties;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationService;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.AvEntry;
import shared.onyx.gps.GpsEvent;
import shared.onyx.gps.GpsFix;
import shared.onyx.gps.LocationListener;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuContext;
import shared.onyx.menu.MenuItem;
import shared.onyx.style.Styles;
import shared.onyx.microedition.lcdui.Popup;
import shared.onyx.microedition.lcdui.PressListener;
import shared.onyx.tiles.TileLoader;
import shared.onyx.tiles.TileProgressListener;
import shared.onyx.tiles.TileSource;
import shared.onyx.track.Track;
import shared.onyx.ui.Entry;
import shared.onyx.poi.category.PoiCategoryForm;
import shared.onyx.zoom.ZoomController;
import shared.onyx.zoom.ZoomModel;
import shared.onyx.zoom.ZoomPanel;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.ApplicationState;
import fendelor.apps.common.DeviceCapabilities;
import fendelor.apps.common.ApplicationEvent;
import fendelor.apps.common.MapHost;
import fendelor.apps.common.MenuForm;
import fendelor.apps.common.PanelView;
import fendelor.apps.common.Requester;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.content.poi.source.DefaultPoiProvider;
import fendelor.content.poi.source.PoiProvider;
import fendelor.content.poi.source.PoiUpdate;
import fendelor.controls.ControlsPanel;
import fendelor.controls.ToolButton;
import fendelor.dialogs.BarItem;
import fendelor.dialogs.Button;
import fendelor.dialogs.ButtonBar;
import fendelor.dialogs.GestureLayer;
import fendelor.dialogs.ImageButton;
import fendelor.dialogs.Layer;
import fendelor.dialogs.MessageBox;
import fendelor.dialogs.Screen;
import fendelor.dialogs.TrackDialog;
import fendelor.latlon.IdGenerator;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;
import fendelor.poi.PoiSettings;
import fendelor.rating.ProgressTask;
import fendelor.rating.Settings;
import fendelor.rating.Themes;
import fendelor.rating.UsageStats;
import fendelor.tracking.TrackingService;
import fendelor.tracking.panels.Panel;
import fendelor.tracking.panels.TrackPanel;
import fendelor.tracking.panels.WaypointPanel;
import fendelor.util.CoordinateFormat;
import fendelor.util.RepeatingTask;
import fendelor.util.ScaledMap;
import shared.onyx.app.TaskScheduler;
import fendelor.util.TrackingMode;

/**
 * Implementation of map gui functions. Layers specific implementations of abstract methods.
 */
public abstract class MapGuiLayer extends Layer
        implements MapController, TileProgressListener, LocationListener, AppEventListener, MapHost {

    /**
     * Static, so shared by every instance; updateState compares the incoming owner and requester
     * with these two by reference, not with equals.
     */
    private static Requester lastRequester;
    private static Object lastOwner;

    /**
     * Overlay layer.
     */
    protected static OverlayLayer overlay;

    /**
     * Reference to this class to satisfy static access requirements
     */

    /**
     * events for position changes
     */
    private Dispatcher<AltitudeSample> positionEvents = new Dispatcher<>();

    /**
     * Returns the position change dispatcher
     *
     * @return dispatcher of position changes
     */
    public EventSource<AltitudeSample> getPositionEvents() {
        // The dispatcher itself is returned, so listeners added through it receive each sample
        // that onPositionChanged dispatches, on the caller's thread and before the background
        // elevation lookup runs.
        return positionEvents;
    }

    /**
     * Returns a composite view responsible for layer events and gestures
     *
     * @return composite view
     */
    public View getCompositeView() {
        // Built in the constructor, so it is non-null once construction finishes; updateLayout
        // applies the platform's gravity to it.
        return compositeView;
    }

    // composite view receives Gesture events
    private GestureLayer gestures = new GestureLayer();

    /**
     * Wraps the gesture layer, which holds the route item added by setNavigationPath and gets
     * first pick of presses and drags.
     */
    private CompositeView compositeView;

    /**
     * Info banner layer.
     */
    public InfoLayer infoLayer;

    /**
     * Compass Layer. Draws rotatable graphic.
     */
    protected CompassLayer compassLayer;

    /**
     * Scale bar layer.
     */
    protected ScaleLayer scaleLayer;


    /**
     * Caching of current map. Used as second condition for a map change.
     */
    private MapData lastMap;

    /**
     * Last time a key was pressed
     */
    private long lastKeyTime = 0;

    /**
     * Map Rotation in degree
     */
    private int rotation;

    /**
     * Shows the map rotation: setRotation sets its angle, and a press inside it resets the map
     * rotation in onPress.
     */
    protected RotationLayer rotationLayer;

    /**
     * Button bar with stats, positioning ...
     */
    protected ButtonBar buttonBar;

    /**
     * Active zoom/rotation controller
     */
    protected ZoomController zoomController;

    /**
     * Active controls panel
     */
    private ControlsPanel controlsPanel;

    /**
     * Current Screen when open.
     */
    private Popup currentForm;

    /**
     * Route Item to be activated.
     */
    private RouteItem routeItem = null;

    /**
     * Last fetched position
     */
    private AltitudeSample currentPos;

    /**
     * Active Auto Hider. Call wake() to postpone banner hiding.
     */
    private RepeatingTask autoHideTimer;

    /**
     * Cached map menu screen
     */
    private MapMenuScreen mapMenu;

    /**
     * Time when info layer has been clicked last. synchronizing tap time.
     */
    private long lastTapTime;

    /**
     * A thread waiting for map progress
     */
    private Thread hideThread;
    /**
     * Shared with hideThread, which reads them on its own thread. progressActive is set by each
     * report of 0 or at least 100 and is cleared by the thread on each pass; progressStalled is
     * set by reports between those values and stops the thread from clearing the message.
     */
    private boolean progressActive, progressStalled;


    // trackOverlay for displaying tracks.
    TrackOverlay trackOverlay;

    /**
     * Both panels are created lazily on the UI thread by onEvent and then reused for later show
     * and hide events.
     */
    Panel trackPanel;
    Panel waypointPanel;

    /**
     * Created in the constructor, started in onShow and refreshed by refreshTracks; addTrackItem
     * checks it for null before use.
     */
    TrackRenderer trackRenderer;

    /**
     * Current map view.
     */
    protected MapView mapView;

    // button for gravity toggle
    public static ToolButton posButton = new ToolButton(7, "pos.svg", "POS", 16, false);

    // stats button for map information
    public static ToolButton statsButton = new ToolButton(2, "statsettings.svg", "STATISTIK", 16, true);
    /**
     * These labels are read from StringTable once, when the class loads.
     */
    public static String mapLabel = StringTable.map;
    public static String searchLabel = StringTable.searchLabel;
    public static String sensorLabel = StringTable.sensor;

    // sensor menu
    boolean suppressed = false;

    /**
     * Toggles a sensors menu: it opens a new MenuForm when none is current, otherwise it closes
     * the current form. The suppressed argument is read when this field initializer runs, so later
     * changes to the field do not reach the button.
     */
    ImageButton sensorButton = new ImageButton(3, "sensor.svg", "sensor.svg", true, null, suppressed) {
        @Override
        public boolean onClick() {
            // Any non-menu popup that is open counts as no menu here; showForm then replaces it
            // with the sensors menu.
            if (currentForm == null || !(currentForm instanceof MenuForm)) {
                MenuForm oMenu = new MenuForm(StringTable.sensorsTitle, null, mapView.getContext());
                MapGuiLayer.this.showForm(oMenu);
            } else {
                MapGuiLayer.this.closeForm();
            }
            return true;
        }
    };


    // Internal search functions.
    private Button searchButton;

    /**
     * Creates a new map control view which listens to gestures and keyboard events.
     *
     * @throws Exception if view can not be created
     */
    public MapGuiLayer()
            throws Exception {
        // These sizes only feed the ZoomModel below; updateLayout later resizes every layer from
        // getLayerWidth and getLayerHeight.
        int height = getLayerHeight();
        int width = getLayerWidth();

        // A positive forced size replaces the measured one. Zero or a negative value keeps the
        // layer's own size.
        if (DisplayOverride.forcedHeight > 0) {
            height = DisplayOverride.forcedHeight;
        }

        if (DisplayOverride.forcedWidth > 0) {
            width = DisplayOverride.forcedWidth;
        }

        // Each helper layer gets this layer as its host, so later calls on it reach back into this
        // instance.
        infoLayer = new InfoLayer(this);
        compassLayer = new CompassLayer(this);

        // overlay is static, so each construction replaces the overlay that every instance paints
        // and hit-tests.
        overlay = new OverlayLayer(this) {
        };
        scaleLayer = new ScaleLayer(this);

        compositeView = new CompositeView(gestures);
        rotationLayer = new RotationLayer();

        // Added to the button bar below as its first item; a tap hands off to the application's
        // search.
        searchButton = new ImageButton(0, "search_a.svg", null, false, null, false) {

            @Override
            public boolean onClick() {
                AppContext.getInstance().openSearch();
                return true;
            }
        };
        // Build menu items
        final MenuItem item2D = new MenuItem(MenuLabels.MAP_2D, Styles.PLAIN) {
            // Each map-type item disables itself while its type is already shown, and all of them
            // are disabled before a MapView is bound.
            @Override
            public Object onSelect(MenuContext context, ActionSource source) {
                MapGuiLayer.this.onMenuMap2D();
                return null;
            }

            /**
             * Is feature enabled
             *
             * @return is enabled
             */
            @Override
            public boolean isEnabled() {
                return mapView != null && mapView.getMapType() != MapView.MapType.MAP_TYPE_2D;
            }
        };

        final MenuItem item3D = new MenuItem(MenuLabels.MAP_3D, Styles.PLAIN) {
            @Override
            public Object onSelect(MenuContext context, ActionSource source) {
                MapGuiLayer.this.onMenu3D();
                return null;
            }

            /**
             * Is feature enabled
             *
             * @return is enabled
             */
            @Override
            public boolean isEnabled() {
                return mapView != null && mapView.getMapType() != MapView.MapType.MAP_TYPE_3D;
            }
        };

        final MenuItem itemVector = new MenuItem(MenuLabels.MAP_VECTOR, Styles.PLAIN) {
            @Override
            public Object onSelect(MenuContext context, ActionSource source) {
                MapGuiLayer.this.onMenuVector();
                return null;
            }

            /**
             * Is feature enabled
             *
             * @return is enabled
             */
            @Override
            public boolean isEnabled() {
                return mapView != null && mapView.getMapType() != MapView.MapType.MAP_TYPE_VECTOR;
            }
        };

        // The vector entry is offered only on platforms that report vector map support; otherwise
        // the menu has two entries.
        if (Platform.current.supportsVectorMaps()) {
            menuItems = new MenuItem[]{item2D, item3D, itemVector};
        } else {
            menuItems = new MenuItem[]{item2D, item3D};
        }
        // Bar order is search, stats, position. The position button starts selected, and
        // applyDefaultMode and the other mode setters select it again on each map change.
        BarItem[] barItems = new BarItem[]{searchButton, statsButton, posButton};
        posButton.setSelected(true);

        // The bar collapses after any press it handles, so a button tap does not leave it
        // expanded.
        buttonBar = new ButtonBar(barItems, ButtonBar.DEFAULT_LAYOUT) {

            @Override
            public boolean handlePress(int x, int y) {
                boolean handled = super.handlePress(x, y);

                if (handled) {
                    collapse();
                }

                return handled;
            }

            // Its own bounds count as a hit before the inherited test, so presses anywhere inside
            // the bar reach it.
            @Override
            public boolean hitTest(int x, int y) {
                if (isInside(x, y)) {
                    return true;
                }

                return super.hitTest(x, y);
            }

            @Override
            public void setVisible(boolean d) {
                super.setVisible(d);
            }

            // Only ToolButtons are acted on, by their id. The return value is always 0 whatever
            // the item.
            @Override
            public int onButtonClicked(BarItem item) {
                if (!(item instanceof ToolButton)) {
                    return 0;
                }

                int id = ((ToolButton) item).getId();

                switch (id) {
                    // Clicking the stats button clears its flag 2; no other state changes here.
                    case 2:
                        statsButton.clearFlag(2);
                        break;
                    case 7: {
                        // follow starts as posButton's flag 2 at click time and ends as the
                        // following state passed to setFollowing. Flag 64 is set only together
                        // with TrackingMode.setPaused(true).
                        boolean follow = posButton.hasFlag(2);
                        boolean recording = AppContext.getInstance().isRecording();
                        boolean pause = AppContext.getInstance().isPaused();

                        // With the map bound to a live position, the click walks a decision table.
                        // Example: fix present, not following, flag 2 clear, so the first branch
                        // sets flag 2, unpauses and ends with setFollowing(true). Example:
                        // recording, flag set, following, not paused, so the third branch stops
                        // recording and ends with setFollowing(false).
                        if (!mapView.isStandalone()) {
                            if (mapView.hasFix() && !mapView.isFollowing() && !follow) {
                                posButton.setFlag(2);
                                posButton.clearFlag(64);
                                TrackingMode.setPaused(false);
                                follow = true;
                                // Start internal gps if no recording active and position not enabled
                            } else if (!recording && !follow) {
                                posButton.setFlag(2);
                                posButton.clearFlag(64);
                                AppContext.getInstance().startRecording();
                                TrackingMode.setPaused(false);
                            }
                            // stop tracking
                            else if (!(follow && mapView.isFollowing() && pause)) {
                                if (recording) {
                                    posButton.clearFlag(2);
                                    posButton.clearFlag(64);

                                    // A locked info layer keeps the recording running, but the
                                    // flags are still cleared and following still stops.
                                    if (!infoLayer.isLocked()) {
                                        if (pause) {
                                            AppContext.getInstance().stopPausedRecording();
                                        } else {
                                            AppContext.getInstance().stopRecording();
                                        }
                                    }

                                    TrackingMode.setPaused(false);
                                    follow = false;
                                }

                                // gravity mode
                                else if (mapView.isFollowing()) {
                                    follow = false;
                                }
                            }

                            // Toggle pause
                            else {
                                // Pausing clears flag 2 and sets flag 64 while keeping the map
                                // following, so applyDefaultMode later leaves flag 2 clear for a
                                // paused view.
                                posButton.clearFlag(2);
                                posButton.setFlag(64);
                                TrackingMode.setPaused(true);
                                follow = true;
                            }

                            if (follow) {
                                MapGuiLayer.this.setFollowing(true);
                            } else {
                                MapGuiLayer.this.setFollowing(false);
                            }
                        }

                        // map in standalone mode
                        else {
                            // Standalone maps never call setFollowing. Pause is cleared, the
                            // tracking state reset, and recording is brought in line with the
                            // click-time flag: started when the flag is set and nothing records,
                            // stopped when recording without it.
                            TrackingMode.setPaused(false);
                            TrackingMode.setState(0);

                            if (!recording && follow) {
                                AppContext.getInstance().startRecording();
                            } else if (recording && !follow) {
                                AppContext.getInstance().stopRecording();
                            }
                        }

                        break;
                    }
                }

                return 0;
            }
        };

        // Showing the zoom panel also refreshes the controls panel, once that panel exists.
        zoomController = new ZoomPanel(new ZoomModel(width, height, this)) {
            @Override
            public void setVisible(boolean b) {
                super.setVisible(b);

                if (b && controlsPanel != null) {
                    controlsPanel.update();
                }
            }
        };

        // The panel must exist before initControlsPanel, which shows it on platforms that have
        // one.
        controlsPanel = new ControlsPanel(zoomController);
        initControlsPanel();

        AppContext.register(this);

        // create a map rendering
        trackRenderer = new TrackRenderer();
        // Registers the setting and applies it. During construction mapView is still null, so
        // onSettingChanged only records nothing and the value takes effect on the next map change.
        registerAutoPositionSetting();

        // Listen to POI updates
        DefaultPoiProvider.getInstance().getUpdates().addListener(new Listener<PoiUpdate>() {
            @Override
            public void handle(PoiUpdate arg) {
                // Any POI update reloads the bound view, so updates are expected only after
                // setMapState has set mapView.
                mapView.reload(true);
            }
        });
    }

    /**
     * Set forms navigation path
     *
     * @param path path elements
     * @param link link to load
     * @param req requester
     */
    @Override
    public void setNavigationPath(final PathElement[] path, final String link, final Requester req) {
        // remove an existing route item first
        if (routeItem != null) {
            // Only one route item lives in the gesture layer at a time; the old one is removed
            // even when the new request ends up hidden.
            gestures.removeItem(routeItem);
            routeItem = null;
        }

        // show the route for non-silent or forced requests only
        if (!req.isSilent() || req.isForced()) {
            // create new route
            routeItem = new RouteItem(IdGenerator.next(), path, link, req.getMode());
            // Uses the same overlay alignment that updateLayout applies later, so the route item
            // lines up with the banner and button bar.
            routeItem.setAlignment(Platform.current.getDisplayProperties().getOverlayAlignment());
            gestures.addItem(routeItem);
            // The usage counter grows only for routes actually shown, not for silent requests.
            UsageStats.getInstance().routesShown++;
        }

        // refresh view
        requestRepaint();
    }

    /**
     * Sets the active form.
     *
     * @param dCol form to show
     */
    @Override
    public void showForm(final Popup dCol) {
        // Callable from any thread; the form is attached later on the UI thread, so currentForm
        // does not change before this returns.
        Screen.runOnUi(new Runnable() {
            public void run() {
                attachForm(dCol);
            }
        });
    }

    /**
     * Installs a press listener that closes the form on the next press. It returns whether a form
     * was open, so that press is consumed only when it closed something.
     */
    private void attachForm(Popup dCom) {
        // close the form on a press outside of it
        Screen.getCanvas().getInputHandler().setPressListener(new PressListener() {
            @Override
            public boolean onPointerPressed(int mzType, int pressed) {
                boolean hasForm = currentForm != null;

                closeForm();
                return hasForm;
            }
        });

        // Any previous form is closed first, so at most one popup is open.
        dismissForm();
        currentForm = dCom;

        // The form opens 5 px below the info banner, or 5 px below the button bar height when the
        // bar is visible.
        int yStartPos = infoLayer.getBottom() + 5;

        // The bar height replaces the banner offset rather than adding to it. Example: banner
        // bottom 40 with the bar hidden gives y 45; a visible bar of height 60 gives y 65.
        if (buttonBar.isVisible()) {
            yStartPos = buttonBar.getHeight() + 5;
        }

        // open menu form
        dCom.open(Screen.getMainView().contentX, yStartPos, new Transition(
                Transition.Style.ShiftFromTop));
    }

    /**
     * Sets active Track and opens track management panel
     *
     * @param track track to show
     * @param mapShow make map visible too And show extra panel
     */
    @Override
    public void showTrack(final Provider<Entry> track,
                          final boolean mapShow) {
        // A null track is ignored. Otherwise the dialog is built on the UI thread and passed to
        // showForm, which queues one more UI step before attaching it.
        if (track != null) {
            Screen.runOnUi(new Runnable() {
                public void run() {
                    dismissForm();
                    TrackDialog fDlg = new TrackDialog(track, mapShow);

                    showForm(fDlg);
                }
            });
        }
    }

    /**
     * Is a popup form open
     *
     * @return is active
     */
    private boolean hasForm() {
        // Checks only the field, so a close queued by closeForm still counts as open until its
        // runnable runs.
        return currentForm != null;
    }

    /**
     * Asynchronous like showForm; callers that need the prior state, such as onBack and onPress,
     * read hasForm before calling this.
     */
    public void closeForm() {
        Screen.runOnUi(new Runnable() {
            public void run() {
                dismissForm();
            }
        });
    }

    /**
     * Closes the popup and clears the field; it does nothing when no form is open, so repeated
     * calls are harmless.
     */
    private void dismissForm() {
        if (currentForm != null) {
            currentForm.close();
            currentForm = null;
        }
    }

    /**
     * Udpates current form state.
     *
     * @param anx owner of the layer
     * @param req requester selecting Layer
     * @return true if current form changes
     */
    public static boolean updateState(Object anx, Requester req) {
        // Identity check on both values. Example: calling twice with the same owner and requester
        // returns true, then false; any different pair returns true and becomes the new pair.
        if (lastOwner == anx && lastRequester == req) {
            return false;
        }

        lastRequester = req;
        lastOwner = anx;

        return true;
    }

    /**
     * Registers the auto position setting and applies its value.
     */
    private void registerAutoPositionSetting() {
        // The setting defaults to the string "false"; onSettingChanged reads it back as a boolean.
        Settings.getInstance()
                .register("auto position mode", "false",
                        new PropertyDescriptor(16, 2, 2, StringTable.autoPosition, StringTable.autoPositionHelp, PropertyDescriptor.NO_HINT, this));
        // Applies the stored value right away; this only takes effect once mapView is set.
        onSettingChanged("auto position mode");
    }

    /**
     * Set in the constructor to two or three map-type items, depending on vector support, and
     * shared by every menu built here.
     */
    private MenuItem[] menuItems;

    private MenuForm createMenu(final MapContext mapContext) {
        // Each opening reloads the items with the bound view's current context, so the enabled map
        // types match the view at that moment.
        return new MenuForm(StringTable.sensorsTitle, menuItems, mapContext) {
            @Override
            protected void onOpen(ActionSource sr) {
                setItems(menuItems, mapView.getContext());
            }
        };
    }

    /**
     * Each change is stored in PoiSettings before the view reloads, so the reload draws with the
     * new categories or radius state.
     */
    private PoiCategoryForm createPoiPanel(StringList<Integer> initialCategories, boolean isRadius, PoiProvider listener) {
        // Add settings panel
        PoiCategoryForm settingsItem = new
                PoiCategoryForm(initialCategories, isRadius, listener) {

                    @Override
                    protected void onCategoriesChanged(StringList<Integer> newCats) {
                        PoiSettings.getInstance().setCategories(newCats);
                        mapView.reload(true);
                    }

                    @Override
                    protected void onRadiusChanged(boolean newStatus) {
                        PoiSettings.getInstance().setRadiusEnabled(newStatus);
                        mapView.reload(true);
                    }
                };

        settingsItem.setTheme(Themes.getDefault());

        return settingsItem;
    }

    /**
     * Clears an active route from screen
     */
    @Override
    public void clearRoute() {
        // Reads the field once, closes that screen, then drops the cache so the next
        // startNavigation builds a fresh menu and map list.
        MapMenuScreen menu = mapMenu;

        if (menu != null) {
            menu.close();
        }

        mapMenu = null;
    }

    @Override
    public void startNavigation() {
        // A cached screen is refreshed with the current context and POI settings and shown again
        // without reloading the map list.
        if (mapMenu != null) {
            mapMenu.update(menuItems, mapView.getContext(), PoiSettings.getInstance().getCategories(), PoiSettings.getInstance().isRadiusEnabled());
            showForm(mapMenu);

            return;
        }

        // The progress message stays up until the subclass's openMapList calls back with the
        // browser.
        Screen.showProgress(true, StringTable.loadingMapList);

        openMapList(new Callback<MapBrowser>() {
            @Override
            public void onResult(final MapBrowser mList) {
                Screen.showProgress(false, StringTable.loadingMapList);

                // The context is taken when the list arrives, not when navigation started.
                final MapContext context = mapView.getContext();
                final MenuForm settingsMenu = createMenu(context);

                // update the menu when a map gets selected
                mList.setOnMapSelected(new Callback<MapData>() {
                    @Override
                    public void onResult(MapData md) {
                        // Selecting a map refreshes both the settings menu and the cached screen,
                        // provided a view is still bound.
                        if (mapView != null) {
                            settingsMenu.setItems(menuItems, mapView.getContext());
                            // show panel with current map selected.
                            mapMenu.update(menuItems, mapView.getContext(), PoiSettings.getInstance().getCategories(), PoiSettings.getInstance().isRadiusEnabled());
                        }
                    }
                });

                mList.setTheme(Themes.getDefault());
                settingsMenu.setTheme(Themes.getDefault());

                // Builds the three-part screen from the map list, the POI category panel and the
                // settings menu, caches it for later calls and shows it.
                mapMenu = new MapMenuScreen(
                        mList, createPoiPanel(PoiSettings.getInstance().getCategories(), PoiSettings.getInstance().isRadiusEnabled(),
                        DefaultPoiProvider.getInstance()), settingsMenu);
                showForm(mapMenu);
            }
        });
    }

    @Override
    public void onSettingChanged(String key) {
        // Only the auto position key is handled; nothing happens until a view is bound.
        if (key.equals("auto position mode")) {
            if (mapView != null) {
                mapView.setAutoPosition(Settings.getInstance().getBoolean("auto position mode"));
            }
        }
    }

    // Track extension ...
    public void addTrackItem(Track trackItem) {
        // Tracks added before a renderer exists are ignored.
        if (trackRenderer != null) {
            trackRenderer.addTrack(trackItem);
        }
    }

    /**
     * Sets or clears this layer as progress listener of the tile loader
     *
     * @param owner true to clear the listener
     */
    @Override
    public void setLocationOwner(boolean owner) {
        // The flag works inversely: true removes this layer as the tile loader's progress
        // listener, false installs it.
        TileLoader.getInstance().setProgressListener(owner
                ? null : this);
    }

    /**
     * Enables a map object Layer.
     *
     * @param aFlag flag
     */
    public void setFollowing(boolean aFlag) {
        // Expects setMapState to have bound mapView.
        mapView.setFollowing(aFlag);
    }

    /**
     * Apply out 2D/3D view mode.
     */
    private void applyDefaultMode() {
        // show stats
        statsButton.setSelected(false);
        // The position button flag follows the view. Following and not paused (flag 64 clear) sets
        // flag 2; not following clears both flags, so the next position click starts from a clean
        // state.
        posButton.setSelected(true);
        buttonBar.reset();

        if (mapView.isFollowing()) {
            if (!posButton.hasFlag(64)) {
                posButton.setFlag(2);
            }
        }

        else {
            posButton.clearFlag(2);
            posButton.clearFlag(64);
        }

        // Reapplies auto positioning to the newly bound view; failures here are ignored so the
        // mode switch still completes.
        try {
            onSettingChanged("auto position mode");
        } catch (Exception ignored) {
        }
    }

    /**
     * Same reset as the default mode but hides the info banner and leaves the position flags
     * alone.
     */
    private void applyVectorMode() {
        // show stats
        statsButton.setSelected(false);
        posButton.setSelected(true);
        buttonBar.reset();
        infoLayer.setVisible(false);

        try {
            onSettingChanged("auto position mode");
        } catch (Exception ignored) {
        }
    }

    /**
     * Enable 3D mode
     */
    private void apply3DMode() {
        // show stats
        statsButton.setSelected(false);
        // The 3D mode also hides the banner and resets the scale bar with scale 0 at the map
        // center; a scale failure is logged and does not stop the switch.
        posButton.setSelected(true);
        buttonBar.reset();
        infoLayer.setVisible(false);

        try {
            scaleLayer.update(scaledMapOf(mapView, mapView.getMapDescriptor()),
                    0.0f, mapView.getCenter());
        } catch (Exception ignored) {
            Log.error("setScale", ignored);
        }
    }

    private static boolean is3dSupported() {
        boolean supported;

        try {
            // High-end platforms skip every other check.
            if (Platform.current.isHighEnd()) {
                return true;
            }
            // Otherwise all three must hold: device 3D support, both screen sides at least 270 px,
            // and an SdkVersion property above 7. Example: a 240x320 screen is small, so the
            // result is false.
            supported = DeviceCapabilities.getInstance().supports3d
                    ;
            boolean isSmall = (Screen.screenSize.getWidth() < 270) ||
                    (Screen.screenSize.getHeight() < 270);
            boolean oldSdk = Integer.parseInt(AppContext.getInstance().getProperty("SdkVersion")) <= 7;

            if (!supported || isSmall || oldSdk) {
                supported = false;
            }

            // unless user enabled the feature :)
            if (Settings.getInstance().getBoolean("prop_3d_notsupported")) {
                Log.info("User has enabled 3D beta!");
                supported = true;
            }
        } catch (Exception ex) {
            // Any exception, including a missing or non-numeric SdkVersion making parseInt throw,
            // means no 3D.
            Log.error("#is3dPossibleForCurrentDevice", ex);
            return false;
        }

        return supported;
    }

    /**
     * Returns an appropriate map for viewing.
     */
    private Atlas getMapForType(MapView.MapType mTyp, AltitudeSample aPos) {
        try {
            // The vector type always uses one fixed named atlas, with no state lookup and no range
            // check.
            if (mTyp == MapView.MapType.MAP_TYPE_VECTOR) {
                return Atlas.findByName("Vektorkarte World");
            } else {
                // Other types start from the last map opened with that type, as recorded in the
                // application state.
                ApplicationState.MapState lMap = AppContext.getInstance().getApplicationState()
                        .getLastOpenedMapByType(mTyp);

                MapData mDescriptor = (lMap != null) ? Atlas.findById(lMap.mMapId)
                        : null;

                // no map found for a 2D or 3D type: fall back to OpenStreetMap
                if (mDescriptor == null) {
                    if (mTyp == MapView.MapType.MAP_TYPE_2D || mTyp == MapView.MapType.MAP_TYPE_3D) {
                        mDescriptor = Atlas.findByName("OpenStreetMap");
                    }
                }

                // map found but position out of map range
                if ((mDescriptor != null) && (aPos != null) && !mDescriptor.contains(aPos)) {
                    return Atlas.findByName("OpenStreetMap");
                }

                // A found descriptor that is not an Atlas makes this cast throw, which the catch
                // turns into null.
                return (Atlas) mDescriptor;
            }
        } catch (Exception e) {
            Log.error("#getMapDescriptorForMapType", e);

            return null;
        }
    }

    /**
     * Switches the map view to the given map type.
     */
    public boolean setMapType(MapView.MapType aType) {
        // 3D not supported
        if (!is3dSupported()) {
            // When the 3D check fails, every requested type, including vector and 2D, only forces
            // 2D drawing, and the call still reports true.
            Screen.force2d = true;
            Screen.getMainView().invalidate();
            mapView.refresh();

            return true;
        }

        boolean opened = false;

        Screen.force2d = false;

        // dont set if type did not change
        if (aType == mapView.getMapType()) {
            return true;
        }

        Atlas md = getMapForType(aType, null);

        if (md != null) {
            // A map opens when it has elevation, when the vector type is asked for, or when its
            // provider is online; otherwise an error explains that 3D needs elevation data, and
            // the result stays false.
            if ((md.hasElevation() || (aType == MapView.MapType.MAP_TYPE_VECTOR)) ||
                    (md.getProvider().isOnline())) {
                opened = AppContext
                        .getInstance().openMap(md, mapView.getViewport(), aType);
            }

            else {
                MessageBox.showError(StringTable.map3d,
                        StringTable.noElevationFor3d);
            }
        } else {
            MessageBox.showError(StringTable.map3d,
                    StringTable.noMapForView);
        }

        return opened;
    }

    /**
     * Switches to 2D
     */
    public boolean switchTo2D() {
        // not in standalone mode
        if (!mapView.isStandalone()) {
            // With a live position, the 2D map is chosen for the current center; if none is found
            // or the lookup throws, the map list opens instead. Either way the result is true.
            try {
                AltitudeSample currentSample = mapView.getCenter();
                Atlas atlas = getMapForType(MapView.MapType.MAP_TYPE_2D, currentSample);

                if (atlas != null) {
                    AppContext.getInstance()
                            .openMap(atlas, mapView.getViewport(), MapView.MapType.MAP_TYPE_2D);
                    return true;
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            AppContext.getInstance().showMapList();
        } else {
            // Standalone maps keep their data and only clear the forced 2D flag before refreshing.
            Screen.force2d = false;
            mapView.refresh();
        }

        return true;
    }

    // interface back callback to enable timed info messages
    @Override
    public void showMessage(String msg, int type) {
        // Message calls are passed to the info banner unchanged.
        infoLayer.showMessage(msg, type);
    }

    @Override
    public void showTimedMessage(String msg, int type, boolean fullType) {
        infoLayer.showTimedMessage(msg, type, fullType);
    }

    @Override
    public String[] getMessageLines(int msgType) {
        return infoLayer.getMessageLines(msgType);
    }

    @Override
    public void onPositionChanged(final AltitudeSample position) {
        // notify position listeners
        positionEvents.dispatch(position);

        if (trackOverlay != null) {
            trackOverlay.setPos(position);
        }

        // look up elevation in background
        BackgroundQueue.submit(new Runnable() {
            // The lookup runs at low priority and writes the altitude into the same sample object,
            // so listeners holding it see the altitude change later. The sample is added to
            // tracking only after that lookup, and any failure just prints the stack trace.
            public void run() {
                try {
                    ElevationModel loader = ElevationService.getInstance();

                    position.setAltitude(loader.getAltitude(position, false));
                    TrackingService.getInstance().addPosition(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, SchedulerPriorities.LOW);

        // The banner shows the position and triggers a repaint only while it is tracking.
        if (infoLayer.isTracking()) {
            infoLayer.setPosition(position);
            requestRepaint();
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Registration with the scheduler happens on every show.
        if (TaskScheduler.current != null) {
            TaskScheduler.current
                    .register(this);
        }

        if ((autoHideTimer == null) && (zoomController != null)) {
            // Created once, on the first show after the zoom controller exists. Each tick hides a
            // visible zoom controller and reschedules itself; onPress and onKeyPressed call wake()
            // to postpone the next hide.
            autoHideTimer = new RepeatingTask(16) {
                @Override
                public void onTick() {
                    if (zoomController.isVisible()) {
                        zoomController.setVisible(false);
                        MapGuiLayer.this.requestRepaint();
                    }

                    reschedule();
                }

                @Override
                public String toString() {
                    return "autoHide - " + super.toString();
                }
            };

            TaskScheduler.current
                    .register(autoHideTimer);
        }

        // Rendering of tracks starts with each show.
        if (trackRenderer != null) {
            trackRenderer.start();
        }
    }

    @Override
    public void setInfoVisible(boolean aFlag) {
        infoLayer.setVisible(aFlag);
    }

    @Override
    public boolean isInfoVisible() {
        return infoLayer.isVisible();
    }

    /**
     * Update layout. Calls each layer with new dimension of the map
     */
    @Override
    public void updateLayout() {
        int width = getLayerWidth();
        int height = getLayerHeight();

        // A popup's position depends on banner and bar sizes, so any open form is closed before
        // they change.
        closeForm();

        // Update widget Layers
        LayoutProperties oProps = Platform.current.getDisplayProperties();

        // Banner, bar, rotation and route item share the overlay alignment; compass and scale use
        // their own.
        buttonBar.setAlignment(oProps.getOverlayAlignment());
        infoLayer.setAlignment(oProps.getOverlayAlignment());
        rotationLayer.setAlignment(oProps.getOverlayAlignment());

        if (routeItem != null) {
            routeItem.setAlignment(oProps.getOverlayAlignment());
        }

        // view gravity applied to composite view
        compositeView.setGravity(Platform.current.getDisplayProperties().getHorizontalGravity(),
                Platform.current.getDisplayProperties().getVerticalGravity());
        compassLayer.setAlignment(oProps.getCompassAlignment());
        scaleLayer.setAlignment(oProps.getScaleAlignment());

        // set map size
        compassLayer.setSize(width, height);
        // Each layer gets the full layer size and places itself inside it by its alignment.
        rotationLayer.setSize(width, height);
        overlay.setSize(width, height);
        infoLayer.setSize(width, height);
        scaleLayer.setSize(width, height);

        zoomController.setSize(width, height);
        // A relayout always ends with the zoom controller hidden and the button bar shown.
        zoomController.setVisible(false);

        // set button bar dimensions
        buttonBar.setSize(width, height);
        buttonBar.setVisible(true);

        // initialize gestures
        gestures.setSize(width, height);
    }

    @Override
    public int getButtonBarHeight() {
        // The same height is used as the map's top inset in setMapState and as the popup offset in
        // attachForm.
        return buttonBar.getHeight();
    }

    @Override
    public void onEvent(ApplicationEvent type, Object data) {
        // add new track to view.
        if (type == AppEventListener.TRACK_SHOWN) {
            // Only local tracks marked visible are shown; any earlier track in the tracking
            // service is cleared first.
            if (data instanceof Track) {
                final Track track = (Track) data;

                if (!track.isRemote() && track.isVisible()) {
                    // load track:
                    TrackingService.getInstance().clearTrack();
                    Screen.runOnUi(new Runnable() {

                        public void run() {
                            if (trackPanel == null) {
                                trackPanel = new TrackPanel(TrackingService.getInstance());
                            }

                            // An overlay that is already showing is reused and the panel opens
                            // fully; otherwise a new overlay is created and the panel starts
                            // minimized.
                            if ((trackOverlay != null) && trackOverlay.isShowing()) {
                                trackOverlay.setTrack(track);
                                trackOverlay.update();

                                // open track panel
                                trackPanel.show();
                            } else {
                                trackOverlay = new TrackOverlay(track);
                                trackPanel.showMinimized();

                                trackOverlay.show();
                            }
                        }
                    });
                }
            }
        } else if (type == AppEventListener.TRACK_HIDDEN) {
            // Hiding clears the service's track right away but hides the overlay and panel later
            // on the UI thread.
            TrackingService.getInstance().clearTrack();

            Screen.runOnUi(new Runnable() {

                public void run() {
                    if (trackOverlay != null) {
                        trackOverlay.hide();
                    }

                    if (trackPanel != null) {
                        trackPanel.hide();
                    }
                }
            });
        } else if (type == AppEventListener.WAYPOINT_SHOWN) {
            TrackingService.getInstance().addWaypoint(data);
            // A shown waypoint extends the banner and a hidden one collapses it, then the panel is
            // shown or hidden on the UI thread.
            infoLayer.setExtended(true);

            Screen.runOnUi(new Runnable() {

                public void run() {
                    if (waypointPanel == null) {
                        waypointPanel = new WaypointPanel(TrackingService.getInstance());
                    }

                    waypointPanel.show();
                    refreshTracks();
                }
            });
        } else if (type == AppEventListener.WAYPOINT_HIDDEN) {
            TrackingService.getInstance().removeWaypoint(data);
            infoLayer.setExtended(false);

            Screen.runOnUi(new Runnable() {

                public void run() {
                    if (waypointPanel != null) {
                        waypointPanel.hide();
                    }
                }
            });
        }

        // A repaint is requested for every event, including types not handled above.
        requestRepaint();
    }

    /**
     * Starts a new track or shows the active one.
     */
    @Override
    public void onAction() {
        // With no location provider available only a warning appears; otherwise a new track is
        // started when none is active, else the active one is shown.
        if (AppContext.getInstance().getDevice().getLocationProvider()
                .isUnavailable()) {
            MessageBox.showWarning(StringTable.infoTitle,
                    StringTable.unavailableInView);
        } else {
            if (AppContext.getInstance().getTrackManager().getActiveTrack() == null) {
                AppContext.getInstance().getTrackManager().startNewTrack();
            } else {
                AppContext.getInstance().getTrackManager().showActiveTrack();
            }
        }
    }

    /**
     * Shows progress dialog during lengthy operations.
     *
     * @param activate active
     * @param message  message key
     */
    @Override
    public void showProgress(boolean activate, String message) {
        Screen.showProgress(activate, message);
    }

    /**
     * Call to refresh loaded track.
     */
    @Override
    public void refreshTracks() {
        trackRenderer.refresh();
    }

    /**
     * Switch navigation mode.
     *
     * @param doNav is doNav mode
     */
    public void setNavMode(boolean doNav) {
        // Entering navigation collapses the banner; leaving it reconnects GPS through the browser
        // instance and extends the banner. The main screen refreshes in both cases.
        if (doNav) {
            infoLayer.setExtended(false);
        } else {
            NavBrowser.instance.reconnectGps();
            infoLayer.setExtended(true);
        }

        AppContext.getInstance().getScreens().getMainScreen().refresh();
    }

    @Override
    public boolean onBack() {
        // Read before closeForm, because that close is queued and the field changes later.
        final boolean wasFocused = hasForm();
        boolean absorb = false;

        if (wasFocused) {
            closeForm();
            absorb = true;
        }

        // A visible zoom controller makes back return true even when no form was open. Example: no
        // form and zoom hidden gives false, so the press passes on.
        if (zoomController.isVisible()) {
            // close info and panel
            zoomController.setVisible(false);
            requestRepaint();

            return true;
        }

        return absorb;
    }

    @Override
    public boolean onProgress(int value, TileSource layer) {
        // Reports arrive before a view is bound or ready are dropped. The method always returns
        // false whatever it shows.
        if (mapView == null || !mapView.isReady()) {
            return false;
        }

        // Values from 1 to 99, and also negative values, mark the load as stalled and show the
        // percentage. Zero or 100 and above go to the else branch.
        if ((value < 100) && (value != 0)) {
            progressStalled = true;
            infoLayer.showMessage(StringTable.loadingMap + "(" + value + "%)", 1);
        } else {
            progressActive = true;
            progressStalled = false;

            if (value >= 100) {
                // A value of 100 or more still shows 99 percent; the hide thread removes the
                // message once reports stop.
                infoLayer.showMessage(StringTable.loadingMap + " (99%)", 1);
            }

            // Only one hide thread runs at a time; it clears this field when it ends so the next
            // report can start a new one.
            if (hideThread == null) {
                hideThread = new Thread() {

                    /**
                     * Progress thread waiting for progress to finish. Hides the message once no progress was
                     * reported for 1.5 seconds.
                     */
                    @Override
                    public void run() {
                        // set to inactive and sleep until no new progress arrives
                        while (progressActive) {
                            // Each pass clears the flag and sleeps 1.5 s; a new report in between
                            // sets it again and buys another pass. Example: reports at 0 s and 1 s
                            // end the loop at 3 s.
                            progressActive = false;

                            try {
                                Thread.sleep(1500);
                            } catch (Exception ignored) {
                            }
                        }

                        // finished hide window
                        if (!progressStalled) {
                            // A stall report during the wait keeps the percentage visible.
                            infoLayer.showMessage(null, 1);
                        }

                        hideThread = null;
                    }
                };
                hideThread.start();
            }
        }

        return false;
    }

    public void initControlsPanel() {
        // Shown only on platforms that report a controls panel.
        if (Platform.current.hasControlsPanel()) {
            controlsPanel.show();
        }
    }

    /**
     * Method for view change.
     *
     * @param view       active MapView to draw
     * @param sizeChange forces the update and keeps the button state
     */
    @Override
    public void setMapState(MapView view, boolean sizeChange) {
        final MapData descriptor = view.getMapDescriptor();

        // Reported as 0 so a running loading message gets the idle timeout; this checks the
        // previously bound view, not the new one.
        onProgress(0, null);

        // no need to set the same view
        if ((mapView == view) && (lastMap == descriptor) &&
                !sizeChange) {
            // Same view, same map and no resize means nothing to do. A resize always passes, even
            // with an unchanged map.
            return;
        }

        mapView = view;
        // The map keeps clear of the button bar by its height.
        mapView.setTopInset(buttonBar.getHeight());

        // A view without a descriptor is bound, but scale, buttons and lastMap stay as they were.
        if (descriptor != null) {
            // update map scale
            scaleLayer.update(scaledMapOf(view,
                            descriptor),
                    getZoomLevel(),
                    mapView.getCenter());

            Atlas md = ((descriptor instanceof Atlas)
                    ? (Atlas) descriptor : null);

            if ((md != null) && !sizeChange) {
                // Tile progress is listened to when either flag bit is set. Otherwise the listener
                // is cleared, but only when the loader instance already exists, so getInstance is
                // not called to create one.
                if (((md.flags & 4) != 0) ||
                        ((md.flags &
                                0x10) != 0)) {
                    TileLoader.getInstance().setProgressListener(this);
                } else {
                    if (TileLoader.instance != null) {
                        TileLoader.getInstance().setProgressListener(null);
                    }
                }
            }

            // Toggling buttons does not make sense for a resize
            if (!sizeChange) {
                // Button and mode setup is skipped on resizes so the user's button state survives.
                MapView.MapType type = view.getMapType();

                if (type == MapView.MapType.MAP_TYPE_3D) {
                    apply3DMode();
                } else if (type == MapView.MapType.MAP_TYPE_VECTOR) {
                    applyVectorMode();
                } else {
                    applyDefaultMode();
                }
            }

            // cache the map
            lastMap = descriptor;

            // let map render in next cycle
            requestRepaint();
        }
    }

    /**
     * Get last position fix
     *
     * @return last position
     */
    public AltitudeSample getCurrentPos() {
        // Null whenever the last fix state was neither 1 nor 4.
        return currentPos;
    }

    /**
     * Handles a new location fix.
     *
     * @param gFix fix state
     * @param ev   gps event
     */
    @Override
    public void onLocationUpdate(GpsFix gFix, GpsEvent ev) {
        if (gFix == null) {
            // A null fix is ignored completely, including by the map view.
            return;
        }

        int state = gFix.getState();

        // The banner is updated first; its result alone decides whether a repaint is requested at
        // the end.
        boolean changed = infoLayer.update(gFix, state, ev);

        if ((state == 1) || (state == 4)) {
            // For states 1 and 4 without an event, the previous position is kept.
            if (ev != null) {
                currentPos = ev.getPosition();
            }

            // Only a following map feeds the event to tracking and moves the track overlay.
            if (mapView.isFollowing()) {
                TrackingService.getInstance().onGpsEvent(ev);

                if (trackOverlay != null) {
                    trackOverlay.setPos(currentPos);
                }
            }

            // While the layer is hidden, valid fixes stop here and never reach the map view; other
            // states still do.
            if (!isShown()) {
                return;
            }
        } else {
            currentPos = null;
        }

        mapView.onLocationUpdate(gFix, ev);

        if (changed) {
            requestRepaint();
        }
    }

    @Override
    public String toString() {
        return "GuiLayer " + mapView;
    }


    /**
     * Suspend map rendering thread
     *
     * @throws InterruptedException if fails
     */
    public void suspendMap()
            throws InterruptedException {
        mapView.suspend();
    }

    /**
     * Resume map rendering thread
     */
    public void resumeMap() {
        mapView.resume();
    }

    /**
     * Updates mouse cursor visibility
     */
    public void updateCursor() {
        // The cursor hides only while the zoom controller is both visible and fullscreen.
        Screen
                .getCanvas()
                .setCursorVisible((!zoomController.isVisible() ||
                        !zoomController.isFullscreen()));
    }

    /**
     * Set when a press reveals the bar or zoom controller; the next onDrag clears it and ignores
     * that drag so the reveal does not move the map.
     */
    protected boolean dragActive;

    @Override
    public boolean onPress(int xPos, int yPos) {
        boolean handled = true;
        final Track cTrack = AppContext.getInstance().getTrackManager().getActiveTrack();
        // Taken before forms close, so a press that closed a form over an active track is still
        // reported as handled.
        boolean formOverActiveTrack = (hasForm() && (cTrack != null) && cTrack.active);

        // close all open forms
        closeForm();

        // Before onShow has made the timer or setMapState has bound a view, the press is refused,
        // though the form close is already queued.
        if ((autoHideTimer == null) || (mapView == null)) {
            return false;
        }

        // postpone auto hiding
        autoHideTimer.wake();

        // setting new map position
        mapView.onTouch(xPos, yPos);

        // overlay in use?
        if (overlay.isActive() && overlay.contains(xPos, yPos)) {
            // An overlay tap does not stop further handling; the press still reaches the checks
            // below.
            Feedback.click();
            overlay.onTap();
        }

        if (rotationLayer.contains(xPos, yPos)) {
            // show event
            Feedback.click();
            // A press on the rotation indicator resets rotation and returns without the cursor and
            // repaint steps at the end.
            mapView.resetRotation();

            return true;
        }

        // Starting navigation mode from here on ...
        if (!zoomController.isVisible()) {
            // Order matters: gesture items, then compass, then button bar, then banner, then scale
            // bar; the first hit wins.
            if (gestures.handlePress(xPos, yPos)) {
                // do not close form on route item click
                handled = true;
            } else if (compassLayer.contains(xPos, yPos)) {
                // A compass tap reveals both the bar and the zoom controller.
                Feedback.click();
                buttonBar.setVisible(true);
                zoomController.setVisible(true);
                dragActive = true;

                handled = true;
            } else if (buttonBar.hitTest(xPos, yPos)) {
                if (!buttonBar.isVisible()) {
                    Feedback.click();
                    buttonBar.setVisible(true);
                    dragActive = true;
                } else {
                    buttonBar.handlePress(xPos, yPos);
                }

                handled = true;
            } else if (infoLayer.contains(xPos, yPos)) {
                // activate map drawing from double click
                long currentTap = System
                        .currentTimeMillis();

                // A second banner tap within 1500 ms turns following on and resets the timer.
                // Example: taps at 1000 and 2200 ms follow, and a third at 2500 ms starts a new
                // pair.
                if ((currentTap - lastTapTime) < 1500) {
                    setFollowing(true);
                    lastTapTime = 0;
                } else {
                    Feedback.click();
                    lastTapTime = currentTap;

                    AltitudeSample position;
                    final String info;
                    final String addon;

                    // show information message
                    GpsEvent fix = infoLayer.getLastEvent();

                    // information to display
                    if (fix != null) {
                        // credible HDOP
                        if (fix.getHdop() >= 0) {
                            // HDOP is preferred when non-negative, then accuracy in metres; zero
                            // counts as valid for both.
                            addon = "\n" + StringTable.hdopLabel + " " +
                                    fix.getHdop();
                        } else if (fix.getAccuracy() >= 0) {
                            addon = "\n" + StringTable.accuracyLabel + " " +
                                    fix.getAccuracy() + " m";
                        } else {
                            addon = null;
                        }
                    } else {
                        addon = null;
                    }

                    // With a fix and a following or missing view, the fix position is shown. A fix
                    // without a position leaves position null, so the map-center address lookup
                    // below runs instead.
                    if ((fix != null) && ((mapView == null) || mapView.isFollowing())) {
                        position = fix.getPosition();

                        if (position != null) {
                            AvEntry av = fix.getExtra();

                            // The extra text is appended with no separator and is empty when the
                            // fix has none.
                            info = (av != null) ? av.getText() : "";

                            MessageBox.showError(StringTable.POSITION,
                                    CoordinateFormat.format(position) +
                                            ((addon != null) ? addon : "") + info);
                        }
                    } else {
                        position = null;
                    }

                    // Show map center
                    if ((mapView != null) && (position == null)) {
                        // Map coordinates
                        final AltitudeSample mapPos = mapView.getCenter();

                        final String posinfo = (addon != null) ? addon : "";

                        if (mapPos != null) {
                            // The address lookup runs at low priority off the press path; a
                            // failure or a null address shows the no-address message instead.
                            BackgroundQueue.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String address = AppContext
                                                        .getInstance()
                                                        .findAddress(mapPos, 0);

                                                if (address != null) {
                                                    MessageBox.showError(StringTable.address,
                                                            address + posinfo);
                                                } else {
                                                    showMessage(
                                                            StringTable.noAddressFound,
                                                            1);
                                                }
                                            } catch (Exception e) {
                                                showMessage(
                                                        StringTable.noAddressFound,
                                                        1);
                                            }
                                        }
                                    },
                                    SchedulerPriorities.LOW);
                        }
                    }
                }

                handled = true;
            } else {
                // Zero means no scale-bar hit. A negative hit suspends map rendering and a
                // positive one resumes it, inside a progress task because suspend can block.
                final int hit = scaleLayer.hitTest(xPos, yPos);

                if ((hit == 0) || (mapView == null) || !mapView.isReady()) {
                    handled = false;
                } else {
                    Feedback.click();

                    // step handling
                    new ProgressTask(StringTable.pleaseWait) {
                        @Override
                        public void execute()
                                throws InterruptedException {
                            if (hit < 0) {
                                MapGuiLayer.this.suspendMap();
                            } else {
                                MapGuiLayer.this.resumeMap();
                            }
                        }
                    }.start();
                }
            }
        } else {
            // zoom controller visible
            if (buttonBar.hitTest(xPos, yPos)) {
                Feedback.click();

                if (buttonBar.isVisible()) {
                    buttonBar.handlePress(xPos, yPos);
                    // A press on the visible bar also hides the zoom controller.
                    zoomController.setVisible(false);
                } else {
                    buttonBar.setVisible(true);
                    dragActive = true;
                }
            } else {
                zoomController.handlePress(xPos, yPos);
            }

            handled = true;
        }

        // An unhandled press dismisses everything transient: zoom controller, forms and the type-1
        // banner message.
        if (!handled) {
            zoomController.setVisible(false);

            // close all open forms
            closeForm();

            // hide information message
            if (infoLayer.hasMessage(1)) {
                infoLayer.showMessage(null, 1);
            }
        }

        updateCursor();
        requestRepaint();

        return (handled || formOverActiveTrack);
    }

    @Override
    public boolean onDrag(int xPos, int yPos) {
        // update infoLayer to show intermediate positions
        infoLayer.setPosition(mapView.getCenter());

        // The first drag after a reveal press is dropped and reported as unhandled.
        if (dragActive) {
            dragActive = false;

            return false;
        }

        boolean lHandled = true;

        if (gestures.handleDrag(xPos, yPos)) {
        } else if (buttonBar.handleDrag(xPos, yPos)) {
        } else {
            // The zoom controller gets the drag relative to the inherited lastPress point.
            lHandled =
                    zoomController.handleDrag(xPos, yPos, lastPress.x,
                            lastPress.y);
        }

        updateCursor();

        // Map moved
        requestRepaint();

        return lHandled;
    }

    /**
     * Allows dragging inside the visible button bar near the press position.
     */
    @Override
    public boolean canDrag(int xPos, int yPos) {
        // Squared distance avoids a square root: 50 px becomes 2500. Example: press at (10,10),
        // now at (50,40): 40²+30² is 2500, which is not greater, so the bar is not bumped.
        short sensitivity = 50;
        sensitivity *= sensitivity;

        boolean bumpedBar = ((sensitivity <
                Geometry.distanceSquared(lastPress.x,
                        lastPress.y, xPos, yPos)) &&
                !zoomController.contains(xPos, yPos));

        // Moving farther than that outside the zoom controller, or a hidden bar, rules out
        // dragging.
        if (bumpedBar || !buttonBar.isVisible()) {
            return false;
        }

        // only drag inside the visible button bar
        return buttonBar.hitTest(xPos, yPos);
    }

    @Override
    public void onPaintRequest(Graphics g2D) {
        paint(g2D);
    }

    @Override
    public void paint(Graphics g2D) {
        try {
            // Paint order sets the stacking: gesture items at the bottom, then scale, rotation,
            // loading indicator, compass, banner, bar and zoom controller, with the overlay drawn
            // last on top.
            gestures.paint(g2D);

            boolean zoomVisible = zoomController.isVisible();
            // A fullscreen zoom controller hides the scale bar and compass.
            boolean hideMap = (zoomVisible && zoomController.isFullscreen());

            // Scale layer ...
            if ((mapView != null) && (mapView.getProjection() != null) && !hideMap) {
                scaleLayer.paint(g2D);
            }

            // Rotation layer ...
            rotationLayer.paint(g2D);

            // loading indicator in the center while the map is loading
            if ((mapView != null) && mapView.isLoading()) {
                LoadingIndicator.draw(g2D,
                        getLayerWidth() / 2,
                        getLayerHeight() / 2, 0, 1);
            }

            // Navigation view (Compass)
            if (!hideMap) {
                compassLayer.paint(g2D);
            }

            // Info banner
            infoLayer.paint(g2D);

            // Button bar
            buttonBar.paint(g2D);

            if (zoomVisible) {
                zoomController.paint(g2D);
            }

            // draw manual overlay layer
            if (overlay.isActive()) {
                overlay.paint(g2D);
            }
        } catch (Throwable t) {
            // Any throwable is logged and not passed on, so the layers after the failing one are
            // skipped for that frame only.
            t.printStackTrace();
            Log.error(StringTable.mapDrawFailed, t);
        }
    }

    @Override
    public boolean onKeyPressed(int code) {
        boolean handled = false;

        // postpone auto hiding
        autoHideTimer.wake();
        int action = getGameAction(code);

        // Range press
        if (zoomController.isVisible()) {
            // While the zoom controller is visible it takes every key, and a non-negative result
            // from it hides it.
            if (zoomController.handleKey(action, code) >= 0) {
                zoomController.setVisible(false);
            }

            infoLayer.showMessage(null, 1);
            handled = true;
        }
        // fire key
        else if (action == javax.microedition.a.Canvas.FIRE) {
            // Fire does nothing while a dialog is open or the map is busy.
            if (!mapView.isDialogOpen() && !mapView.isBusy()) {
                if (DeviceCapabilities.hasCapability(5)) {
                    zoomController.setVisible(true);
                } else {
                    // cancel info window
                    if (infoLayer.hasMessage(1)) {
                        infoLayer.showMessage(null, 1);
                    } else {
                        // Map coordinates
                        AltitudeSample position = mapView.getCenter();

                        infoLayer
                                .showMessage(CoordinateFormat.formatShort(position),
                                        1);
                    }
                }

                lastKeyTime = 0;
                handled = true;
            }
        } else if ((code == -6) || (code == -7)) {
            // Key codes -6 and -7 open the zoom controller whatever the game action is.
            zoomController.setVisible(true);
            infoLayer.showMessage(null, 1);
            handled = true;
        }

        updateCursor();

        // Unhandled keys clear the banner message; handled ones request a repaint.
        if (!handled) {
            infoLayer.showMessage(null, 1);
        } else {
            requestRepaint();
        }

        return handled;
    }


    public int getZoomLevel() {
        // Falls back to zoom level 1 when no view is bound.
        return (mapView != null) ? mapView.getZoomLevel()
                : 1;
    }

    @Override
    public void setScale(float scale) {
        try {
            // The scale bar draws from the view when it is a ScaledMap, else from its descriptor,
            // at the view's center; errors are logged and the repaint still happens.
            scaleLayer.update(scaledMapOf(mapView, mapView.getMapDescriptor()), scale, mapView.getCenter());
        } catch (Exception ignored) {
            Log.error("setScale", ignored);
        }

        requestRepaint();
    }

    @Override
    public void setRotation(int degree) {
        // Unchanged angles skip the repaint. The indicator shows the inverse angle: 90 degrees
        // gives 270.
        if (rotation != degree) {
            // update rotation of map view layer
            rotation = degree;
            // show rotation view
            rotationLayer.setAngle(360 - rotation);

            // refresh view
            requestRepaint();
        }
    }

    @Override
    public int getPadding() {
        return 0;
    }

    @Override
    public int getLayerZPosition() {
        return 2;
    }

    private static ScaledMap scaledMapOf(MapView ownedMap, MapData mDescriptor) {
        // The view is preferred when it is a ScaledMap; otherwise the descriptor is used, and with
        // both null the result is null.
        ScaledMap map = ((ownedMap instanceof ScaledMap)
                ? ownedMap : null);

        if (map == null) {
            map = mDescriptor;
        }

        return map;
    }

    @Override
    public void onIdle(int counter) {
    }

    private boolean onMenuMap2D() {
        if (mapView != null) {
            // 3D gestures are switched off before the 2D switch; every menu handler returns false
            // when no view is bound.
            Screen
                    .getCanvas().getInputHandler().set3dGestures(false);
            return switchTo2D();
        }

        return false;
    }

    private boolean onMenu3D() {
        if (mapView != null) {
            // 3D gestures are enabled before the type change, even when setMapType then falls back
            // to forced 2D.
            Screen
                    .getCanvas().getInputHandler().set3dGestures(true);
            return setMapType(MapView.MapType.MAP_TYPE_3D);
        }

        return false;
    }


    private boolean onMenuVector() {
        if (mapView != null) {
            // Vector maps use 2D gestures.
            Screen
                    .getCanvas().getInputHandler().set3dGestures(false);
            return setMapType(MapView.MapType.MAP_TYPE_VECTOR);
        }

        return false;
    }

    public MapView getMapView() {
        return mapView;
    }

    public PanelView getControlsPanel() {
        return controlsPanel;
    }

    /**
     * Must eventually call back with a browser; startNavigation keeps the loading message up until
     * then and caches the screen it builds from the result.
     */
    public abstract void openMapList(final Callback<MapBrowser> listener);
}

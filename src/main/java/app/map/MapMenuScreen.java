/*
 * Combines the map browser, an overlay manager, a POI category form and a settings menu as four
 * tabs, opening on the map tab. In compact layout the tabs show no text and pass the label as a
 * caption into a primary-sized icon; otherwise they show text with secondary icons. update defers
 * the map and overlay refresh through the map browser and applies the POI selection and settings
 * items at once.
 */
package app.map;

import onyx.microedition.lcdui.Tab;
import onyx.microedition.lcdui.TabScreen;
import onyx.platform.Platform;
import shared.onyx.lang.StringTable;
import shared.onyx.poi.category.PoiCategoryForm;
import shared.onyx.app.IconSize;
import shared.onyx.app.NamedTask;
import shared.onyx.app.StringList;

import fendelor.apps.common.MenuForm;
import fendelor.overlays.OverlayManagerForm;
import fendelor.rating.IconLoader;
import fendelor.system.Theme;
import fendelor.dialogs.App;

/**
 * Dieses Panel verwaltet die Anzeige von Karte, POI's und Einstellungen
 */
public class MapMenuScreen extends TabScreen
{
  private MapBrowser mapScreen;
  private PoiCategoryForm layerPanel;
  private MenuForm settingsPanel;
  private OverlayManagerForm layerMenu;

  public MapMenuScreen(MapBrowser mapScreen, PoiCategoryForm layerPanel, MenuForm settingsPanel)
  {
    this.mapScreen = mapScreen;
    this.layerPanel = layerPanel;
    this.settingsPanel = settingsPanel;

    final MapMenuScreen menu = this;
    // Any layer change in the overlay manager marks this whole screen as changed.
    layerMenu = new OverlayManagerForm()
    {
      @Override
      protected void onLayersChanged()
      {
        menu.setChanged(true);
      }
    };

    addTab(new Tab(labelOrNull(StringTable.MAP_TAB), loadIcon("map.svg", StringTable.MAP_TAB), mapScreen));
    addTab(new Tab(labelOrNull(StringTable.LAYERS_TAB), loadIcon("map_layers.svg", StringTable.LAYERS_TAB), layerMenu));
    addTab(new Tab(labelOrNull(StringTable.WAYPOINTS_TAB), loadIcon("wp.svg", StringTable.WAYPOINTS_TAB), layerPanel));
    addTab(new Tab(labelOrNull(StringTable.SETTINGS_TAB), loadIcon("settings3d.svg", StringTable.SETTINGS_TAB), settingsPanel));
    selectTab(0);

    setTheme(Theme.current());
  }

  private String labelOrNull(String label)
  {
    return Platform.current.isCompactLayout() ? null : label;
  }

  private javax.microedition.ui.Image loadIcon(String fileName, String resourceUri)
  {
    // The caption is drawn into the icon only in compact layout, where the text label is dropped.
    String uri = Platform.current.isCompactLayout() ? resourceUri : null;

    return IconLoader.load(IconLoader.IconStyle.TAB.sized(getTabWidth(), getTabHeight()).withCaption(uri),
      Platform.current.isCompactLayout() ? IconSize.PRIMARY : IconSize.SECONDARY,
      fileName);
  }

  public void openLayerDialog()
  {
    // Showing is posted as a named task instead of being run directly; the screen shows with
    // whichever tab is selected.
    App.post(new NamedTask("LayerSwitchDialog")
    {
      @Override
      protected void execute()
      {
        MapMenuScreen.this.show();
      }
    });
  }

  public void update(shared.onyx.menu.MenuItem[] others,
    MapContext mapArea, StringList<Integer> poiLayers, boolean isMapCanvasActive)
  {
    // Map items and the overlay list are refreshed in a task queued on the map browser with
    // argument 0, while the POI selection and settings update within this call.
    mapScreen.loadLater(0, new Runnable()
    {
      @Override
      public void run()
      {
        mapScreen.refreshItems();
        layerMenu.refresh();
      }
    });
    layerPanel.updateSelection(poiLayers, isMapCanvasActive);
    settingsPanel.setItems(others, mapArea);
  }
}

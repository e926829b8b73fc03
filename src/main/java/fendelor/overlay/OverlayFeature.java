/*
 * Manages map overlays through a map-menu entry, a toggle action and a location listener. The
 * toggle flips the overlay visibility in MapLayerRegistry and repaints the map view, and location
 * events update a status message naming the overlays found at the sample. The menu builds a form
 * of checkboxes from overlay maps in the atlas and from supported files in the overlays directory,
 * pre-checked from the active set. Closing the form applies a changed selection, or any selection
 * after a successful sync, on a background task behind a progress indicator.
 */
package fendelor.overlay;

import java.util.Hashtable;
import java.util.Iterator;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.action.Action;
import shared.onyx.action.ActionMode;
import shared.onyx.action.ActionTrigger;
import shared.onyx.command.CommandContext;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Ids;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.app.ToggleState;
import shared.onyx.app.event.Listener;
import shared.onyx.files.FileList;
import shared.onyx.geo.overlay.Overlay;
import shared.onyx.geo.overlay.io.OverlayFiles;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuAction;
import shared.onyx.menu.MenuItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.geo.AltitudeSample;

import fendelor.apps.common.AppContext;
import shared.onyx.app.AppHost;
import fendelor.dialogs.App;
import fendelor.sync.SyncForm;
import app.map.MapLayerRegistry;
import fendelor.map.data.MapData;
import fendelor.map.data.Atlas;

public class OverlayFeature {

	private static AppHost app;

	private static OverlayFeature instance;

	public static Command syncCommand = new Command("Sync",
			4, 2);

	private Displayable previousDisplay;

	/**
	 * Set after a successful sync so that closing the form reloads overlays even when the checked
	 * set is unchanged, and cleared each time the menu opens.
	 */
	private boolean needsRefresh;

	/**
	 * Remembers that a status message was posted, so leaving all overlays clears it once instead
	 * of on every location event.
	 */
	private boolean overlayActive;

	public static void init(final AppHost pApp) throws Exception {
		app = pApp;

		instance = new OverlayFeature();

		pApp.getMenus()
				.getMapMenu()
				.addItem(
						new MenuItem(Ids.overlayMenu, new MenuAction() {
									@Override
									public void perform(Object pObj) {
										instance.showOverlayMenu();
									}
								}), true);

		pApp.getActions().register(new Action(Ids.overlayToggle,
				ActionMode.TOGGLE) {
			@Override
			public Object execute(ActionTrigger f, CommandContext pGraphics) {
				MapLayerRegistry.getInstance().setOverlaysVisible(!MapLayerRegistry.getInstance().isOverlaysVisible());
				AppContext.getInstance().getMapView().repaint();
				return null;
			}

			@Override
			public void setMode(ActionMode pMode) {
				super.setMode(pMode);

				// Entering ACTIVE forces overlays visible rather than flipping them as execute
				// does.
				if (pMode == ActionMode.ACTIVE) {
					MapLayerRegistry.getInstance().setOverlaysVisible(true);
					AppContext.getInstance().getMapView().repaint();
				}
			}

			@Override
			public ToggleState getState() {
				return ToggleState.of(MapLayerRegistry.getInstance().isOverlaysVisible());
			}

		});

		// add listeners:
		pApp.getLocationEvents().addListener(new Listener<AltitudeSample>() {

					@Override
					public void onEvent(AltitudeSample pAltitudeSample) {
						if (instance != null) {
							instance.updateOverlays(pApp, pAltitudeSample);
						}
					}
				});
	}

	private void updateOverlays(AppHost pApp,
			AltitudeSample pAltitudeSample) {
		// first check overlays:
		// get list of overlapping maps

		Log.writeLine("Location changed: " + pAltitudeSample.getLatitude()
				+ ", " + pAltitudeSample.getLongitude());

		StringList ovs = new StringList();
		MapLayerRegistry.getInstance()
				.findOverlaysAt(pAltitudeSample, ovs);

		Log.writeLine("Location changed(2): " + ovs.size());

		if (ovs.size() > 0) {
			// Two overlays named A and B give "* A<br>\n* B" as the status message.
			StringBuilder t = new StringBuilder();

			for (Iterator<?> it = ovs.iterator(); it
					.hasNext();) {
				// Items are cast to Overlay, so findOverlaysAt is expected to fill the list with
				// Overlay objects.
				Overlay l = (Overlay) it
						.next();

				if (t.length() > 0)
					t.append("<br>\n");

				if (l.contains(pAltitudeSample
						.getPoint())) {
				}

				t.append("* ");
				t.append(l.getName());

				Log.writeLine(" ovl: " + l);
			}

			pApp.getStatusPanel().setMessage(t.toString(), 1, false);
			overlayActive = true;
		} else {
			if (overlayActive) {
				pApp.getStatusPanel().setMessage(null, 1);
				overlayActive = false;
			}
		}

	}

	private void fillOverlayFiles(Form pForm) {
		try {
			// Clearing first lets a refill after a sync replace the checkboxes instead of adding
			// duplicates.
			pForm.deleteAll();

			// from maps:
			MapData[] c = Atlas.getMaps(1);

			for (int i = 0, ti = c.length; i < ti; i++) {
				MapData cc = c[i];
				if (cc.isOverlay()) {
					// Map entries carry their file name string here, while extra files below carry
					// a FileList.Entry, and getOverlayFileName turns both into a name.
					pForm.b(new CheckBoxItem(cc
							.getTitle(), cc
							.getFileName()));
				}
			}

			// from extra files:
			String path = app.getDirectory("overlays");
			FileList fl = new FileList(1, new String[] { path });

			for (int i = 0, ti = fl.size(); i < ti; i++) {
				FileList.Entry f = fl.get(i);
				// Directories and files that OverlayFiles does not support are left out.
				if (!f.isDirectory()) {
					String name = f.getName();

					if (OverlayFiles.isSupported(name)) {
						pForm
								.b(new CheckBoxItem(
										name, f));
					}
				}
			}

			// Checks the boxes of overlays that are already active, so the form opens showing the
			// current state.
			selectOverlays(pForm, MapLayerRegistry.getInstance()
					.getActiveOverlays());
		} catch (Exception ex) {
			// An exception leaves the form holding whatever was added before it.
			Log.logErrorDetail("#fillOverlayFilesToForm", ex);
		}
	}

	private void showOverlayMenu() {
		try {
			needsRefresh = false;

			final Form f = new Form(
					StringTable.overlaysTitle);
			fillOverlayFiles(f);

			f.a(App.backCommand);
			f.a(syncCommand);
			f.a(new CommandListener() {
						@Override
						public void commandAction(Command pCommand, Displayable pScreen) {
							if (pCommand == syncCommand) {
								SyncForm sf = new SyncForm(8) {
									@Override
									protected void onSyncEnded(boolean pSuccess) {
										if (pSuccess) {
											// Refilling re-checks only the active overlays, so
											// boxes changed before the sync are reset, and
											// needsRefresh then forces a reload on close.
											fillOverlayFiles(f);
											needsRefresh = true;
										}
									}
								};
								sf.open();
							} else {
								// Any command other than sync closes the form and goes back to the
								// display saved when the menu opened.
								App.getDisplay()
										.setCurrent(previousDisplay);

								final String[] selected = getSelectedOverlays(f);
								final String[] current = MapLayerRegistry
										.getInstance().getActiveOverlays();

								if (needsRefresh
										|| !StringUtils.arraysEqual(selected,
												current)) {
									// show progress
									App.showProgress(
											true, StringTable.overlaysLoading);

									// set background task
									TaskScheduler.start(
											new BackgroundTask() {
												@Override
												public void execute() throws Exception {
													long l = System
															.currentTimeMillis();

													MapLayerRegistry.getInstance()
															.setActiveOverlays(selected);
													AppContext.getInstance().getMapView().repaint();

													long dur =
															(System
																	.currentTimeMillis() - l);
													// Pads the task to about one second so the progress
													// indicator does not flash: 300 ms of work sleeps
													// 700 ms, while 1200 ms gives a negative pause and
													// no sleep.
													long pause = 1000 - dur;
													Log.writeLine("Dur: " + dur);
													if (pause > 0)
														Thread.sleep((int) pause);
												}

												@Override
												public void onFinished() {
													// remove progress
													App.showProgress(
															false,
															null);
												}
											});
								}
							}
						}
					});

			// Saved before the form is shown, so it refers to the screen the menu was opened from.
			previousDisplay = App.getDisplay()
					.getCurrent();
			App.getDisplay()
					.setCurrent(f);
		} catch (Exception ex) {
			Log.reportError(
					"#Overlay.onMenuItemSelected() failed!", ex);
		}
	}

	private static String[] getSelectedOverlays(Form pForm) {
		StringList l = new StringList();

		// Returns checked names in form order, and no checked box gives an empty array.
		for (int i = 0, ti = pForm.size(); i < ti; i++) {
			Item it = pForm.get(i);
			if (it instanceof CheckBoxItem) {
				CheckBoxItem m = (CheckBoxItem) it;
				if (m.isSelected())
					l.addItem(getOverlayFileName(m));
			}
		}

		return (String[]) l.toArray(new String[l.size()]);
	}

	private static void selectOverlays(Form pForm,
			final String[] pSelected) {
		// A null list leaves every checkbox as it is.
		if (pSelected == null)
			return;

		Hashtable selected = new Hashtable();

		for (int i = 0, ti = pSelected.length; i < ti; i++) {
			selected.put(pSelected[i], new Boolean(true));
		}

		for (int i = 0, ti = pForm.size(); i < ti; i++) {
			Item it = pForm.get(i);
			if (it instanceof CheckBoxItem) {
				CheckBoxItem m = (CheckBoxItem) it;
				Boolean s = (Boolean) selected.get(getOverlayFileName(m));
				// Boxes whose name is not in the set are unchecked rather than left as they were.
				m.setSelected(s != null && s.booleanValue());
			}
		}
	}

	private static String getOverlayFileName(CheckBoxItem pME) {
		Object key;

		if (pME.value instanceof FileList.Entry) {
			key = ((FileList.Entry) (pME.value)).getName();
		} else {
			key = pME.value;
		}

		// Any value other than a FileList.Entry is cast to String directly.
		return (String) key;
	}

	@Override
	public String toString() {
		return getName();
	}

	public static String getName() {
		return "Overlay";
	}
}

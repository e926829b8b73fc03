package app.map;

import java.util.Hashtable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.ImageDecoder;
import shared.onyx.app.event.Listener;
import shared.onyx.app.Log;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.SettingType;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.license.LicenseCodes;
import shared.onyx.data.MapDataStore;
import shared.onyx.maps.MapDownloader;
import shared.onyx.maps.MapInfo;
import shared.onyx.microedition.lcdui.ListEntry;
import javax.microedition.a.List;
import shared.onyx.microedition.lcdui.navigation.BackTarget;

import fendelor.apps.common.AppContext;
import shared.onyx.app.AppHost;
import fendelor.apps.common.Features;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;
import fendelor.map.data.MapLicense;
import fendelor.map.list.ItemInfo;
import fendelor.map.list.MapListItem;
import fendelor.messages.LicenseRequest;
import fendelor.messages.Message;
import fendelor.rating.IconLoader;
import fendelor.rating.ProgressTask;
import fendelor.rating.Settings;
import fendelor.transport.SmsSender;

/**
 * Abstract list of atlases whose subclasses supply the current map and react to maps being loaded,
 * selected and removed. The screen is its own command listener.
 */
public abstract class MapBrowser extends List implements javax.microedition.ui.CommandListener, MapCallback {
	/**
	 * One-shot flag read by reloadOrSkip: when set, the next call does a full atlas reload instead
	 * of a list rebuild, and the flag is cleared.
	 */
	public static boolean reloadPending = false;
	private MapCommands actions = new MapCommands();
	private boolean firstLoad = true;
	private MapBrowser self = this;
	private MapData[] atlases;
	private MapNameCache cache = new MapNameCache();
	private StringList<ListEntry> listItems;
	private javax.microedition.ui.Ticker title = new javax.microedition.ui.Ticker(StringTable.mapListTicker);
	/**
	 * Set by showLoading and cleared by finishLoad. While it is true, every command is ignored.
	 */
	private boolean loading;
	/**
	 * When false, each atlas load or delete hands the current map to onMapLoaded again.
	 */
	private boolean keepSelection;
	private AppHost context;
	private RenameDialog renameDialog;
	/**
	 * Set from App.isCancelled() at the end of each loadAtlases run. When true, that run is
	 * reported as aborted.
	 */
	public boolean loadCancelled;
	private Listener<MapData> loadListener;

	public MapBrowser(AppHost context, boolean showEdit, boolean selectionOptional) {
		super(StringTable.mapListTitle, (showEdit ? 128 : 0) | 0x65);
		keepSelection = selectionOptional;
		loadCancelled = false;
		this.context = context;

		addCommand(actions.showMaps);
		addCommand(actions.open);
		addCommand(actions.refresh);

		setSelectCommand(actions.open);

		setCommandListener(this);
	}

	public MapBrowser setLoadListener(Listener<MapData> listener) {
		this.loadListener = listener;
		return this;
	}

	/** The callback hears of every map opened from the list. */
	public MapBrowser setOnMapSelected(final shared.onyx.app.Callback<MapData> callback) {
		return setLoadListener(new Listener<MapData>() {
			@Override
			public void onEvent(MapData map) {
				callback.onResult(map);
			}
		});
	}

	public void loadLater(final int mode, final Runnable analyzeListener) {
		TaskScheduler.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					loadMaps(mode, analyzeListener);
				} catch (Exception error) {
					Log.reportError(StringTable.mapsNotLoaded, error);
				}
			}
		});
	}

	/**
	 * Mode 2 forces a full reload. Any other mode reloads only when the stored "maps_hash" differs
	 * from Atlas.computeHash(), and otherwise uses the cached atlases. On the cached path
	 * analyzeListener runs here, synchronously. On the reload path it becomes the loadAtlases
	 * callback and runs after that job completes.
	 */
	public void loadMaps(int mode, Runnable analyzeListener) {
		boolean override = mode == 2;

		cache.clear();
		// Registered with default 0 so that getInt has a value on first start.
		Settings.getInstance().register("maps_hash", "0", SettingType.NUMBER);
		int hash = Settings.getInstance().getInt("maps_hash");
		int hashNew = Atlas.computeHash();
		if (override || hash != hashNew) {
			// A forced reload with an unchanged hash writes nothing.
			if (hash != hashNew) {
				Settings.getInstance().set("maps_hash", hashNew + "");
			}

			// reload all maps
			loadAtlases(false, analyzeListener);
		} else {
			atlases = Atlas.loadCached(3);
			loadDescriptions(atlases);
			linkVersions(atlases);

			if (analyzeListener != null) {
				analyzeListener.run();
			}
		}
	}

	private void loadDescriptions(MapData[] atlases) {
		// The guard tests the field, but the loop walks the parameter. Both callers assign the
		// field from the same array just before calling. The first failing description stops the
		// rest of the loop and is only logged.
		if (this.atlases != null) {
			try {
				for (MapData atlas : atlases) {
					if (atlas instanceof Atlas) {
						// forces the description of the atlas to be loaded
						atlas.getDescription(true);
					}
				}
			} catch (Exception error) {
				Log.logErrorDetail("enforeDescriptionOfAtlasLoaded", error);
			}
		}
	}

	/**
	 * Links only top-level Atlas entries (owner null) against the whole array. It must run again
	 * after every reassignment of atlases.
	 */
	private void linkVersions(MapData[] atlases) {
		for (MapData m : atlases) {
			if (m.owner == null) {
				if (m instanceof Atlas) {
					((Atlas) m).link(atlases);
				}
			}
		}
	}

	@Override
	public void download(MapData map, Runnable onFinished) {
		createAction(map, false).then(onFinished).execute();
	}

	@Override
	public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable screen) {
		int index = getSelectedIndex();

		// The selected index is read first, but a running load blocks every command, including
		// refresh.
		if (loading) return;

		if (command == actions.toggle) {
			cache.toggle(getString(index));

			// Rebuilds the list without switching the display.
			finishLoad(true, false);
		} else if (command == actions.showMaps) {
			// show maps
			showList();
		} else if (command == actions.download) {
			download(AppContext.getMainMap(), null);
		} else if (command == actions.refresh) {
			// Blocks further commands until a later finishLoad. refresh(true) shows the list once
			// onReload is done.
			showLoading();
			refresh(true);
		} else {
			if (index >= 0) {
				// Every entry's data is cast to MapListItem, so any other data type throws here.
				ListEntry item = getEntry(getSelectedIndex());

				final MapData map = ((MapListItem) item.data).map;

				if (command == actions.rename) {
					// rename the map
					renameDialog = new RenameDialog(cache.getNames()) {
						@Override
						public void hide() {
							App.display().setCurrent(App.instance().mainScreen);
						}

						@Override
						public void onNameEntered(String newName) {
							// Names are keyed by getLabel(false), the same key that resetName and
							// getGroupTitle use.
							cache.rename(newName, map.getLabel(false));
							self.finishLoad(true, false);
						}
					};
					App.display().setCurrent(renameDialog);
				} else if (command == actions.resetName) {
					// reset map descriptions
					cache.resetName(map.getLabel(false));
					finishLoad(true, false);
				} else if (command == actions.delete || command == actions.clearCache) {
					// The current map may have its cache cleared but may not be deleted.
					if (command == actions.delete && isCurrent(map)) {
						Dialogs.showAlert(StringTable.notice, StringTable.currentMapNotDeletable, (javax.microedition.ui.CommandListener) null);
						return;
					}

					// delete the map or clear its cache
					createAction(map, command == actions.delete ? true : false).confirm();
				} else if (command == actions.quality) {
					// change quality
					final javax.microedition.ui.ChoiceGroup group = new javax.microedition.ui.ChoiceGroup(StringTable.quality, 1);
					group.append(StringTable.quality + " x1", null);
					group.append(StringTable.quality + " x2", null);
					group.append(StringTable.quality + " x4", null);
					group.setSelectedIndex(map.getQuality(), true);

					final javax.microedition.ui.CommandListener callback = new javax.microedition.ui.CommandListener() {
						javax.microedition.ui.Displayable displayable = App.display().getCurrent();

						@Override
						public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable screen) {
							if (command == Dialogs.okCommand) {
								((Atlas) map).setQuality(group.getSelectedIndex());

								// reload and update
								refresh(false);
							}

							App.display().setCurrent(App.instance().mainScreen);
						}
					};
					javax.microedition.ui.Item[] items = new javax.microedition.ui.Item[] { group };

					Dialogs.showForm(StringTable.quality, items, null, callback, null,
							new javax.microedition.ui.Command[] { App.backCommand, Dialogs.okCommand });
				} else if (command == actions.mapActions) {
					MapActionForm.runMapCommand(AppContext.getInstance(), map);
				} else if (command == actions.info) {
					showMapInfo(map);
				} else if (command == actions.details) {
					openDetails(map);
				} else if (command == actions.versions || command == actions.update) {

					// Both commands assume an Atlas, and the cast throws for any other MapData.
					final Atlas atlas = (Atlas) map;

					new VersionListScreen(atlas, SchedulerPriorities.FOREGROUND) {

						@Override
						protected void applyVersion(Atlas map) throws Exception {
							// The chosen version goes to onMapLoaded first, then the atlas list is
							// reloaded without a full download.
							onMapLoaded(map);
							loadAtlases(false, null);
						}

					}.show((BackTarget) null);
				} else {
					executeItem(item);
				}
			}
		}
	}

	/**
	 * An entry's own action takes precedence over opening its map.
	 */
	private void executeItem(ListEntry item) {
		MapListItem mI = (MapListItem) item.data;

		Runnable action = mI.getAction();
		if (action != null) {
			// execute the action of the list item
			action.run();
		} else {
			// standard: open the map
			openMap(mI.map, null);
		}
	}

	/**
	 * Results of map.open: 0 opens the map and centres an Atlas on the last tracker sample, 2 asks
	 * to activate a license, 3 means unsupported, and any other value lists the failed layers. The
	 * background part only builds the error or question, and onComplete shows it.
	 */
	@Override
	public void openMap(final MapData map, final Runnable callback) {
		if (map instanceof Atlas) {
			final Atlas atlas = (Atlas) map;
		}

		TaskScheduler.runInBackground(new BackgroundTask() {
			javax.microedition.ui.CommandListener listener;
			Throwable error = null;
			int licenseCode = -1;

			@Override
			public void doInBackground() throws Exception {
				StringBuffer failedlayers = new StringBuffer();

				int res = map.open(failedlayers);

				listener = null;
				if (res == 2) {
					final MapLicense license = map.getLicense();
					// Without a license id, no question is asked and the map reports an error.
					if (license.getLicenseInfo().licenseId == null) {
						error = new Exception("Empty licenseid is not allowed here!");
					} else {

						licenseCode = LicenseCodes.parse(license.getLicenseInfo().licenseId)[0];

						listener = new javax.microedition.ui.CommandListener() {
							@Override
							public void commandAction(javax.microedition.ui.Command cmd, javax.microedition.ui.Displayable screen) {
								if (cmd == Dialogs.yesCommand) {
									// activate the map
									Dialogs.showNotice(StringTable.activationTitle, StringTable.activationMessage);

									new ProgressTask(StringTable.activationProgress) {
										@Override
										public void execute() throws Exception {
											byte[] security = LicenseRequest.create(license.getAccount().id,
													license.getLicenseInfo().licenseId, license.getLicenseInfo().key).toBytes();
											SmsSender.getInstance().send(Message.wrap((short) 512, security), "+15550100123");

											showList();
										}
									}.start();
								} else {
									showList();
								}
							}
						};
					}
				} else if (res == 3) {
					error = new Exception(StringTable.mapNotSupported);
				} else if (res != 0) {
					error = new Exception(StringTable.layersNotLoaded + "\n" + failedlayers.toString() + "," + map.name);
				} else {
					if (map instanceof Atlas) {
						((Atlas) map).center(AppContext.getInstance().getTracker().getLastPosition());
					}
					onMapLoaded(map);
				}
			}

			@Override
			public void onComplete() {
				// loadListener (deferred) and callback run in every outcome, including errors and
				// a pending license question.
				if (error == null) {
					if (listener != null) {
						Dialogs.showQuestion(StringTable.notice,
								StringUtils.format(StringTable.licenseQuery, new String[] { map.name, "" + licenseCode }), listener);

					} else {
						showList();
					}
				} else {
					showList();
					Log.reportError(StringTable.mapOpenFailed, error);
				}

				if (loadListener != null) {
					TaskScheduler.schedule(new Runnable() {
						@Override
						public void run() {
							loadListener.onEvent(map);
						}
					}, SchedulerPriorities.DEFERRED);
				}

				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	/**
	 * When getInfo returns null or throws, the dialog still opens with the description as name and
	 * no text or icon.
	 */
	private void showMapInfo(final MapData map) {
		TaskScheduler.runInBackground(new Runnable() {
			@Override
			public void run() {
				Atlas atlas = (Atlas) map;
				MapInfo info;
				String name;
				javax.microedition.ui.Image icon = null;
				String descr;

				name = map.getDescription(true);
				descr = null;

				try {
					info = atlas.getInfo();
					if (info != null) {
						name = info.getName();

						if (info.getImageData() != null) {
							icon = ImageDecoder.decode(info.getImageData());
						}

						descr = info.getDescription();
					}
				} catch (Exception error) {
					Log.logErrorDetail("showMapInfo " + error.getMessage(), error);
				}
				Dialogs.showDetails("Informationen zur Karte", name, descr, icon);
			}
		});
	}

	public abstract void onMapLoaded(MapData map) throws Exception;

	public abstract void onMapSelected(MapData map);

	public abstract void onMapRemoved(MapData map);

	public abstract MapData getCurrentMap();

	public abstract void onReload();

	/**
	 * The list is shown only when thenShowList is true.
	 */
	public void refresh(final boolean thenShowList) {
		TaskScheduler.runInBackground(new BackgroundTask() {
			@Override
			public void doInBackground() {
				onReload();
			}

			@Override
			public void onComplete() {
				if (thenShowList) {
					showList();
				}
			}
		});
	}

	public void showLoading() {
		deleteAll();

		append(StringTable.loading, IconLoader.load("hourglass.svg"));
		loading = true;
	}

	public abstract void showList();

	/**
	 * Rebuilds both the displayed entries and listItems. A null atlas array yields an empty list.
	 */
	private void updateItems(MapData[] atlases) {
		deleteAll();
		StringList<ListEntry> newItems = new StringList<ListEntry>();

		if (atlases != null) {
			for (MapListItem itemSet : ItemInfo.createItems(cache, atlases)) {
				ListEntry item = actions.createItem(itemSet);

				// A top-level item with no entry is skipped together with all its children.
				if (item != null) {
					addEntry(item);
					newItems.add(item);

					// add all children
					for (MapListItem subSet : itemSet.children) {
						ListEntry subItem = actions.createItem(subSet);

						subItem.parent = item;
						addEntry(subItem);
						newItems.add(subItem);
					}
				}
			}
		}

		// Swapped in only after the full rebuild, so refreshItems never sees a partial list.
		listItems = newItems;
	}

	private LayerAction createAction(MapData map, boolean delete) {
		return new LayerAction(new LayerSource(map), (delete ? LayerActions.Delete : LayerActions.ClearCache), self) {
			@Override
			protected void onClose(LayerSource source) {
				super.onClose(source);

				showList();
			}

			@Override
			protected void onSelect(LayerSource source) {
				onMapSelected(source.getMap());
			}

			@Override
			protected void process(LayerSource source) throws Exception {
				// After a delete the atlases are reloaded and the new hash is stored, so the next
				// loadMaps does not reload again. Failed maps are thrown only after relinking, so
				// the new list is kept.
				if (getMode() == LayerActions.Delete) {
					StringBuffer failedMaps = new StringBuffer();
					atlases = Atlas.loadAll(7, failedMaps);

					Settings.getInstance().set("maps_hash", Atlas.computeHash() + "");
					linkVersions(atlases);

					if (failedMaps.length() > 0) {
						throw new Exception(StringTable.mapsNotLoaded + " " + failedMaps.toString());
					}
				}

				if (!keepSelection && getCurrentMap() != null) {
					onMapLoaded(getCurrentMap());
				}

				self.onMapRemoved(source.getMap());
			}

			@Override
			protected void onDone(boolean ok) {
				super.onDone(ok);

				// Only a successful delete rebuilds the list and refreshes icons.
				if (ok && getMode() == LayerActions.Delete) {
					self.finishLoad(true, false);

					refreshItems();
				}
			}
		};
	}

	/**
	 * Synchronized because it is called from background jobs as well as from commands. The first
	 * entry is selected only when there are more than two entries.
	 */
	private synchronized void finishLoad(boolean updateList, boolean showMaps) {
		loading = false;
		if (updateList) {
			updateItems(atlases);
			if (size() > 2) {
				setSelectedIndex(0, false);
			}
		}

		if (showMaps) {
			App.display().setCurrent(this);
		}
	}

	/**
	 * Shows the busy indicator for the whole job. Maps that fail to load do not stop the load:
	 * they are collected into failure, and the list is then shown via showList instead of
	 * finishLoad.
	 */
	public void loadAtlases(final boolean full, final Runnable callback) {
		App.setBusy(true, StringTable.processing);

		// load list

		TaskScheduler.runInBackground(new BackgroundTask() {
			@Override
			public void doInBackground() throws Exception {
				StringBuffer failedMaps = new StringBuffer();

				// A full load prepares MapDownloader first, except when Features.isEnabled(1).
				if (full && !Features.isEnabled(1)) {
					MapDownloader.prepare();
					atlases = Atlas.loadAll(39, failedMaps);
				} else {
					atlases = Atlas.loadAll(7, failedMaps);
				}
				String newHashCode = MapDataStore.getInstance().getMapGroups(full);
				cache.update(newHashCode);

				loadDescriptions(atlases);
				linkVersions(atlases);

				if (!keepSelection && getCurrentMap() != null) {
					onMapLoaded(getCurrentMap());
				}

				if (failedMaps.length() > 0) {
					failure = new Exception(StringTable.mapsNotLoaded + " " + failedMaps.toString());
				}
			}

			@Override
			public void onComplete() {
				// Read before the busy state is cleared.
				loadCancelled = App.isCancelled();

				App.setBusy(false, null);

				if (failure == null) {
					self.finishLoad(true, false);
				} else {
					showList();
					Log.logHint(failure.toString());
				}

				if (loadCancelled) {
					Log.reportError("Karten konnte nicht geladen werden, abgebrochen!", failure);
				}

				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	/**
	 * updateAtlasList is used only on the rebuild path, where it switches the display to this
	 * list.
	 */
	public void reloadOrSkip(boolean updateAtlasList) {
		if (!reloadPending) {
			finishLoad(true, updateAtlasList);
		} else {
			reloadPending = false;

			loadAtlases(false, null);
		}
	}

	/**
	 * map must be non-null. A null current map makes this false.
	 */
	private boolean isCurrent(MapData map) {
		return map.equals(getCurrentMap());
	}

	public void refreshItems() {
		// Read once so that a concurrent updateItems cannot swap the list mid-loop.
		StringList<ListEntry> listItems = this.listItems;
		if (listItems == null || listItems.size() == 0) {
			return;
		}

		getCurrentMap();
		AltitudeSample altitude = AppContext.getInstance().getTracker().getLastPosition();
		ActionFlags flags;
		Hashtable<String, ActionFlags> availabilityMonitor = new Hashtable<String, ActionFlags>();
		// entries without a map, updated from their group afterwards
		StringList<ListEntry> restoreList = new StringList<ListEntry>();

		int currentIndex = -1;
		for (ListEntry item : listItems) {
			if (!(item.data instanceof MapListItem)) {
				continue;
			}

			MapListItem info = (MapListItem) item.data;

			boolean mapCurrent;
			boolean mapSelected;
			boolean mapAvailable;

			MapData map = info.map;

			// Entries without a map are group headers. They are updated in the second pass, using
			// their label as the group key.
			if (map == null) {
				restoreList.add(item);

				continue;
			}

			mapCurrent = map.equals(getCurrentMap());
			mapSelected = map.isSelected();

			// With no tracker sample yet, every map counts as unavailable.
			if (altitude != null && map.covers(altitude)) {
				mapAvailable = true;
			} else {
				mapAvailable = false;
			}

			// update labels
			set(item.index, map.getLabel(true), actions.getIcon(info, mapAvailable, mapCurrent));
			// Keeps the first current entry for the initial focus.
			if (mapCurrent && currentIndex == -1) {
				currentIndex = item.index;
			}

			// update the flags of the map's group
			String groupingTitle = cache.getGroupTitle(map.getLabel(false), map.getGroup());
			if (groupingTitle != null) {
				flags = availabilityMonitor.get(groupingTitle);

				if (flags == null) {
					flags = new ActionFlags();

					availabilityMonitor.put(groupingTitle, flags);
				}

				flags.update(mapAvailable, mapSelected);
			}
		}

		// update the group entries
		for (ListEntry restoredItem : restoreList) {
			// A header whose group had no member maps keeps its icon.
			String groupingTitle = restoredItem.label;
			flags = availabilityMonitor.get(groupingTitle);

			if (flags != null) {
				set(restoredItem.index, groupingTitle,
						actions.getIcon((MapListItem) restoredItem.data, flags.isAvailable(), false));
			}
		}

		// Focus jumps to the current map only once per browser, on the first refresh that finds
		// it.
		if (firstLoad && currentIndex != -1) {
			firstLoad = false;
			focus(currentIndex, true);
		}
	}

	private void openDetails(MapData map) {
		new MapInfoForm((Atlas) map).showForm();
	}

	/**
	 * Accumulates a group with OR: once a flag is true it stays true. For example, updates (false,
	 * x), (true, x), (false, x) leave available true.
	 */
	static class ActionFlags {
		private boolean marked;
		private boolean available;

		public void update(boolean ok, boolean marked) {
			if (!this.available) {
				this.available = ok;
			}

			if (!this.marked) {
				this.marked = marked;
			}
		}

		public boolean isAvailable() {
			return available;
		}
	}

	static class MapInfoForm extends javax.microedition.ui.Form implements javax.microedition.ui.CommandListener {
		private javax.microedition.ui.StringItem labelItem;
		private javax.microedition.ui.TextField textField;
		private static final javax.microedition.ui.Command backCommand = App.backCommand;

		private MapInfoForm self = this;
		private Atlas atlas;

		public MapInfoForm(Atlas atlas) {
			super(StringTable.mapDetails);

			this.setTicker(null);
			a(backCommand);
			a(this);

			this.atlas = atlas;
		}

		public void showForm() {
			labelItem = new javax.microedition.ui.StringItem(null, StringTable.mapCommentLabel);
			b(labelItem);
			textField = new javax.microedition.ui.TextField(null, atlas.getComment(), 64, 1);
			b(textField);

			App.display().setCurrent(this);
		}

		public void closeForm() {
			setTicker(null);

			App.display().setCurrent(App.instance().mainScreen);
		}

		@Override
		public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable disp) {
			try {
				// The form closes before the comment is saved, so an exception from setComment is
				// reported after the main screen is back.
				if (command == backCommand) {
					closeForm();

					atlas.setComment(textField.f());
				}
			} catch (Exception error) {
				Log.reportException(error);
			}
		}
	}
}

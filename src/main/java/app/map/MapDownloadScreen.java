/*
 * Lists the atlases offered by the map server, lets the user tick them, and downloads the ticked
 * ones into the local maps folder with a progress display. The constructor starts a background
 * load. It fetches an index manifest and then one manifest per atlas, and fills maps. Back on the
 * UI thread it adds the free-storage line and one entry per atlas. runTask later walks the same
 * indices of maps and infoItems, downloading each file to a temporary name and renaming it once
 * complete. Progress flows from downloadFile through onProgress into the ticker and gauges.
 * startTimeMs is reused here to hold free storage in MB.
 */
package app.map;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import onyx.config.AppSettings;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyFile;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.app.Callback;
import shared.onyx.data.FileUtils;
import shared.onyx.io.HttpDownload;
import shared.onyx.io.ProgressInfo;
import shared.onyx.io.ProgressListener;
import shared.onyx.data.ServerUrls;
import shared.onyx.lang.StringTable;
import shared.onyx.store.StoreItem;
import shared.onyx.web.AtlasLink;
import shared.onyx.web.LinkFileWriter;

import fendelor.apps.common.AppContext;
import fendelor.license.DownloadItem;
import fendelor.license.Feature;
import fendelor.license.LicenseManager;
import fendelor.license.shop.Product;
import fendelor.license.shop.ProductCatalog;
import fendelor.dialogs.Dialogs;

public class MapDownloadScreen extends app.map.BackgroundTask implements ProgressListener {

	/**
	 * Index v here matches infoItems[v] and gauges[v], since entries are added with addItem(v,
	 * ...); stays null until the background load succeeds.
	 */
	private fendelor.map.data.Atlas[] maps;
	private String preparedMapsUrl, mapsRoot;

	private HttpDownload downloader;

	/**
	 * currentMapDir becomes non-null once runTask starts an atlas, which switches stopOrHide from
	 * hiding to aborting; selectedName holds the vector map name used in the single-vector-map
	 * notices.
	 */
	private String currentMapDir, selectedName;;
	private int currentMapIndex;

	protected boolean vectorMode;
	/**
	 * progressUnit is one thousandth of totalBytes, so progress runs 0..1000 in tenths of a
	 * percent: 50 MB gives totalBytes 50,000,000 and unit 50,000, and 25,000,000 bytes done reads
	 * as 500, shown as "50.0".
	 */
	private long bytesDone, totalBytes, progressUnit;
	private int lastProgress;
	private byte[] buffer = new byte[4096];

	/**
	 * When set, only the atlas whose name equals it is listed, and it is preselected.
	 */
	private String mapFilter;

	/**
	 * Reset at the start of runTask; when set at the end, the screen cancels and rethrows it.
	 */
	private Exception error;

	/** Whether the maps folder lies on a removable SD card. */
	protected boolean savedToSdCard;


	/**
	 * Loading starts at once, so maps is filled asynchronously and canStart refuses until it is.
	 */
	public MapDownloadScreen(String mapFilter) {
		super(StringTable.downloadMapsTitle, true);
		this.mapFilter = mapFilter;
		startLoading();
	}

	/**
	 * The screen content is retrieved in background sequence here
	 */
	private void startLoading() {
		// Without a network, maps stays null and canStart keeps returning false.
		if (!AppContext.isNetworkAvailable()) {
			return;
		}
		// show a ticker while the data is being retrieved
		setTicker(new javax.microedition.ui.Ticker(StringTable.loadingText + "..."));

		TaskScheduler.runInBackground(new BackgroundTask() {
			@Override
			public void doInBackground() throws Exception {
				PropertyFile maps = new PropertyFile();
				javax.microedition.io.HttpConnection con = null;
				InputStream in = null;

				mapsRoot = getMapsRoot();
				// startTimeMs holds the free storage in MB on this screen
				startTimeMs = onyx.storage.DiskSpace.getFreeBytes(mapsRoot) / 1000000;
				savedToSdCard = isOnSdCard(mapsRoot);

				preparedMapsUrl = ServerUrls.getBaseUrl()
						+ "/preparedmaps/";
				// refresh the list of downloaded products
				ProductCatalog.getInstance().refresh(LicenseManager.getInstance());
				try {
					// deliver prepared maps
					con = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector
							.open(preparedMapsUrl + "preparedMaps4.mf");
					con.setRequestMethod("GET");
					checkHttpStatus(preparedMapsUrl, con.getResponseCode());
					in = con.openInputStream();
					maps.load(in);

					StringList<fendelor.map.data.Atlas> atlases = new StringList<fendelor.map.data.Atlas>();
					// Reads keys mapPath_1 up to mapPath_(count-1), skipping missing ones; with
					// count 4, i runs 0..2 and reads mapPath_1..mapPath_3.
					for (int i = 0, cnt = maps.count() - 1; i < cnt; i++) {
						String mapPath = (String) maps.getValue((Object)("mapPath_" + (i + 1)));
						if (mapPath == null) {
							continue;
						}
						PropertyFile atlasProps = new PropertyFile();
						// The previous stream and connection are closed here because the variables
						// are reused for the atlas manifest; the finally block closes only the
						// last pair.
						in.close();
						con.close();

						String atlasUrl = preparedMapsUrl + "atlas/" + mapPath
								+ "/atlas.mf";
						con = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(atlasUrl);
						con.setRequestMethod("GET");
						checkHttpStatus(atlasUrl, con.getResponseCode());
						in = con.openInputStream();
						atlasProps.load(in);
						fendelor.map.data.Atlas atlas = new fendelor.map.data.Atlas(atlasProps);
						// Exact name match, while addMapEntries preselects with endsWith.
						if (mapFilter == null || mapFilter.equals(atlas.name)) {
							atlases.add(atlas);
						}
					}
					// Assigned only after every manifest has loaded, so any HTTP or parse failure
					// leaves maps null and reaches onPostExecute as failure.
					MapDownloadScreen.this.maps = (fendelor.map.data.Atlas[])atlases.toArray(new fendelor.map.data.Atlas[atlases.size()]);
					setItemCount(MapDownloadScreen.this.maps.length);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception ex) {
						}
					}
					if (con != null) {
						try {
							con.close();
						} catch (Exception ex) {
						}
					}
				}
			}

			@Override
			public void onPostExecute() {
				setTicker(null);
				// On failure the error is only logged and no entries are added.
				if (failure != null) {
					Log.error(failure);
				} else {
					javax.microedition.ui.StringItem availableStorage = new javax.microedition.ui.StringItem("",
							StringTable.freeStorageLabel
									+ formatSize((int) startTimeMs));
					availableStorage.setTextColor(-1);
					MapDownloadScreen.this.b(availableStorage);

					// Picture maps get no section header but one header per group; vector maps
					// share a single header and are listed only when enabled in the settings.
					addMapEntries(null, "px");
					if (AppSettings.instance.isVectorMapsEnabled()) {
						addMapEntries(StringTable.vectorMapsHeader, "vt");
					}
					// With a filter and a preselected entry, the progress view is shown without
					// further user action.
					if (mapFilter != null && isAnyMapSelected()){
						showProgress();
					}
				}
			}
		});
	}

	/**
	 * Creates the buffer on first use and separates lines with a newline: null plus "A" gives "A",
	 * then plus "B" gives "A\nB".
	 */
	private static StringBuffer appendLine(StringBuffer sb, String text) {
		if (sb == null) {
			sb = new StringBuffer();
		}
		if (sb.length() > 0) {
			sb.append("\n");
		}
		sb.append(text);
		return sb;
	}


	/**
	 * Gets an applicable warning text to be displayed with the map entry
	 * @param atlas
	 * @return warning text if there is one, null otherwise
	 */
	private String startTransition(fendelor.map.data.Atlas atlas){
		// if no product Id given, map should always be displayed
		String warning = "";
		// check the appstore products and the downloaded items
		StoreItem atlasItem = null;
		// Returns null when the atlas lists no product ids. Otherwise it takes the first product
		// that has a store item. With no such item it adds the not-in-store warning and checks the
		// license with a null download. Otherwise it checks the download found for the store item
		// id. An invalid license adds the license warning on its own line.
		Product prd;
		String[] productIds = atlas.getProductIds();
		if (productIds != null) {
			for (String productId : productIds) {
				ProductCatalog shop = ProductCatalog.getInstance();
				prd = shop.findProduct(productId);
				if (prd != null) {
					if (prd.getStoreItem() != null){   // Appstore
						atlasItem = prd.getStoreItem();
						break;
					}
				} else {
					Log.warn("#Product not found for productId \""
							+ productId + "\"!");
				}
			}
		} else {
			return null;
		}
		DownloadItem download = null;
		if (atlasItem == null) { // Download
			warning = StringTable.notInStoreWarning;
		} else {
			download = LicenseManager.getInstance()
					.findDownload(atlasItem.getId());
		}
		if (!LicenseManager.getInstance().isValid(download)) {
			if (warning.length() > 0) {
				warning += "\n";
			}
			warning += StringTable.licenseWarning;
		}
		if (warning.length() > 0) {
			return warning;
		}
		return null;
	}


	/**
	 * Adds map entries for "picture" or "vectormap" type
	 * @param description
	 * @param mapType
	 */
	private void addMapEntries(String description, String mapType) {
		// Used as a set of group names that already got a header.
		Hashtable<String/*groupName*/, String/*groupName*/> groups = new Hashtable<String, String>();
		boolean mapAdded = false;
		for (int v = 0; v < maps.length; v++) {
			if (maps[v] != null) {
				if (maps[v].types.contains(mapType)) {
					// The type header is added at most once and only when at least one atlas has
					// this type.
					if (!mapAdded && description != null) {
						b(new javax.microedition.ui.SectionHeader(description));
						mapAdded = true;
					}
					String atlasName = maps[v].name;
					// check if atlas is already downloaded
					boolean downloaded = FileUtils.fileExists(mapsRoot
							+ atlasName + "/atlas.mf");
					// check if there is something downloading/broken
					boolean inwork = !downloaded && FileUtils.directoryExists(mapsRoot
							+ atlasName);

					String atlasGroup = maps[v].group;
					if (atlasGroup != null && groups.get(atlasGroup) == null) {
						// Group headers appear only in the picture section, where description is
						// null.
						if (description == null) {
							b(new javax.microedition.ui.SectionHeader(fendelor.map.data.Atlas.getGroupTitle(atlasGroup)));
						}
						groups.put(atlasGroup, atlasGroup);
					}
					
					// quirky isn't it, this flag tells the state ...
					maps[v].inWork = inwork;

					// now create the selectable menue item
					String itemCost = formatSize(maps[v].sizeMb);
					String warning = null;
					StringBuffer warnings = null;
					if (inwork) {
						warnings = appendLine(warnings, StringTable.incompleteWarning);
					}

					// Compares the free MB held in startTimeMs with the atlas size in MB.
					if (startTimeMs < maps[v].sizeMb && !downloaded) {
						warnings = appendLine(warnings, StringTable.notEnoughSpaceWarning);
					}
					// Preselects atlases not yet complete, unless a purchase or license warning
					// applies.
					boolean showSelected = (inwork || !downloaded);
					// any purchase required ?
					if ((warning = startTransition(maps[v])) != null) {						
						warnings = appendLine(warnings, warning);
						showSelected = false;
					}
					String price = getProductLabel(maps[v].displayName);

					addItem(v, maps[v].displayName + "(" + itemCost + ")",
							maps[v].getDescription(false), 100, downloaded,
							showSelected,
							warnings != null ? warnings.toString() : null,
							price);

					// Preselects only when the entry is enabled.
					if (mapFilter != null
							&& mapFilter.endsWith(maps[v].name)) {
						if (infoItems[v].isEnabled()) {
							infoItems[v].setSelectedIndex(0, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Only the first choice of each entry counts as its tick.
	 */
	private boolean isAnyMapSelected() {
		if(infoItems == null){
			return false;
		}
		for (int i = 0; i < infoItems.length; i++){
			javax.microedition.ui.ChoiceGroup item = infoItems[i];
			if(item != null &&  item.isSelected(0)){
				return true;
			}
		}
		return false;
	}


	/**
	 * Gives the publisher label when the name contains a fixed text, otherwise null.
	 */
	private String getProductLabel(String productId) {
		if (productId.contains("Kompass")) {
			return StringTable.publisherLabel;
		}
		return null;
	}
	
	
	/**
	 * Works in tenths of a percent (0..1000). The ticker and gauge are updated only when the value
	 * changes, and the gauge gets the value divided by 10, giving 0..100.
	 */
	@Override
	public boolean onProgress(int progressPercent, ProgressInfo progressInfo) {
		if (progressPercent != lastProgress) {
			javax.microedition.ui.Ticker ticker = getTicker();
			if (ticker != null) {
				ticker.setString(StringTable.loadingText + " "
						+ formatPercent(progressPercent) + "%");
			}
			gauges[currentMapIndex].setValue(progressPercent / 10);
			lastProgress = progressPercent;
		}
		return false;
	}

	
	/**
	 * Divides by 10 and forces a dot as separator: 523 becomes "52.3", 500 becomes "50.0".
	 */
	private String formatPercent(int progressPercent) {
		String progressText = String.valueOf(((double) progressPercent) / 10)
				.toString().replace(",", ".");
		if (progressText.indexOf(".") < 0){
			return progressText + ".0";
		} else {
			return progressText;
		}
	}

		
	/**
	 * Checks the given HTTP status and throws an appropriate error, 
	 * if it does not indicate success (200..299)
	 * 
	 * @param forUrl
	 * @param status HTTP status code to process
	 */
	private static void checkHttpStatus(String forUrl, int status) throws Exception {
		if (status >= 200 && status <= 299) {
			return; // luckily everything is ok
		}
		// A 503 uses the service-unavailable text; any other status uses the prefix plus the code,
		// e.g. a 404 gives prefix + "404:" followed by the URL.
		String errorText = status == 503 ? StringTable.serviceUnavailable + ":" : StringTable.httpErrorPrefix + status + ":";
		errorText += forUrl;
		throw new Exception(errorText);
	}

	/**
	 * Makes sure a name taken from a manifest does not step out of the
	 * maps folder through ".." path segments
	 *
	 * @param name atlas or map part name
	 */
	private static void checkPathName(String name) throws Exception {
		if (name == null) {
			return;
		}
		// Backslashes are treated as separators, then ".." is rejected only as a whole segment:
		// "a/../b" and "a\.." fail, "a..b" passes; null passes.
		String n = name.replace('\\', '/');
		if (n.equals("..") || n.startsWith("../") || n.endsWith("/..")
				|| n.indexOf("/../") >= 0) {
			throw new Exception("Invalid map name: " + name);
		}
	}

	private boolean downloadFile(String url, String targetFile)
			throws Exception
	{
		FileUtils.createDirectories(FileUtils.getParent(targetFile));

		// An array, so the anonymous subclass can write the last reported size back to this
		// method.
		final long[] bytesRead = { 0 };
		final ProgressInfo progressInfo = new ProgressInfo();
		downloader = new HttpDownload(url, targetFile, true) {
			@Override
			protected boolean onUpdate(long currentSize, long maxSize) {
				bytesRead[0] = maxSize;
				// combine the bytes done with the current file progress
				progressInfo.progress = (int) ((bytesDone + currentSize) / progressUnit);
				progressInfo.kiloBytes = (int) (getBytesLoaded() / 1024);

				MapDownloadScreen.this.onProgress(progressInfo.progress, progressInfo);
				// Passes the screen's cancel state back to the downloader on each update.
				return MapDownloadScreen.this.isCancelled();
			}
		};
		downloader.run();
		// Moves bytesDone forward by the size last reported for this file, so the next file
		// continues from there.
		bytesDone += bytesRead[0];
		return !isCancelled();
	}


	// worker thread entry point
	@Override
	public void runTask() throws Exception {
		// Each ticked, enabled entry whose atlas.mf is missing gets downloaded. The atlas manifest
		// comes first, then each part's manifest and data file. Each file lands under a .tmp name
		// and is renamed only when its download succeeds. A ticked vector map is also activated
		// when the license lacks the full version.
		error = null;
		boolean fullApk = LicenseManager.getInstance().hasFeature(Feature.FULL_VERSION);
		String atlasUrl = preparedMapsUrl + "data/";
		boolean allDownloaded = true;
		int i;
		for (i = 0; i < maps.length; ++i) {
			if (infoItems[i] == null) {
				continue;
			}
			if (infoItems[i].isSelected(0)
					&& infoItems[i].isEnabled()) { 
				MapPart[] part = maps[i].getParts();
				vectorMode = maps[i].types.contains("vt");
				String mapDir = maps[i].name;
				// Names are checked before any path is built from them, and all part names before
				// the first download.
				checkPathName(mapDir);
				String atlas_mf_file = mapsRoot + mapDir
						+ "/atlas.mf";
				String atlas_mf_temp = atlas_mf_file + ".tmp";
				if (!FileUtils.fileExists(atlas_mf_file)) {
					for (int j = 0; j < part.length; j++) {
						checkPathName(part[j].name);
					}
					boolean abort = false;
					currentMapIndex = i;
					bytesDone = 0;
					totalBytes = (long) maps[i].sizeMb * 1000000;
					// Falls back to 1 so the divisions in downloadFile and onProgress never divide
					// by zero for tiny or zero sizes.
					progressUnit = totalBytes > 100 ? totalBytes / 1000 : 1;
					currentMapDir = mapsRoot + mapDir;
					try {
						// The atlas manifest is kept as a temp file until the finally block, so
						// atlas.mf exists only after every part has been processed without cancel
						// or error.
						downloadFile(atlasUrl + mapDir + "/atlas.mf", atlas_mf_temp);
						// store the link file of the atlas
						AtlasLink nok
								= AtlasLink
										.create(mapDir);
						LinkFileWriter badMap = new LinkFileWriter(nok)
								.setTitle(maps[i].displayName + "(" + formatSize((int) maps[i].sizeMb) +
										")").setPath(mapsRoot + mapDir
								+ "/atlas.amurl");

						for (int j = 0; j < part.length; j++) {
							// atlas "3D" requests are stored in the atlas folder
							String mapName;
							// A 3D part keeps its manifest and data file directly in the atlas
							// folder.
							if (part[j].type.equalsIgnoreCase("3D")){
								mapName = mapDir;
							} else {
								mapName = mapDir
									+ "/" + part[j].name;
							}							
							String extension = part[j].name + (vectorMode ? ".map" : ".pk");
							String extensionedMapName = "/"
									+ extension;
							String mapFileTmp = mapsRoot + mapName
									+ extensionedMapName + ".tmp";
							// download the map.mf
							String mapMfFile = mapsRoot + mapName
								+ "/map.mf";
							String mapMfTmp = mapMfFile + ".tmp";
							// skip the remaining parts once cancelled
							if (isCancelled()) {
								continue;
							}
							// checks if map is already downloaded
							if (FileUtils.fileExists(mapMfFile)) {
								// An already complete part counts with its data file size, so the
								// progress bar still covers it.
								bytesDone += FileUtils.getSize(mapsRoot + mapName + extensionedMapName);
								onProgress((int) (bytesDone / progressUnit), null);
								continue;
							}
							// A leftover temp manifest from an earlier attempt is removed before
							// downloading again.
							if (FileUtils.fileExists(mapMfTmp)) {
								FileUtils.delete(mapMfTmp);
							}
							if (!downloadFile(atlasUrl + mapName + "/map.mf", mapMfTmp)) {
								abort = true;
								continue;
							}

							// check if it's a video map
							final PropertyFile props = new PropertyFile();
							// Loads the just-downloaded temp manifest to read its Virtual flag.
							new FileUtils(mapMfTmp){
								@Override
								protected void process(InputStream in,
										OutputStream out, Object arg) {
									props.load(in);	
								}	
							}.execute();
							// A Virtual part has no data file. Otherwise the manifest is renamed
							// only after its data file downloaded. The second rename argument is
							// only a file name, so the file keeps its folder.
							if (props.getBoolean("Virtual")
									|| downloadFile(atlasUrl + mapName
									+ extensionedMapName, mapFileTmp)) {
								FileUtils.rename(mapMfTmp, "map.mf");
								if (FileUtils.fileExists(mapFileTmp)) {
									FileUtils.rename(mapFileTmp, extension);
								}
							}
						}
						badMap.write();
					} catch (Exception ex) {
						abort = true;
						throw ex;
					} finally {
						// finished downloading each file?
						if (isCancelled() || abort) {
							FileUtils.delete(atlas_mf_temp);
						} else {
							FileUtils.rename(atlas_mf_temp, "atlas.mf");
						}
					}
					// at least one atlas has been downloaded
					allDownloaded = false;
				}
				// Runs even when the atlas was already downloaded.
				if (!fullApk && vectorMode){
					selectedName = maps[i].displayName;
					LicenseManager.getInstance().activateMap(selectedName, (Callback) null);
				}				
			}
		}
		if (error != null) {
			cancel();
			throw error;
		}
		if (allDownloaded) {
			throw new Exception(StringTable.nothingToDownload);
		}
	}


	/**
	 * Called after the download has been finished
	 * @param completed true if the download has been finished successfully
	 */
	public void onDownloadFinished(boolean completed){
		// The Atlas cache is invalidated only after a successful download.
		if (completed) {
			fendelor.map.data.Atlas.invalidateCache();
		}
	}
	

	@Override
	public void itemStateChanged(javax.microedition.ui.Item selectedItem) {
		// tag is the entry index into infoItems and maps; negative tags are ignored.
		if (selectedItem == null || selectedItem.tag < 0){
			return;
		}
		// Rules apply only when an entry was ticked and the license lacks the full version.
		// selectedName first takes the first activated map. If another ticked vector map is
		// disabled, the new tick is undone with a notice. If it is enabled, that other tick is
		// undone instead. A vector map differing from the activated one is unticked with a notice;
		// otherwise a general vector-map notice is shown.
		if (infoItems[selectedItem.tag].isSelected(0) 
				&& !LicenseManager.getInstance().hasFeature(Feature.FULL_VERSION) ){
			Enumeration names = LicenseManager.getInstance().getActivatedMaps();
			if (names != null){ 
				if (names.hasMoreElements()) {
					selectedName = (String) names.nextElement();
				}
			}				
			for (int i = 0; i < maps.length; i++){
				if (infoItems[i] != null){
					if(infoItems[i].isSelected(0)){
						// only one vector map allowed
						if (i != selectedItem.tag 
							&& maps[i].types.contains("vt") 
							&& maps[selectedItem.tag].types.contains("vt")){
							if (!infoItems[i].isEnabled()){
								infoItems[selectedItem.tag].setSelectedIndex(0, false);
								String mapName = selectedName != null ? selectedName : maps[i].displayName;
								Dialogs.showWarning(StringTable.infoTitle, 
										StringUtils.format(StringTable.singleVectorMapNotice, new String[]{mapName}));						
								return;
							} else {
								infoItems[i].setSelectedIndex(0, false);
							}
						}
					}
				}
			}
			if (maps[selectedItem.tag].types.contains("vt")){
				if (selectedName != null && !selectedName.equalsIgnoreCase(maps[selectedItem.tag].displayName)){
					infoItems[selectedItem.tag].setSelectedIndex(0, false);
					Dialogs.showWarning(StringTable.infoTitle, 
							StringUtils.format(StringTable.singleVectorMapNotice, new String[]{selectedName}));					
				} else {
					Dialogs.showWarning(StringTable.infoTitle, 
						StringTable.vectorMapNotice);
				}
			}
		}
	}


	@Override
	public boolean canStart() {
		if (maps == null) {
			return false;
		}
		if (infoItems == null) {
			return false;
		}
		int size = 0;
		// Sums the MB of ticked, enabled entries not flagged inWork; free space must be strictly
		// greater, so 120 MB free and 50 + 70 MB ticked is refused.
		for (int i = 0; i < maps.length; i++){
			if (maps[i] != null){
				if (infoItems[i] != null){							
					if (infoItems[i].isSelected(0)
							&& infoItems[i].isEnabled() && !maps[i].inWork){
						size += maps[i].sizeMb;
					}
				}
			}				
		}
		if (startTimeMs > size){
			return true;
		}
		Dialogs.showDeferredMessage(StringTable.infoTitle, StringTable.notEnoughSpaceMessage, false);
		return false;
	}


	@Override
	public void cancel() {
		stopOrHide(true);
	}


	/**
	 * Once a download has started, only the running download is aborted and the screen stays;
	 * before that, only a cancel hides the screen.
	 */
	private void stopOrHide(boolean isCancelling) {
		if (currentMapDir != null) {
			if (downloader != null) {
				downloader.abort();
			}
		} else if (isCancelling) {
			hide();
		}
	}
	
	
	@Override
	protected void showError(Exception ex2show) {
		// Storage errors offer to delete the partial atlas folder; all other errors use the
		// default display.
		if (ex2show instanceof FileUtils.StorageException) {
			showRetryDialog();
		} else {
			super.showError(ex2show);
		}
	}


	/**
	 * Informs the user about the file error and offers to delete the
	 * incomplete map data
	 */
	private void showRetryDialog() {
		Dialogs.showConfirm(
				StringTable.storageErrorTitle, StringTable.deleteIncompleteQuestion, new javax.microedition.ui.CommandListener() {

					@Override
					public void commandAction(javax.microedition.ui.Command cmd, javax.microedition.ui.Displayable display) {
						// OK deletes currentMapDir in the background, then reports and hides; any
						// other command hides at once.
						if (cmd == Dialogs.okCommand) {
							TaskScheduler.runInBackground(new BackgroundTask() {
								@Override
								public void doInBackground() {
									FileUtils.deleteTree(currentMapDir,
											Dialogs.createDialogHandler());
								}

								@Override
								public void onPostExecute() {
									Dialogs.showDeferredMessage(StringTable.infoTitle,
											StringTable.incompleteDeleted, false);
									MapDownloadScreen.this.hide();
								}
							});
						} else {
							MapDownloadScreen.this.hide();
						}
					}

				});
	}


	@Override
	public void hide() {
		// A running download is aborted before the screen is hidden.
		if (running) {
			stopOrHide(false);	
		}
		super.hide();
	}


	@Override
	public void onFinished(boolean completed) {
		onDownloadFinished(completed);
	}

	/**
	 * Any exception from the platform check counts as not removable.
	 */
	private static boolean isOnSdCard(String path) {
		try {
			return android.os.Environment.isExternalStorageRemovable(new java.io.File(path));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Atlas names are appended directly to this path when files are built.
	 */
	private String getMapsRoot() {
		return AppContext.getInstance().getDirectory("maps");
	}
}

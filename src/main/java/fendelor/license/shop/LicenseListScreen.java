/*
 * Lists the licenses available for a content source as checkboxes and installs the ones the user
 * confirms. open creates the screen, shows it at once with a loading ticker, and starts a search.
 * The search callback either fills the form through populate and createItems or replaces it with a
 * retry action. Each result is checked against the device id, and every row is also recorded in
 * entries. confirmAndAddLicenses reads entries, asks for confirmation, sends all selected group
 * ids in one request and adds each returned license through LicenseManager, then reports successes
 * and failures together. A ticker marks a running request; the Info action is ignored while one is
 * shown.
 */
package fendelor.license.shop;

import java.util.Collection;
import java.util.Iterator;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.Platform;
import shared.onyx.content.ContentSource;
import shared.onyx.content.ContentSources;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.app.ListUtils;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.apps.common.AppEnvironment;
import fendelor.licensing.LicenseData;
import fendelor.licensing.LicenseFormatter;
import fendelor.license.LicenseManager;
import fendelor.licensing.service.LicenseCallback;
import fendelor.licensing.service.LicenseService;
import fendelor.licensing.service.SearchCallback;

public class LicenseListScreen extends Form {
	/**
	 * Shared by all instances; the listener tells it apart from back by identity.
	 */
	private static final Command confirmCommand = new Command(StringTable.addLicensesLabel, 1, 0);
	/**
	 * Filled by createItems in the same order the rows are built and cleared by populate, so it
	 * always matches the rows currently shown.
	 */
	private StringList<LicenseEntry> entries = new StringList<LicenseEntry>();

	/**
	 * Links a checkbox to the name shown for it and to the DTO whose short group id is sent when
	 * the box is selected.
	 */
	private static class LicenseEntry {
		public CheckBoxItem item;
		public String name;
		public WebLicenseInfoDto dto;

		public LicenseEntry(CheckBoxItem i, String n, WebLicenseInfoDto d) {
			item = i;
			name = n;
			dto = d;
		}
	}

	/**
	 * Private, so instances come only from open.
	 */
	private LicenseListScreen() {
		super(StringTable.licensesTitle);
		setTicker(null);

		a(confirmCommand);
		a(App.backCommand);

		// Any command other than confirm is handled as back.
		a(new CommandListener() {
			public void commandAction(Command command, Displayable parent) {
				if (command == confirmCommand)
					confirmAndAddLicenses();
				else
					App.goBack();
			}
		});
	}

	/**
	 * For selected entries "A" and "B" this builds "A, B" for the dialog and two group ids for the
	 * request; with nothing selected it logs a hint and sends nothing.
	 */
	private void confirmAndAddLicenses() {
		StringBuffer names = new StringBuffer();
		final StringList groupIds = new StringList();

		for (LicenseEntry entry : entries) {
			if (entry.item.isSelected()) {
				if (names.length() > 0)
					names.append(", ");
				names.append(entry.name);
				groupIds.add(entry.dto.getGroupIdShort());
			}
		}
		if (names.length() == 0) {
			Log.logHint(StringTable.noSelectionHint);
			return;
		}
		// Captured because inside the anonymous listener "this" is the listener, not the screen.
		final LicenseListScreen self = this;
		Dialogs.showConfirm(StringTable.confirmTitle,
				StringUtils.format(StringTable.confirmAddLicenses, new String[] { names + "" }),
				new CommandListener() {
					public void commandAction(Command command, Displayable parent) {
						// Returns to this screen whether the user answered OK or cancel, which
						// dismisses the dialog either way.
						App.navigator().navigate(self);
						if (command == Dialogs.okCommand) {
							try {
								String deviceId = getDeviceId();
								boolean fullRequest = Platform.instance.isTrusted();
								// One request carries every selected group id; the device id is
								// null if its lookup failed.
								GetLicenseDto getUser = new GetLicenseDto(deviceId, ListUtils.toArray(groupIds), fullRequest, "");
								setTicker(new Ticker(StringTable.loadingTicker));
								LicenseService.getLicenses(getUser, new LicenseCallback() {
									public void onResult(Collection<LicenseDto> result, Exception errors) {
										setTicker(null);

										StringBuffer out = new StringBuffer();
										StringBuffer msg = new StringBuffer();
										if (result != null) {
											for (LicenseDto dto : result) {
												// Starts as the raw content id so the log and the
												// failure line still name the license if the product
												// lookup throws.
												String contentId = dto.getLicenseInfo().getContentId();
												try {
													contentId = getProductName(dto.getLicenseInfo());
													// A server-side error is thrown so the entry lands
													// in the failure list through the catch below.
													if (dto.errorInfo != null && dto.errorInfo.length() != 0)
														throw new Exception(dto.errorInfo);

													byte[] info = StringUtils.decode(dto.license);
													LicenseData data = new LicenseData();
													LicenseData newLicense = LicenseManager.instance().addLicense(info, data);
													if (newLicense == null)
														throw new Exception("Failed!");

													if (out.length() > 0)
														out.append("\n");
													out.append(contentId);
												} catch (Exception e) {
													Log.logErrorDetail("add license \"" + contentId + "\"", e);
													if (msg.length() > 0)
														msg.append("\n");
													msg.append(contentId + " - " + e.getMessage());
												}
											}
											String smsg = "";
											if (msg.length() > 0)
												smsg = "\n\n" + StringTable.errorsHeader + ":\n" + msg;
											// Shown only when a result arrived; a transport error
											// is reported separately and can occur together with
											// it.
											Dialogs.showWarning(StringTable.resultTitle, StringTable.licensesAddedHeader + "\n" + out + smsg);
										}
										if (errors != null)
											Log.reportError(errors.getMessage(), errors);
									}
								});
							} catch (Exception e) {
								Log.reportError(e.getMessage(), e);
							}
						}
					}
				});
	}

	/**
	 * A null source does nothing. Each call builds and shows a new screen, and the search fills it
	 * later.
	 */
	public static void open(final ContentSource source) {
		if (source == null)
			return;
		final LicenseListScreen screen = new LicenseListScreen();
		App.navigator().navigate(screen);
		screen.setTicker(new Ticker(StringTable.loadingTicker));

		WebLicenseInfoSearchDto search = new WebLicenseInfoSearchDto(ContentSources.toGroupIds(source));
		LicenseService.search(search, new SearchCallback() {
			public void onResult(Collection<WebLicenseInfoDto> result, Exception errors) {
				// Results are used only when no error came with them; on an error the form is
				// replaced by a retry action. The ticker is cleared in both cases.
				if (result != null && errors == null)
					screen.populate(result);
				if (errors != null) {
					Log.logHint(errors.getMessage());
					screen.retrySearch(source);
				}
				screen.setTicker(null);
			}
		});
	}

	/**
	 * Rebuilds the form and entries from scratch. n counts results rather than items, so an empty
	 * collection shows the not-found text. Null slots from createItems are skipped.
	 */
	private void populate(Collection<WebLicenseInfoDto> result) {
		deleteAll();
		entries.clear();

		Iterator<WebLicenseInfoDto> e = result.iterator();
		int n = 0;
		while (e.hasNext()) {
			Item[] items = createItems(e.next());
			for (Item item : items)
				if (item != null)
					b(item);
			n++;
		}
		if (n == 0)
			append(StringTable.noLicensesFound);
	}

	/**
	 * The retry action calls open again, which builds and shows a new screen instead of reusing
	 * this one.
	 */
	private void retrySearch(final ContentSource source) {
		deleteAll();
		b(new ActionItem(StringTable.retryLabel) {
			@Override
			protected void execute() {
				open(source);
			}
		});
	}

	/**
	 * Falls back to a fixed label when the catalog has no product for the content id.
	 */
	private String getProductName(WebLicenseInfoDto dto) {
		Product p = ProductCatalog.instance().find(dto.getContentId());
		return p != null ? p.name : "No Product";
	}

	/**
	 * Logs the failure and returns null, which callers pass on unchanged.
	 */
	private static String getDeviceId() {
		try {
			return StringUtils.toText(AppEnvironment.instance().getDeviceId());
		} catch (Exception e) {
			Log.logErrorDetail("getDeviceId failed! " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Returns the checkbox row, an error text and a help action. The last two stay null when
	 * verification passes. On failure the box is unselected and disabled, so confirmAndAddLicenses
	 * never picks it up, but it is still recorded in entries.
	 */
	private Item[] createItems(final WebLicenseInfoDto dto) {
		StringBuffer errors = new StringBuffer();
		boolean ok = LicenseService.verify(getDeviceId(), dto, errors);

		final String productName = getProductName(dto);
		final ActionItem infoItem = new ActionItem("Info") {
			@Override
			protected void execute() {
				// Does nothing while any request is running, so a search or license request is not
				// overlapped.
				if (LicenseListScreen.this.getTicker() != null)
					return;
				setTicker(new Ticker(StringTable.loadingTicker));
				WebLicenseInfoSearchDto search = new WebLicenseInfoSearchDto(
						new long[] { dto.getGroupIdShort() });
				LicenseService.search(search, new SearchCallback() {
					public void onResult(Collection<WebLicenseInfoDto> result, Exception errors) {
						onInfoLoaded(productName, result, errors);
					}
				});
			}
		};
		final CheckBoxItem item = new CheckBoxItem(productName);
		item.data = dto;
		item.setSelected(true);

		StringItem err = null;
		ActionItem helpItem = null;
		if (ok == false) {
			item.setSelected(false);
			item.setEnabled(false);

			err = new StringItem(null, errors + "");
			err.setTextColor(-32768);

			helpItem = new ActionItem(StringTable.helpLabel).setUrl("http://maps.example/wiki/index.php/Erkl%C3%A4rung_des_Lizenzsystem");
			helpItem.d(-32768);
		}

		Cell[] grp = new Cell[] {
				new Cell(item, 99),
				new Cell(infoItem, 1) };
		Row group = new Row(grp);
		entries.add(new LicenseEntry(item, productName, dto));
		return new Item[] { group, err, helpItem };
	}

	/**
	 * Clears the ticker set by the Info action. On success it describes only the first returned
	 * license.
	 */
	private void onInfoLoaded(String productName, Collection<WebLicenseInfoDto> result, Exception errors) {
		setTicker(null);
		if (errors != null) {
			Log.logHint(errors.getMessage());
		} else {
			WebLicenseInfoDto dto = result.iterator().next();
			StringBuffer msg = LicenseFormatter.describe(dto);
			Dialogs.showWarning(productName, msg.toString());
		}
	}

}

/*
 * Offers a tools-menu entry that runs an FTP server over app directories for as long as its form
 * is shown. Selecting the entry builds an FtpServerForm, and refreshButtons adds the status and
 * address items, shows the form, starts the server and takes the wake lock. Server callbacks close
 * the log when it is fetched and report stops. Once the server has started, they post the
 * connection address to the UI and offer network help when the address is missing or loopback.
 * stop, reached through the back command, releases the wake lock, returns to the main screen and
 * shuts the server down.
 */
package fendelor.ftp;

import javax.microedition.ui.Form;
import javax.microedition.ui.SectionHeader;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.Platform;
import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuAction;
import shared.onyx.menu.MenuItem;
import shared.onyx.net.ftp.FtpServer;
import shared.onyx.net.ftp.FtpServerConfig;

import shared.onyx.app.AppHost;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

public class FtpFeature {

	static AppHost app;

	static FtpFeature instance;

	private FtpFeature() {
	}

	public static void init(AppHost pApp) {
		app = pApp;

		instance = new FtpFeature();

		String txt = (Platform.current.isDesktop()) ? StringTable.ftpServerDescriptionDesktop
				: StringTable.ftpServerDescription;

		app.getMenus().getToolsMenu().addItem(new MenuItem(StringTable.ftpServerTitle, "load.svg", new MenuAction() {
			@Override
			public void perform(Object pObj) {
				// Each selection builds a fresh form, and with it a fresh password and server.
				instance.FtpFeatureForm();
			}
		}).setDescription(txt), true);
	}

	private void FtpFeatureForm() {
		try {
			new FtpServerForm().refreshButtons();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getName() {
		return "FileSyncFtp";
	}

	static class FtpServerForm extends Form implements
			CommandListener {
		private static final Command stopCommand = App.backCommand;
		private static final String ftpUser = "app";

		private FtpServerForm self = this;

		private FtpServer server;
		private StringItem statusItem;
		private TextField gaugeItem;
		private boolean stopping;
		/** A new password for each start of the server, shown in its address. */
		private final String password = String.format("%08d", new java.security.SecureRandom().nextInt(100000000));

		public FtpServerForm() {
			super(StringTable.ftpServerTitle);
			self.setTicker(null);

			self.a(stopCommand);
			self.a(this);
		}

		public void refreshButtons() {
			statusItem = new StringItem(null, StringTable.ftpServerStatus);
			self.b(statusItem);

			gaugeItem = new TextField(null, "-",
					100, 0);
			self.b(gaugeItem);
			
			self.b(new SectionHeader(10, 10));
			self.append(StringTable.ftpServerHint);
			App.getDisplay()
					.setCurrent(self);

			try {
				startServer();
			} catch (Exception ex) {
				Log.reportError("Start FTP-Server fehlgeschlagen!", ex);
			}

			// The wake lock is taken even when startServer failed, and only stop releases it.
			App.wakeLock.acquire();
		}

		public void stop() {
			self.setTicker(null);
			// Set before the shutdown so that a pending onStarted runnable skips the no-network
			// dialog.
			stopping = true;

			App.wakeLock.release();
			App.getDisplay()
					.setCurrent(App.getInstance().mainScreen);
			stopServer();
		}

		private void startServer() {
			self.setTicker(new Ticker(StringTable.ftpServerStarting));

			server = new FtpServer() {
				@Override
				public void onFileAccessed(String pFtpPath) {
					// the log file has to be closed before it is transferred
					if (pFtpPath.indexOf("navlog.txt") >= 0) {
						System.out.println("closing logfile!");
						Log.close(false);
					}
				}

				@Override
				public void onStopped(final Exception pEx) {
					// UI work from this callback is posted through App.invokeLater rather than
					// done inline.
					App.invokeLater(
						new Runnable() {
							@Override
							public void run() {
								Log.reportError("FTP-Server gestoppt!", pEx);
							}
						});
				}				
				
				@Override
				public void onStarted() {
					try {
						// The address is looked up in the callback itself, and only the display
						// update runs later on the UI side.
						final String ip = getServerAddress();

						App.invokeLater(
							new Runnable() {
								@Override
								public void run() {
									try {
										// The one-second sleep runs inside the posted runnable,
										// which delays the ticker removal and the address display.
										Thread.sleep(1000);
									} catch (Exception ex) {
									}

									self.setTicker(null);
									if (gaugeItem != null)
										gaugeItem.c(
										"ftp://" + ftpUser + ":" + password + "@" + ip + ":" + 1521);

									// no usable network address: offer help
									if ((ip == null || ip.equals("127.0.0.1")) && !stopping) {
										Dialogs
												.showCommands(
													StringTable.noNetworkTitle,
													StringTable.noNetworkMessage,
													new Command[] {
														Dialogs.settingsCommand,
														Dialogs.infoCommand }, new CommandListener() {
														@Override
														public void commandAction(
																Command pCommand,
																Displayable pDisplay) {
															if (pCommand == Dialogs.settingsCommand) {
																try {
																	// Either choice stops the server first, and the
																	// settings choice then opens a help page.
																	stop();
																	app.getPlatform().openUrl(
																			"http://maps.example/mobile_connectwithnetwork.html");
				
																} catch (Exception ex) {
																	Log
																			.reportError(
																					"Fehler beim Öffnen der Hilfe!",
																					ex);
																}
															} else {
																stop();
															}
														}
													});
									}
								}
							});
					} catch (Exception ex) {
						// When the address lookup fails, the error is reported on the UI side and
						// the starting ticker is never cleared.
						App.invokeLater(
							new Runnable() {
								@Override
								public void run() {
									Log.reportError("Finden der ServerIP!",
											ex);
								}
							});
					}
				}

			};
			
			// Every option is set before start, which receives the whole config; anonymous access
			// is off, so a login needs ftpUser and the generated password.
			FtpServerConfig quickStandard = new FtpServerConfig(1521, app.getDirectory("app"), "");
			fendelor.track.TrackFolders.addTo(quickStandard); 
			
			quickStandard.writable = true;
			quickStandard.anonymousAllowed = false;
			quickStandard.user = ftpUser;
			quickStandard.password = password;

			server.start(quickStandard);
		}

		private void stopServer() {
			server.shutdown();
		}

		@Override
		public void commandAction(Command pCommand, Displayable pDisplay) {
			try {
				// stopCommand is App.backCommand, so the back command shuts the server down and
				// returns to the main screen.
				if (pCommand == stopCommand) {
					stop();
				}
			} catch (Exception ex) {
				Log.reportError("Stoppen fehgeschlagen!", ex);
			}
		}
	}

}

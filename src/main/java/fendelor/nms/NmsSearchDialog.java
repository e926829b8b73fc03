/*
 * Builds and drives a form for a position message, which is sent over the network when a valid
 * position is known or otherwise saved as a record. open() creates or reuses the single instance
 * and resets its fields and the flags word, and setRecord() or setAddress() may then preset it
 * from a stored message or a receiver. refresh() rebuilds the visible items from the position, the
 * contact results and the current choices, and switches between the send and save commands.
 * commandAction() then sends in a background task, once per selected contact or to one typed
 * address, or persists the message, and runs the callback when done.
 */
package fendelor.nms;

import core.main.Core;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskException;
import shared.onyx.app.TaskScheduler;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.GpsState;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.UiTask;
import fendelor.latlon.DistanceFormatter;
import fendelor.rating.IconLoader;

/**
 * The constructor is private, so open() is the only way to get the instance; the lookup callback
 * and the send task reach it through the static field.
 */
public class NmsSearchDialog extends Form implements CommandListener {

	/**
	 * Reused by every open() call until clearInstance() drops it.
	 */
	private static NmsSearchDialog instance;

	/**
	 * Only the select command has type 2, which commandAction treats as leaving the dialog before
	 * any other check.
	 */
	private static final Command sendCommand = new Command(StringTable.send, 4, 1);
	private static final Command selectCommand = new Command(StringTable.back, 2, 2);
	private static final Command saveCommand = new Command(StringTable.ok, 8, 4);
	private static final Command backCommand4 = new Command(StringTable.positionFromMessage, 8, 5);
	private static final Command contactsCommand = new Command(StringTable.contacts, 8, 3);
	/**
	 * Set by showWaiting() and cleared in the send task's onFinished(); while it is set, send and
	 * save are ignored.
	 */
	private boolean busy = false;
	/**
	 * Type bits passed to every NmsMessage built here: bits 1 and 2 choose phone or email, choice
	 * 2 adds bit 4, and 0x100 is set by open() when no position is given (257 = 0x100 | 1).
	 */
	private int flags;

	private StringItem infoText = new StringItem(StringTable.POSITION, "");

	private TextField emailField = new TextField(StringTable.emailAddress, "", 48, 17);

	private TextField phoneField;

	private TextField nameField;
	private AltitudeSample location;
	/**
	 * Stored record from setRecord(); saving updates it instead of building a new message.
	 */
	private NmsMessage pendingRequest;

	/**
	 * Run when the dialog ends: on leaving, after a save, and after each send outcome except a
	 * negative result code.
	 */
	private UiTask callback;

	/**
	 * Contacts from a lookup or from a stored record; entry i matches choice i of resultGroup, and
	 * more than one entry replaces the single address field.
	 */
	private Vector results;

	private ChoiceGroup typeGroup;
	private ChoiceGroup optionGroup;
	private ChoiceGroup resultGroup;

	private TextField[] fields;
	private ChoiceGroup extraGroup;
	private ItemCommandListener itemListener;
	private ActionItem locationItem;

	private NmsSearchDialog() {
		super(StringTable.positionMessage);
		// Captured so loadMessages receives the form, not the anonymous ActionItem.
		final NmsSearchDialog dialog = this;
		this.locationItem = new ActionItem(StringTable.positionFromMessage) {
			@Override
			protected void onClick() {
				MessageList list = MessageList.getInstance();
				// without a message list, the same message as the commands give
				if (list == null) {
					Dialogs.showMessage(StringTable.messagesTitle, StringTable.messageListUnavailable);
					return;
				}
				// Reads the dialog's location field at click time, so the position passed is the
				// one current then.
				list.setListener(location);
				list.loadMessages(256, true, dialog);
			}
		};
		// Only here does the phone field get the contacts command; otherwise itemListener stays
		// null, and resultGroup is given that null listener below.
		if (NmsMessage.isEnabled()) {
			phoneField = new TextField(StringTable.phoneNumber, "", 16, 3);
			phoneField.addCommand(contactsCommand);
			itemListener = new ItemCommandListener() {
				public void commandAction(Command cmd, Item item) {
					try {
						AddressLookupTask.start(new UiTask() {

							public void run() {
								// The task that finished the lookup is its source, so its results
								// can be read here.
								AddressLookupTask lookupTask = (AddressLookupTask) this.getSource();
								results = lookupTask.getResults();
								if (results != null) {
									// A single hit skips the list: an address with a domain goes
									// to the email field with type 1, any other to the phone
									// field, where a leading '+' becomes "00", so "+4930" gives
									// "004930".
									if (results.size() == 1) {
										NmsMessage.AddressEntry entry = (NmsMessage.AddressEntry) results.elementAt(0);
										if (entry.hasDomain()) {
											typeGroup.setSelectedIndex(1, true);
											emailField.c(entry.address);
											flags |= 2;
											flags &= ~1;
										} else {
											typeGroup.setSelectedIndex(0, true);
											if (entry.address.startsWith("+")) {
												phoneField.c("00" + entry.address.substring(1));
											} else {
												phoneField.c(entry.address);
											}
											flags &= ~2;
											flags |= 1;
										}
									} else if (results.size() > 1) {
										resultGroup.deleteAll();
										int size = results.size();
										for (int i = 0; i < size; i++) {
											NmsMessage.AddressEntry entry = (NmsMessage.AddressEntry) results.elementAt(i);
											resultGroup.append(entry.name, null);
											resultGroup.setSelectedIndex(i, true);
										}
									}
								}
								instance.updateView();
							}
						}).show();
					} catch (Exception e) {
						// A failed start is only logged; the form stays as it was.
						Log.logErrorDetail("can't cerate NmsAdrSearchDialog", e);
					}
				}
			};
			phoneField.setCommandListener(itemListener);
		} else {
			phoneField = new TextField(StringTable.phoneNumber, "", 16, 3);
		}
		nameField = new TextField(StringTable.message, "", 120, 1);
		typeGroup = new ChoiceGroup(StringTable.deliveryType, 4, NmsMessage.typeNames, null);
		// The one choice "with extra info" decides whether the extra fields are shown and appended
		// to the message text.
		optionGroup = new ChoiceGroup(null, 2, new String[] { StringTable.withExtraInfo }, null);
		resultGroup = new ChoiceGroup(null, 2);
		resultGroup.addCommand(contactsCommand);
		resultGroup.setCommandListener(itemListener);
		this.fields = new TextField[3];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new TextField((i + 1) + "." + StringTable.extraInfo, "", 32, 1);
		}
		// The three labels start empty and are filled from a template's channels in setRecord().
		extraGroup = new ChoiceGroup(StringTable.extraInfo, 2, new String[] { "", "", "" }, null);
	    setItemStateListener(new ItemStateListener() {
	    	public void itemStateChanged(Item item) {
	    		if (typeGroup != null && typeGroup == item) {
					// Bits 1 and 2 exclude each other, and each choice sets one and clears the
					// other; choice 2 sets 5, which is bit 1 together with bit 4, and the other
					// choices clear bit 4.
					switch (typeGroup.getSelectedIndex()) {
					case 0: {
						flags &= ~6;
						flags |= 1;
						break;
					}
					case 1: {
						flags &= ~5;
						flags |= 2;
						break;
					}
					case 2: {
						flags &= ~2;
						flags |= 5;
						break;
					}
					}
					refresh();
				} else if (optionGroup != null && optionGroup == item) {
					if (optionGroup.isSelected(0)) {
						// Checking the option replaces the message text with the meeting-point
						// text, and unchecking clears it, so typed text is lost either way.
						nameField.c(StringTable.meetingPoint);
					} else {
						nameField.c("");
					}
					updateView();
				}
	    	}
        });
		a(selectCommand);
		a(saveCommand);
		a((CommandListener) this);
		// Placeholder position until open() replaces it.
		location = new AltitudeSample(0.0, 0.0, -1.0F);
	}

	public static void clearInstance() {
		instance = null;
	}

	public static NmsSearchDialog open(UiTask callback) {
		return open(callback, null);
	}

	/**
	 * Resets every input, so a reused instance shows no data from an earlier use; a null geoPos
	 * leaves location null, which makes refresh() show the save layout.
	 */
	public static NmsSearchDialog open(UiTask callback, AltitudeSample geoPos) {
		if (instance == null) {
			instance = new NmsSearchDialog();
		}
		instance.callback = callback;
		instance.pendingRequest = null;
		instance.location = geoPos;
		if (instance.location == null) {
			instance.flags = 257;
			instance.infoText.b(StringTable.noPositionAvailable);
		} else {
			instance.flags = 1;
			instance.setLocation(geoPos);
		}
		instance.setTitleUnlessNull(StringTable.positionMessage);
		// Index 0 matches bit 1 set in flags above.
		instance.typeGroup.setSelectedIndex(0, true);
		instance.optionGroup.setSelectedIndex(0, false);
		for (int i = 0; i < instance.fields.length; i++) {
			instance.extraGroup.setSelectedIndex(i, false);
			instance.fields[i].c("");
		}
		instance.phoneField.c("");
		instance.emailField.c("");
		instance.nameField.c("");
		instance.resultGroup.deleteAll();
		instance.results = null;
		instance.refresh();
		return instance;
	}

	/**
	 * Without a valid position all three field values are returned; with one, only fields whose
	 * extraGroup choice is selected, and the others stay null, which callers skip together with
	 * empty values.
	 */
	public String[] getValues() {
		String[] values = new String[fields.length];
		if (location == null || !location.isValid()) {
			for (int i = 0; i < fields.length; i++) {
				values[i] = fields[i].f();
			}
		} else {
			for (int i = 0; i < fields.length; i++) {
				if (extraGroup.isSelected(i)) {
					values[i] = fields[i].f();
				}
			}
		}
		return values;
	}

	public void setLocation(AltitudeSample geoPos) {
		// After this call location is never null, since null is replaced by a sample at 0,0 with
		// altitude -1.
		if (geoPos == null) {
			geoPos = new AltitudeSample(0.0, 0.0, -1.0F);
		}
		infoText.b(DistanceFormatter.format(1, geoPos));
		this.location = geoPos;
	}

	public void setRecord(NmsMessage nms) {
		pendingRequest = nms;
		resultGroup.deleteAll();
		// A template without a position keeps pendingRequest so saving updates it; with a
		// position, bit 0x100 is cleared and pendingRequest dropped, so the form offers sending.
		if (nms.isTemplate()) {
			if (this.location == null) {
				infoText.b(StringTable.noPositionAvailable);
				this.flags = nms.getType();
			} else {
				this.flags = nms.getType();
				this.flags &= ~0x100;
				setLocation(this.location);
				pendingRequest = null;
			}
		} else {
			this.flags = nms.getType();
			// A non-template record brings its own position.
			setLocation(nms.getLocation());
		}
		nameField.c(nms.getMessage());
		// Urgent maps to choice 2, ready to 0, repeating to 1; with none of these the selection is
		// left unchanged.
		if (nms.isUrgent()) {
			typeGroup.setSelectedIndex(2, true);
		} else if (nms.isReady()) {
			typeGroup.setSelectedIndex(0, true);
		} else if (nms.isRepeating()) {
			typeGroup.setSelectedIndex(1, true);
		}
		if (nms.isRepeating()) {
			emailField.c(nms.getAddress());
		} else {
			// Numbers and names are split on commas in parallel: "+491,030-2" with "A,B" gives
			// entries "00491" and "0302"; with one number or unequal counts only the first number
			// is used.
			String nr = nms.getAddress();
			String nm = nms.getName();
			String[] n = nr.split(",");
			String[] m = nm.split(",");
			if (n.length > 1 && n.length == m.length) {
				results = new Vector();
				for (int i = 0; i < n.length; i++) {
					NmsMessage.AddressEntry e = new NmsMessage.AddressEntry(m[i], normalizeNumber(n[i]));
					results.add(e);
					resultGroup.append(e.name, null);
					resultGroup.setSelectedIndex(i, true);
				}
			} else {
				phoneField.c(normalizeNumber(n[0]));
			}
		}
		if (nms.name != null) {
			this.setTitleUnlessNull("NMS (" + nms.name + ")");
		} else {
			this.setTitleUnlessNull(StringTable.positionMessage);
		}
		// Template channels become both the extraGroup labels and the field texts, and the option
		// is checked.
		if (nms.hasExtras() && nms.isTemplate()) {
			if (nms.channels != null) {
				String[] n = nms.channels;
				for (int i = 0; i < n.length; i++) {
					extraGroup.set(i, n[i], null);
					if (i < fields.length) {
						fields[i].c(n[i]);
					}
				}
			} else {
				for (int i = 0; i < instance.fields.length; i++) {
					extraGroup.setSelectedIndex(i, false);
					fields[i].c("");
				}
			}
			optionGroup.setSelectedIndex(0, true);
		} else {
			optionGroup.setSelectedIndex(0, false);
		}
		updateView();
	}

	/**
	 * Presets the receiver: an address with a domain goes to the number field as type 1, a phone
	 * number to the address field as type 0.
	 */
	public void setAddress(String address) {
		// Any '.' counts as a domain, so "a.b@x" goes to the email field; "+49-171" becomes
		// "0049171" in the phone field.
		if (address.indexOf('.') != -1) {
			typeGroup.setSelectedIndex(1, true);
			emailField.c(address);
			flags = (flags & ~5) | 2;
		} else {
			typeGroup.setSelectedIndex(0, true);
			phoneField.c(normalizeNumber(address));
			flags = (flags & ~6) | 1;
		}
		refresh();
	}

	/**
	 * '+' becomes "00", hyphens are dropped and every other character is kept, e.g. "+49-171-5"
	 * gives "00491715".
	 */
	private String normalizeNumber(String address) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (c == '+') {
				buf.append("00");
			} else if (c == '-') {
				continue;
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	public void commandAction(Command command, Displayable display) {
		MessageList list = MessageList.getInstance();
		// The callback runs first; the missing-list message is shown afterwards.
		if (list == null || command.getCommandType() == 2) {
			callback.run();
			if (list == null) {
				Dialogs.showMessage(StringTable.messagesTitle, StringTable.messageListUnavailable);
			}
		} else {
			if (busy) {
				return;
			}
			if (command == sendCommand) {
				// Without an active GPS the receiver is only activated and nothing is sent, so the
				// command has to be given again.
				GpsState gps = Core.getInstance().getGps();
				if (gps == null || !gps.isActive()) {
					if (gps != null) {
						gps.activate();
					}
					return;
				}
				// The waiting screen replaces the form and sets busy before the task is queued.
				this.showWaiting();
				list.setListener((AltitudeSample) null);
				String name = nameField.f();
				String[] values = getValues();
				if (name == null) {
					return;
				}
				// Starts from the trimmed message text; extras are appended only when the option
				// is checked.
				final StringBuffer buffer = new StringBuffer(name.trim());
				if (name != null && values != null) {
					if (optionGroup.isSelected(0) && values.length > 0) {
						buffer.append('(');
						for (int i = 0; i < values.length; i++) {
							if (values[i] != null && values[i].length() > 0) {
								buffer.append(values[i]);
								buffer.append(',');
							}
						}
						// Overwrites the trailing comma with the closing parenthesis, so name
						// "Hut" with values {"a", "", "b"} becomes "Hut(a,b)"; with no value the
						// opening parenthesis is dropped.
						if (buffer.charAt(buffer.length() - 1) == ',')
							buffer.setCharAt(buffer.length() - 1, ')');
						else
							buffer.setLength(buffer.length() - 1);
					}
				}
				final String info = buffer.toString();
				TaskScheduler.execute(new BackgroundTask() {
					int result = 0;

					public void run() throws IOException, InterruptedException, TaskException {
						// With several contacts each selected one gets its own message, and the
						// loop stops after a negative result; numbers are forced from repeating to
						// ready and domain addresses from ready to repeating.
						if (results != null && results.size() > 1) {
							int size = results.size();
							for (int i = 0; i < size && result >= 0; i++) {
								if (resultGroup.isSelected(i)) {
									NmsMessage.AddressEntry entry = (NmsMessage.AddressEntry) results.elementAt(i);
									if (entry.address != null && entry.address.length() > 0) {
										if (!entry.hasDomain()) {
											NmsMessage sms = new NmsMessage(flags, null, entry.address, info, location);
											if (sms.isRepeating()) {
												sms.setRepeating(false);
												sms.setReady(true);
											}
											result = sms.send();
										} else {
											NmsMessage email = new NmsMessage(flags, null, entry.address, info, location);
											if (email.isReady()) {
												email.setReady(false);
												email.setRepeating(true);
											}
											result = email.send();
										}
									}
								}
							}
						} else {
							// A single receiver comes from the email field when the type is
							// repeating, else from the phone field.
							NmsMessage nms = new NmsMessage(flags, (String) null, null, info, location);
							if (nms.isRepeating()) {
								nms.setAddress((String) emailField.f().trim());
							} else {
								nms.setAddress((String) phoneField.f().trim());
							}
							result = nms.send();
						}
						Thread.sleep(100);
					}

					public void onFinished() {
						busy = false;
						// A negative result rebuilds the form and shows the code; a thrown error
						// still runs the callback and is reported, and results are cleared either
						// way.
						if (error == null) {
							if (result < 0) {
								instance.refresh();
								Dialogs.showMessage("NMS", StringTable.messageSaveFailedCode + result);
							} else {
								callback.run();
							}
						} else {
							error.printStackTrace();
							callback.run();
							Log.reportError(StringTable.messageSendFailed, error);
						}
						results = null;
					}
				});
			} else if (command == saveCommand) {
				list.setListener((AltitudeSample) null);
				TaskScheduler.execute(new BackgroundTask() {
					public void run() {
						NmsMessage nms;
						// Saving reuses the stored record or builds a new one; its type is
						// replaced by flags cast to short, which keeps 257 intact.
						if (pendingRequest != null) {
							nms = pendingRequest;
						} else {
							nms = new NmsMessage(flags, (String) null, (String) null, (String) null, location);
						}
						nms.setType((short) flags);

						if (nms.isRepeating()) {
							nms.setAddress(emailField.f());
						} else {
							// All contacts are joined by commas whatever their selection, e.g.
							// "0049,0030", the form setRecord() splits again.
							if (results != null && results.size() > 1) {
								int size = results.size();
								String addresses = "";
								for (int i = 0; i < size; i++) {
									NmsMessage.AddressEntry entry = (NmsMessage.AddressEntry) results.elementAt(i);
									addresses += (i == size - 1) ? entry.address : entry.address + ",";
								}
								nms.setAddress(addresses);
							} else {
								nms.setAddress(phoneField.f());
							}
						}
						nms.setHasExtras(optionGroup.isSelected(0));

						StringBuffer buffer = new StringBuffer(nameField.f());
						if (nms.hasExtras()) {
							String[] values = getValues();
							// A template keeps the values as channels, while a message gets them
							// appended in parentheses as when sending.
							if (nms.isTemplate()) {
								nms.channels = values;
							} else {
								if (values != null && values.length > 0) {
									buffer.append('(');
									for (int i = 0; i < values.length; i++) {
										if (values[i] != null && values[i].length() > 0) {
											buffer.append(values[i]);
											buffer.append(',');
										}
									}
									if (buffer.charAt(buffer.length() - 1) == ',')
										buffer.setCharAt(buffer.length() - 1, ')');
									else
										buffer.setLength(buffer.length() - 1);
								}
							}
						}
						nms.setMessage(buffer.toString());
						nms.persist();
					}

					// The callback runs before the menu reloads its messages and before any save
					// error is reported.
					public void onFinished() {
						callback.run();
						// the main menu's NMS page lists the templates
						if (fendelor.menu.MainMenu.getInstance() != null)
							fendelor.menu.MainMenu.getInstance().loadNmsMessages();
						if (results != null) results.clear();
						if (error != null) {
							Log.reportError(StringTable.messageSaveFailed, error);
						}
						resultGroup.deleteAll();
					}
				});
			} else if (command != backCommand4) {
				callback.run();
			}
		}
	}

	public void showWaiting() {
		deleteAll();
		append(IconLoader.load("hourglass.svg"));
		append(StringTable.sendingMessage);
		App.getInstance().show(this);
		busy = true;
	}

	public void refresh() {
		deleteAll();
		// 1 means no valid position: the form then offers saving with the option and the three
		// fields; otherwise it shows locationItem and offers sending, with extraGroup when the
		// option is checked.
		int cachedFlag = (location == null || !location.isValid()) ? 1 : 0;
		if (cachedFlag == 0) {
			b(locationItem);
		}
		b(nameField);
		// The contact list replaces the single address field only for more than one result.
		if (results != null && results.size() > 1) {
			b(resultGroup);
		} else {
			if (typeGroup.isSelected(1)) {
				emailField.setLabel(StringTable.emailAddress);
				b(emailField);
			} else {
				phoneField.setLabel(StringTable.phoneNumber);
				b(phoneField);
			}
		}
		b(typeGroup);
		boolean checked = optionGroup.isSelected(0);
		if (cachedFlag != 0) {
			b(optionGroup);
			if (checked) {
				for (int i = 0; i < fields.length; i++) {
					b(fields[i]);
				}
			}
			removeCommand(sendCommand);
			a(saveCommand);
		} else {
			if (checked) {
				b(extraGroup);
				removeCommand(saveCommand);
				a(sendCommand);
			} else {
				removeCommand(saveCommand);
				a(sendCommand);
			}
		}
		// The position text is always last.
		b(infoText);
	}

	public void updateView() {
		// Rebuilds the items, then brings the form to the screen.
		this.refresh();
		App.getInstance().show(this);
	}
}

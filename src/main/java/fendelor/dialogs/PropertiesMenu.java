/*
 * Shows a list of settings groups and, for the chosen group, fills one shared form with an
 * editable item per visible property. The selected list index is looked up in itemCodes to find a
 * group code. Three codes open their own screens, and every other code goes through open and
 * fillItems. Each item writes its new value to Settings when the form reports a state change
 * through invokeAction. The menu marks itself dirty when a property with flag 8 changes. goBack
 * then shows a restart warning and runs the one-shot callback. Other code can add groups or extra
 * menu commands, which are kept in static arrays and picked up by buildMenu.
 */
package fendelor.dialogs;

import java.util.Enumeration;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.Platform;
import shared.onyx.actions.ActionCallback;
import shared.onyx.actions.ActionEntry;
import shared.onyx.actions.ActionHost;
import shared.onyx.actions.ActionRequest;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.ChoiceList;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListEntry;
import javax.microedition.a.List;
import fendelor.site.ui.SiteEditForm;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.BrowserLog;
import fendelor.color.ColorItem;
import fendelor.color.ColorParser;
import fendelor.core.ConfirmedAction;
import fendelor.core.Diagnostics;
import fendelor.rating.IconLoader;
import fendelor.core.ProfileIO;
import fendelor.rating.Settings;
import fendelor.license.LicenseManager;
import fendelor.license.Notifier;
import fendelor.license.ui.LicenseDialog;
import fendelor.sound.SoundManager;
import fendelor.sound.SoundSettingsScreen;

/**
 * The menu is its own command listener, item-state listener for the form, and ActionHost, so
 * commands from both the list and the form arrive in commandAction.
 */
public class PropertiesMenu extends List implements ItemStateListener,CommandListener,ActionHost
{
	private static final  Command    backCommand = App.backCommand;
	/**
	 * These Command objects are static and shared by every item, so handleAction recognises them
	 * by reference.
	 */
	private static final  Command    deleteCommand = new Command(StringTable.DELETE,8,2);
	private static final  Command    helpCommand = new Command("?",5);
	private static final  Command    moreCommand = new Command("...",5);
	private static final  Command    confirmCommand = new Command(StringTable.CONFIRM,8,4);
	private static final  Command    optionsCommand = new Command(StringTable.OPTIONS,4,14);
	private static final  Command    saveProfileCommand = new Command(StringTable.SAVE_PROFILE,1,15);
	private static final  Command    loadProfileCommand = new Command(StringTable.LOAD_PROFILE,1,16);
	private static final  Command    selectCommand = new Command(StringTable.SELECT,4,17);
	private static final  Command    refreshCommand = new Command(StringTable.REFRESH,1,999);
	private static final  Command    detailsCommand = new Command(StringTable.DETAILS,1,1000);
	/**
	 * PendingCommands added through addCommand, shared by all instances. While it is null,
	 * buildMenu adds no extra commands.
	 */
	private static       Command[]   commands = null;
	/**
	 * Number of entries of commands already added to this list; buildMenu adds them all again when
	 * this differs from commands.length.
	 */
	private              int         commandCount;
	/**
	 * Run once by goBack and then cleared, together with callbackData.
	 */
	private              ActionCallback      callback;
	private              Object      callbackData;
	/**
	 * Set by markIfChanged and cleared by goBack after it shows the restart warning.
	 */
	private              boolean     dirty = false;
	/**
	 * Holds the group code last passed to fillItems, not a list index; refresh and reopen use it,
	 * and it stays -1 until a group is filled.
	 */
	private              int         lastIndex = -1;
	/**
	 * Pairs: an even slot holds the index that addEntry returned, and the next slot holds the
	 * group code that entry opens. The fixed entries use 20 slots, or 24 when the platform is not
	 * limited; buildMenu makes room for the added groups.
	 */
	private              int[]       itemCodes = new int[32];
	private              Form propertyForm = null;
	/**
	 * Decides whether back on the form returns to this list; commandAction sets it to true again
	 * after every command, so a false lasts only until the next one.
	 */
	private              boolean     restoreOnBack = true;

	public PropertiesMenu()
	{
		super(StringTable.PROPERTIES,3);

		addMenuCommand(backCommand);
		addMenuCommand(saveProfileCommand);
		addMenuCommand(loadProfileCommand);
		addMenuCommand(refreshCommand);
		addMenuCommand(detailsCommand);
		setSelectCommand(selectCommand);
		a((CommandListener)this);

		// Builds the entries once here; later calls rebuild them only when more entries are
		// needed.
		buildMenu();

		// One form serves every group; fillItems empties and refills it each time a group is
		// opened.
		propertyForm = new Form(StringTable.PROPERTY_FORM);
		propertyForm.a(backCommand);
		// Registering this as listener on the form makes item changes reach invokeAction and back
		// on the form reach commandAction with d being the form.
		propertyForm.setItemStateListener((ItemStateListener)this);
		propertyForm.a((CommandListener)this);
	}

	public void setCallback(ActionCallback p_callback,Object o)
	{
		callback = p_callback;
		callbackData = o;
	}

	/**
	 * Compares the new value with the value Settings still holds, so it must run before
	 * Settings.setValue; every caller in this class keeps that order. Only descriptors with flag 8
	 * count, a null value never marks, and any exception is ignored.
	 */
	private void markIfChanged(String name,String val)
	{
		try
		{
			PropertyDescriptor p = Settings.getInstance().getProperty(name);

			if (val != null && p != null && (p.flags & 8) != 0 && !val.equals(Settings.getInstance().getValue(name)))
			{
				dirty = true;
			}
		}
		catch (Exception ignored)
		{}
	}

	/**
	 * Only drops the static list; buildMenu then adds nothing more.
	 */
	public static void clearCommands()
	{
		commands = null;
	}

	public static void release()
	{
		clearCommands();
	}

	/**
	 * Fills the property form again when it holds the given group, so it shows values changed
	 * meanwhile.
	 */
	public void refresh(int propertyCode)
	{
		if (lastIndex == propertyCode) fillItems(Settings.getInstance(),propertyCode);
	}

	/**
	 * With a null callback this registers a new property group and returns its code boxed as an
	 * Integer. Otherwise it appends a PendingCommand and returns it. Priorities are 99 plus the
	 * position: the first is 99, the second 100.
	 */
	public Object addCommand(String cap,String shortcut,String help,ActionCallback cb,Object data)
	{
		if (cb == null)
		{
			int id = addPropertyCode(cap,shortcut);

			return new Integer(id);
		}

		PendingCommand pendCmd;

		if (commands == null)
		{
			pendCmd = new PendingCommand(cap,1,99,cb,data);
			commands = new Command[] {pendCmd};
		}
		else
		{
			// Grows the array by one slot and copies the old entries in front, so earlier commands
			// keep their positions.
			pendCmd = new PendingCommand(cap,1,commands.length+99,cb,data);

			Command[] old = commands;

			commands = new Command[commands.length+1];
			for (int i = 0; i < old.length; i++) commands[i] = old[i];
			commands[old.length] = pendCmd;
		}

		// buildMenu sees the new length and adds the commands to the list again.
		buildMenu();

		return pendCmd;
	}

	/**
	 * Appends a group code and its menu command to the parallel arrays PropertyDescriptor.menuCodes and
	 * PropertyDescriptor.menuCommands, then rebuilds the menu.
	 */
	private int addPropertyCode(String label,String action)
	{
		int newPcode;

		// The first added group always gets code 16384.
		if (PropertyDescriptor.menuCodes.length == 0)
		{
			newPcode = 16384;
			PropertyDescriptor.menuCodes = new int[] {newPcode};
			// The first added command gets priority 199. Later ones get nmi.length+199, for
			// example 201 for the second and 202 for the third.
			PropertyDescriptor.menuCommands = new Command[] {new Command(label,action,1,200-1)};
			newPcode = PropertyDescriptor.menuCodes[0];
			buildMenu();
		}
		else
		{
			// Each new code doubles the last one, skipping 32768 (the site passwords' code), so
			// after 16384 comes 65536. Codes stay single bits until 2^31, which wraps to a
			// negative int.
			newPcode = PropertyDescriptor.menuCodes[PropertyDescriptor.menuCodes.length-1]*2;
			if (newPcode == 32768) newPcode *= 2;

			int[] newpCodes = new int[PropertyDescriptor.menuCodes.length+1];

			// The new code goes into the last slot, with the older codes copied in front. This
			// keeps menuCodes and menuCommands the same length and order, which buildMenu relies
			// on.
			newpCodes[PropertyDescriptor.menuCodes.length] = newPcode;
			for (int i = 0; i < PropertyDescriptor.menuCodes.length; i++) newpCodes[i] = PropertyDescriptor.menuCodes[i];
			PropertyDescriptor.menuCodes = newpCodes;

			Command[] nmi = new Command[newpCodes.length];

			nmi[PropertyDescriptor.menuCommands.length] = new Command(label,action,1,(nmi.length)+200-1);
			for (int i = 0; i < PropertyDescriptor.menuCommands.length; i++) nmi[i] = PropertyDescriptor.menuCommands[i];
			PropertyDescriptor.menuCommands = nmi;
			buildMenu();
		}

		return newPcode;
	}

	public void refreshItems()
	{
		buildMenu();
	}

	/**
	 * Needs 10 fixed entries on a limited platform: license, site passwords, maps, track,
	 * waypoints, GPS, 3D, sound, display and statistics. It needs 12 when storage and NMS are
	 * added. The added groups come after these.
	 */
	public void buildMenu()
	{
		final int   deviceFixItemCount = Platform.current.isLimited() ? 10 : 12;
		int         numItems = deviceFixItemCount;

		for (int i = 0; i < PropertyDescriptor.menuCommands.length; i++) if (PropertyDescriptor.menuCommands[i] != null) numItems++;

		// Needed count is the fixed entries plus the non-null added menu commands. If the menu
		// already holds that many items, the existing entries and itemCodes are kept.
		if (getItemCount() < numItems)
		{
			clear();
			// Example: with 3 added groups 30 slots are needed, so the current 32 are kept; with 5
			// it grows to 34.
			if (itemCodes.length < 24+2*PropertyDescriptor.menuCodes.length) itemCodes = new int[24+2*PropertyDescriptor.menuCodes.length];

			// skip moves the sound, display and statistics pairs back by two pairs when storage
			// and NMS take slots 14 to 17.
			int skip = 0;

			// each entry index is followed by the property group code it opens
			itemCodes[0] = addEntry(new ListEntry(StringTable.LICENSE,IconLoader.load("lic.svg"),StringTable.LICENSE_INFO,-1,false,true));
			itemCodes[0+1] = 1024;
			itemCodes[2] = addEntry(new ListEntry(StringTable.SITE_PASSWORDS,IconLoader.loadPlain("user.svg"),StringTable.SITE_PASSWORDS_INFO,-1,false,true));
			itemCodes[2+1] = 32768;
			itemCodes[4] = addEntry(new ListEntry(StringTable.MAPS,IconLoader.load("map.svg"),StringTable.MAPS_INFO,-1,false,true));
			itemCodes[4+1] = 16;
			itemCodes[6] = addEntry(new ListEntry(StringTable.TRACK,IconLoader.load("track.svg"),StringTable.TRACK_INFO,-1,false,true));
			itemCodes[6+1] = 2;
			itemCodes[8] = addEntry(new ListEntry(StringTable.WAYPOINTS,IconLoader.load("wp.svg"),StringTable.WAYPOINTS_INFO,-1,false,true));
			itemCodes[8+1] = 4;
			itemCodes[10] = addEntry(new ListEntry(StringTable.GPS,IconLoader.load("gps.svg"),StringTable.GPS_INFO,-1,false,true));
			itemCodes[10+1] = 8;
			itemCodes[12] = addEntry(new ListEntry("3D",IconLoader.load("d_3dsettings.svg"),StringTable.PROJ3D_INFO,-1,false,true));
			itemCodes[12+1] = 8192;

			if (!Platform.current.isLimited())
			{
				itemCodes[14] = addEntry(new ListEntry(StringTable.STORAGE,IconLoader.load("directory.svg"),StringTable.STORAGE_INFO,-1,false,true));
				itemCodes[14+1] = 2048;
				itemCodes[16] = addEntry(new ListEntry(StringTable.NMS,IconLoader.load("nms.svg"),StringTable.NMS_INFO,-1,false,true));
				itemCodes[16+1] = 32;
				skip = 4;
			}

			itemCodes[14+skip] = addEntry(new ListEntry(StringTable.SOUND,IconLoader.load("sound.svg"),StringTable.SOUND_INFO,-1,false,true));
			itemCodes[14+1+skip] = 4096;
			itemCodes[16+skip] = addEntry(new ListEntry(StringTable.DISPLAY,IconLoader.load("display.svg"),StringTable.DISPLAY_INFO,-1,false,true));
			itemCodes[16+1+skip] = 256;
			itemCodes[18+skip] = addEntry(new ListEntry(StringTable.STATISTICS,IconLoader.load("statsettings.svg"),StringTable.STATISTICS_INFO,-1,false,true));
			itemCodes[18+1+skip] = 512;

			int index = 20+skip;

			// Walks menuCodes but reads menuCommands at the same position, so both arrays must
			// stay parallel. Groups whose command is null get no entry and no pair.
			for (int i = 0; i < PropertyDescriptor.menuCodes.length; i++)
			{
				if (PropertyDescriptor.menuCommands[i] != null)
				{
					String label = PropertyDescriptor.menuCommands[i].getLabel();
					String image = PropertyDescriptor.menuCommands[i].getIconName();

					// Commands without an icon name are shown with "up.svg".
					if (image == null) image = "up.svg";

					itemCodes[index] = append(label,IconLoader.load(image));
					itemCodes[index+1] = PropertyDescriptor.menuCodes[i];
					index += 2;
				}
			}
		}

		if (commands != null)
		{
			// Adds every command again whenever the count changed, so commandCount ends equal to
			// commands.length.
			if (commandCount != commands.length)
			{
				commandCount = 0;
				for (int i = 0; i < commands.length; i++)
				{
					addMenuCommand(commands[i]);
					commandCount++;
				}
			}
		}
	}

	@Override
	public void commandAction(Command c,Displayable d)
	{
		if (c == selectCommand)
		{
			final int value = getSelectedIndex();

			// Scans only the even slots for the selected index, and the first match wins. The odd
			// slot after it gives the group code to open.
			for (int i = 0; i < itemCodes.length; i += 2)
			{
				if (itemCodes[i] == value)
				{
					if (itemCodes[i+1] == 1024)
					{
						LicenseDialog.getInstance().show(LicenseManager.getLicense(),null,false);
						break;
					}

					if (itemCodes[i+1] == 4096)
					{
						App.getDisplay().setCurrent(new SoundSettingsScreen(SoundManager.instance.getSettings()));
						break;
					}

					if (itemCodes[i+1] == 32768)
					{
						SiteEditForm.show(AppContext.getInstance().getSites());
						break;
					}

					// All other codes show the form titled with the entry's text.
					open(itemCodes[i+1],true,getEntryText(value));
					break;
				}
			}
		}
		else if (c == backCommand)
		{
			// Back from the form returns to this list unless open was given false. Back on the
			// list itself leaves through goBack.
			if (d != this && restoreOnBack)
				showMenu();
			else
				goBack();
		}
		else if (c == refreshCommand)
		{
			Diagnostics.refresh();
		}
		else if (c == detailsCommand)
		{
			Log.sendErrorReport(Notifier.getRecipient(),Diagnostics.getReport(),BrowserLog.getText("\n"));
		}
		else if (c == saveProfileCommand)
		{
			// Runs in the background. The path is set in doWork so that onDone can show the same
			// path, or report the error the task recorded.
			TaskScheduler.schedule(
				new BackgroundTask()
				{
					String path;

					@Override
					public void doWork()
					{
						path = StringUtils.toDirectoryPath(AppContext.getInstance().getDirectory("app"))+"profile.txt";
						ProfileIO.save(path,3);
					}

					@Override
					public void onDone()
					{
						if (this.error == null)
							Dialogs.showMessage(StringTable.PROFILE_FILE,path);
						else
							Log.reportError(StringTable.PROFILE_FAILED,this.error);
					}
				}
			);
		}
		else if (c == loadProfileCommand)
		{
			// Load uses the same "profile.txt" in the app directory as save.
			TaskScheduler.schedule(
				new BackgroundTask()
				{
					String path;

					@Override
					public void doWork()
					{
						path = StringUtils.toDirectoryPath(AppContext.getInstance().getDirectory("app"))+"profile.txt";
						ProfileIO.load(path);
					}

					@Override
					public void onDone()
					{
						if (this.error == null)
							Dialogs.showMessage(StringTable.PROFILE_FILE,path);
						else
							Log.reportError(StringTable.PROFILE_FAILED,this.error);
					}
				}
			);
		}
		else if (c instanceof PendingCommand)
		{
			final PendingCommand pc = (PendingCommand)c;

			// goBack runs first, which also runs and clears any callback set through setCallback.
			// Only then does the pending command's own callback get its payload, which is the
			// ActionRequest when the command came from addAction.
			goBack();
			pc.callback.run(pc.payload);
		}
		restoreOnBack = true;
	}

	public void showMenu()
	{
		App.getDisplay().setCurrent(this);
	}

	/**
	 * Takes a group code and keeps the form's current title.
	 */
	public void openItem(int itemCode)
	{
		open(itemCode,true,null);
	}

	/**
	 * Fills again the group last filled; before any fill this passes -1.
	 */
	public void reopen()
	{
		openItem(lastIndex);
	}

	/**
	 * A failing fill is only logged; the form is shown anyway with whatever items were added.
	 */
	public void open(int itemCode,boolean p_restoreOnBack,String title)
	{
		restoreOnBack = p_restoreOnBack;

		if (title != null) propertyForm.setTitleUnlessNull(title);

		try
		{
			fillItems(Settings.getInstance(),itemCode);
		}
		catch (Exception e)
		{
			Log.logErrorDetail("Fill properties failed",e);
		}

		App.getDisplay().setCurrent(propertyForm);
	}

	/**
	 * When dirty, the restart warning is shown instead of App.goBack, and dirty is reset. The
	 * callback runs in both cases and is then cleared, so it runs once.
	 */
	public void goBack()
	{
		if (dirty)
		{
			Dialogs.showWarning(StringTable.RESTART_TITLE,StringTable.RESTART_REQUIRED);
			dirty = false;
		}
		else
			App.goBack();

		if (callback != null)
		{
			callback.run(callbackData);
			setCallback(null,null);
		}
	}

	private void fillItems(Settings settings,int propertyCode)
	{
		// Recording the code first lets refresh and reopen find this group. buildMenu runs before
		// the form is refilled, so groups added since the last fill get their list entries.
		lastIndex = propertyCode;
		buildMenu();

		propertyForm.deleteAll();

		Enumeration<String> it = settings.getPropertyNames(propertyCode);

		while (it.hasMoreElements())
		{
			String name = it.nextElement();

			try
			{
				PropertyDescriptor p = settings.getProperty(name);
				String value = settings.getValue(name);
				// Skips properties with flag 1 and the internal property. A failure on one
				// property is logged and the loop goes on with the next.
				boolean hidden = (p.flags & 1) != 0;

				if (p == settings.internalProperty)
					hidden = true;

				if (!hidden) createItem(this,propertyForm,p,name,value);
			}
			catch (Exception e)
			{
				Log.logErrorDetail("Loading property \"" + name + "\" failed!",e);
			}
		}
	}

	/**
	 * Deleting means setting the value to "". The screen current at call time is saved so that
	 * cancel, or a menu of null, can return to it.
	 */
	static void confirmDelete(final PropertiesMenu menu,final Settings settings,final String name)
	{
		final Displayable previous = App.getDisplay().getCurrent();
		final PropertyDescriptor p = settings.getProperty(name);
		// Flag 8 adds a restart note to the question and, after a successful delete, restarts the
		// app instead of going back.
		final boolean     wasDirty = (p != null && (p.flags & 8) != 0);

		Dialogs.showConfirm(
			name,((wasDirty)?StringTable.RESTART_NOTE+"\n\n":"")+StringTable.DELETE_QUESTION,
			new CommandListener()
			{
				@Override
				public void commandAction(Command cmd,Displayable d)
				{
					if (cmd == Dialogs.okCommand)
					{
						TaskScheduler.schedule(
							new BackgroundTask()
							{
								@Override
								public void doWork()
								{
									// Runs before setValue so the old value can still be compared;
									// a deleted flag-8 value that was not already empty marks the
									// menu dirty.
									if (menu != null) menu.markIfChanged(name,"");
									settings.setValue(name,"");
								}

								@Override
								public void onDone()
								{
									if (this.error == null)
									{
										if (wasDirty)
											AppContext.getInstance().restart(true);
										else
										{
											// With a menu, the current group is filled again so
											// the cleared value shows; without one, the saved
											// screen returns.
											if (menu != null)
												menu.reopen();
											else
												App.getDisplay().setCurrent(previous);
										}
									}
									else
										Log.reportError(StringTable.DELETE_FAILED,this.error);
								}
							}
						);
					}
					else
						App.getDisplay().setCurrent(previous);
				}
			}
		);
	}

	@Override
	public void itemStateChanged(Item i)
	{
		invokeAction(i);
	}

	/**
	 * Returns true only when the item implements ItemAction, after its perform has run.
	 */
	public static boolean invokeAction(Item i)
	{
		if (i instanceof ItemAction)
		{
			((ItemAction)i).perform();
			return true;
		}

		return false;
	}

	/**
	 * Adds one property item to any form, with no menu, so no dirty tracking happens and a delete
	 * returns to the previous screen. It returns true for a known, non-hidden property even when a
	 * null value makes createItem add nothing.
	 */
	public static boolean addProperty(Form form,String name)
	{
		try
		{
			PropertyDescriptor p = Settings.getInstance().getProperty(name);

			if (p != null)
			{
				String value = Settings.getInstance().getValue(name);
				boolean hidden = (p.flags & 1) != 0;

				if (!hidden)
				{
					createItem(null,form,p,name,value);
					return true;
				}
			}
		}
		catch (Exception e)
		{
			Log.logErrorDetail("#Loading property(2) \"" + name + "\" failed!",e);
		}

		return false;
	}

	/**
	 * Returns how many of the names were added, so unknown or hidden names lower the count.
	 */
	public static int addProperties(Form form,String[] names)
	{
		int count = 0;

		for (String name : names)
		{
			if (addProperty(form,name))
				count++;
		}

		return count;
	}

	/**
	 * Does nothing for a null value and falls back to the raw name when there is no display name.
	 * A ChoiceList constraint always gives a choice item, whatever the type. Type 2 gives a yes/no
	 * choice unless flag 4 is set, type 5 gives a color item, and every other type gives a text
	 * field.
	 */
	private static void createItem(PropertiesMenu menu,Form form,PropertyDescriptor p,String name,String value)
	{
		if (value == null) return;

		String         showName;

		showName = (p != null && p.displayName != null)?p.displayName:name;

		if (p.getConstraint() != null && p.getConstraint() instanceof ChoiceList)
		{
			form.b(new ChoicePropertyItem(menu,p,name,showName,value));
			return;
		}

		switch (p.type)
		{
			case 1:
			case 3:
				{
					form.b(new StringPropertyItem(menu,p,name,showName,value));
					break;
				}

			case 2:
				{
					if ((4&p.flags) == 0)
						form.b(new BooleanPropertyItem(menu,p,name,showName,value));
					else
					{
						// With flag 4, a boolean is shown as text: YES_NO[0] for "true" and
						// YES_NO[1] for anything else.
						if (value.equals("true"))
							form.b(new StringPropertyItem(menu,p,name,showName,StringTable.YES_NO[0]));
						else
							form.b(new StringPropertyItem(menu,p,name,showName,StringTable.YES_NO[1]));
					}
					break;
				}

			case 5:
				form.b(new TextPropertyItem(menu,p,name,showName,value));
				break;

			default:
				{
					form.b(new StringPropertyItem(menu,p,name,showName,value));
					break;
				}
		}
	}

	//-------------------------------------------------------------------------
	// interface: ActionHost
	//-------------------------------------------------------------------------

	@Override
	public ActionEntry addAction(ActionRequest base,boolean multi)
	{
		// Every request becomes a PendingCommand carrying the request itself as payload; no
		// ActionEntry is created, so null is returned.
		addCommand(base.getLabel(),base.getIconName(),"",base.getCallback(),((Object)base));

		return null;
	}

	@Override
	public int getActionCount()
	{
		// Counts list entries, which includes the property groups and not only added actions.
		return this.getItemCount();
	}

	@Override
	public StringList<ActionEntry> getActions()
	{
		return null;
	}

	@Override
	public void onAttach()
	{}

	@Override
	public void onDetach()
	{}

	@Override
	public void onRefresh()
	{}

	/**
	 * Used for type 5: the stored string is parsed as a color, and perform formats the chosen
	 * color back into a string.
	 */
	static class TextPropertyItem extends ColorItem implements ItemAction
	{
		PropertyHandle       helper;

		TextPropertyItem(PropertiesMenu menu,PropertyDescriptor p,String name,String showName,String value)
		{
			super(showName,null);

			setColor(ColorParser.getInstance().parse(value));
			helper = new PropertyHandle(menu,p,name,showName,value);
			helper.addItems(this,true);
		}

		@Override
		public void commandAction(Command c,Item i)
		{
			// The base item handles the command first, then the helper checks for custom, delete
			// and help.
			super.commandAction(c,i);
			helper.handleAction(c,i);
		}

		@Override
		public void perform()
		{
			final String value = getColor().format();

			try
			{
				helper.setValue(value);
				Settings.getInstance().setValue(helper.name,value);
			}
			catch (Exception e)
			{
				Log.reportMessageWithArgs(StringTable.SET_PROPERTY_FAILED,new String[] {helper.name,value},e);
			}
		}
	}

	/**
	 * Offers the constraint's items. The starting selection is the position of the stored value in
	 * that list.
	 */
	static class ChoicePropertyItem extends ChoiceGroup implements ItemCommandListener,ItemAction
	{
		ChoiceList  choices;
		PropertyHandle       helper;

		ChoicePropertyItem(PropertiesMenu menu,PropertyDescriptor p,String name,String showName,String value)
		{
			super(showName,4,((ChoiceList)p.getConstraint()).getItems(),null);
			this.choices = (ChoiceList)p.getConstraint();
			helper = new PropertyHandle(menu,p,name,showName,value);

			int idx = 0;

			try
			{
				// If the value cannot be selected, the failure is logged and the item is still
				// built.
				idx = choices.indexOf(value);
				setSelectedIndex(idx,true);
			}
			catch (Exception e)
			{
				Log.logErrorDetail("PropertyInit failed! " +
						"property_name=\"" + name + "\" " +
						"name=\"" + showName + "\" " +
						"value=\"" + value + "\" " +
						"selected_idx=" + idx,e);
			}

			setCommandListener(this);
			helper.addItems(this,true);
		}

		@Override
		public void commandAction(Command c,Item i)
		{
			Log.writeLine("Item: " + i + " / " + i.getClass().getName());
			helper.handleAction(c,i);
		}

		@Override
		public void perform()
		{
			final int	value = getSelectedIndex();
			String	valueStr;

			// Type 3 stores the selected position as a decimal string, so the third choice becomes
			// "2". Other types store the choice's text.
			if(helper.property.type == 3)
			{
				valueStr = ((value)+"");
			}
			else
			{
				valueStr = choices.getItems()[value];
			}

			try
			{
				helper.setValue(valueStr);
				Settings.getInstance().setValue(helper.name,valueStr);
			}
			catch (Exception e)
			{
				Log.reportMessageWithArgs(StringTable.SET_PROPERTY_FAILED,new String[] {helper.name,valueStr},e);
			}
		}
	}

	/**
	 * Index 0 means "true" and index 1 "false"; any stored value other than "true" selects index
	 * 1.
	 */
	static class BooleanPropertyItem extends ChoiceGroup implements ItemCommandListener,ItemAction
	{
		PropertyHandle       helper;

		BooleanPropertyItem(PropertiesMenu menu,PropertyDescriptor p,String name,String showName,String value)
		{
			super(showName,4,StringTable.YES_NO,null);

			helper = new PropertyHandle(menu,p,name,showName,value);

			if (value.equals("true"))
				setSelectedIndex(0,true);
			else
				setSelectedIndex(1,true);

			setCommandListener(this);
			helper.addItems(this,true);
		}

		@Override
		public void commandAction(Command c,Item i)
		{
			helper.handleAction(c,i);
		}

		@Override
		public void perform()
		{
			final String value = ((getSelectedIndex() == 0)?"true":"false");

			try
			{
				helper.setValue(value);
				Settings.getInstance().setValue(helper.name,value);
			}
			catch (Exception e)
			{
				Log.reportMessageWithArgs(StringTable.SET_PROPERTY_FAILED,new String[] {helper.name,value},e);
			}
		}
	}

	static class StringPropertyItem extends TextField implements ItemCommandListener,ItemAction
	{
		PropertyHandle helper;

		StringPropertyItem(PropertiesMenu menu,PropertyDescriptor p,String name,String showName,String value)
		{
			super(showName,value,999,((p.flags & 4) != 0)?0:1);
			helper = new PropertyHandle(menu,p,name,showName,value);

			setCommandListener((ItemCommandListener)this);

			if (p != null && p.type == 3) setConstraints(12290);

			// Passing false lets addItems add the delete command unless flag 2 is set.
			helper.addItems(this,false);
		}

		@Override
		public void commandAction(Command c,Item i)
		{
			if (helper.handleAction(c,i))
				return;
		}

		@Override
		public void perform()
		{
			// Nothing is stored until the user confirms. On confirm, empty text and values
			// rejected by isValid are dropped without any message.
			new ConfirmedAction(StringUtils.format(StringTable.EDIT_PROPERTY,new String[] {helper.name}))
			{
				@Override
				public void run()
				{
					final String value = StringPropertyItem.this.f();

					if (helper.property != null && value.length() > 0)
					{
						if (helper.property.isValid(value))
						{
							helper.setValue(value);
							Settings.getInstance().setValue(helper.name,value);
						}
					}
				}
			}.show();
		}
	}

	/**
	 * Holds the state shared by every item type. owner is null for items created through
	 * addProperty.
	 */
	static class PropertyHandle
	{
		PropertiesMenu   owner;
		PropertyDescriptor         property;
		String           name;
		String           title;

		PropertyHandle(PropertiesMenu p_owner,PropertyDescriptor p,String p_name,String p_showName,String p_value)
		{
			owner = p_owner;
			property = p;
			name = p_name;
			// title receives the value, not the display name; nothing in this class reads it.
			title = p_value;
		}

		public void setValue(String val)
		{
			if (owner != null) owner.markIfChanged(name,val);
		}

		/**
		 * A custom action takes the place of the delete command. Help is added whenever help text
		 * exists.
		 */
		void addItems(Item item,boolean ok)
		{
			if (property.getCustomAction() != null)
				item.addCommand(property.getCustomAction().getCommand());
			else if (!ok && (property.flags & 2) == 0)
				item.addCommand(deleteCommand);

			if (property.helpText != null)
				item.addCommand(helpCommand);
		}

		/**
		 * Checks in this order: custom action, delete, help. It returns true when the command was
		 * one of them.
		 */
		boolean handleAction(Command cmd,Item item)
		{
			if (property.getCustomAction() != null)
			{
				if (cmd == property.getCustomAction().getCommand())
				{
					property.getCustomAction().getHandler().run();
					return true;
				}
			}

			if (cmd == deleteCommand)
			{
				try
				{
					confirmDelete(owner,Settings.getInstance(),name);
				}
				catch (Exception e)
				{
					Log.logErrorDetail("#ERR remove Property \"" + name + "\"",e);
				}

				return true;
			}

			if (cmd == helpCommand)
			{
				Dialogs.showWarning(((property != null)?"\"" + property.displayName + "\"":""),property.helpText);
				return true;
			}

			return false;
		}
	}

	/**
	 * Items implement this so invokeAction can store their value when the form reports a change.
	 */
	public interface ItemAction
	{
		public void perform();
	}

	/**
	 * Carries the callback and payload that commandAction runs once the menu has gone back.
	 */
	static class PendingCommand extends Command
	{
		public ActionCallback     callback;
		public Object      payload;

		public PendingCommand(String label,int type,int priority,ActionCallback p_cb,Object p_payload)
		{
			super(label,type,priority);
			callback = p_cb;
			payload = p_payload;
		}
	}
}

/*
 * Shows a list of NMS messages, loading them off the UI thread through TaskScheduler and then
 * filling entries with an icon, a name and a converted NMS name. Each constructor stores itself in
 * a static field, and the background callbacks and dialog return tasks reach the list through
 * MessageList.current, so they act on the most recently built list. A busy flag blocks most
 * commands while a loading entry is shown. Otherwise commands open or compose a message in
 * NmsSearchDialog, delete or refresh stored messages, or resolve a message's location to a map
 * layer, apply it and hand over to the subclass editor.
 */
package fendelor.nms;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListEntry;
import javax.microedition.a.List;
import shared.onyx.geo.AltitudeSample;

import fendelor.dialogs.App;
import fendelor.dialogs.UiTask;
import app.map.MapLayerListener;
import fendelor.map.data.MapData;
import fendelor.rating.IconLoader;

public abstract class MessageList extends List implements CommandListener
{	
	private static final Command cmdHelp=new Command(StringTable.helpLabel, 4, 2);  
	private static final Command cmdBack=App.BACK_COMMAND;
	private static final Command cmdOpen=new Command(StringTable.openLabel, 8, 10);  
	private static final Command cmdCompose=new Command(StringTable.composeLabel, 1, 11);
	private static final Command cmdDelete=new Command(StringTable.deleteLabel, 8, 14);
	private static final Command cmdRefresh=new Command(StringTable.refreshLabel, 1, 15);

	private static MessageList current=null;
	
	/**
	 * Registers itself as the shared instance and as its own command listener, so a newer list
	 * replaces an older one for every callback that goes through current.
	 */
	public MessageList()
	{
		super(StringTable.messagesTitle, 3);
		this.setTicker(null);
		
		current = this;
		
		setCommandListener(this);
		
		addCommand(cmdBack);
		addCommand(cmdOpen);
		addCommand(cmdHelp);
		addCommand(cmdCompose);
		addCommand(cmdDelete);
		addCommand(cmdRefresh);
	}
	
	public static void clearInstance()
	{
		current = null;
	}
	
	public static MessageList getInstance()
	{
		return current;
	}
	
	/**
	 * Delegates with no pending dialog, so a later template selection opens a fresh
	 * NmsSearchDialog.
	 */
	public void reloadMessages(int id, boolean reload)
	{	
		loadMessages(id, reload, null);	
	}
	
	/**
	 * Dialog passed into loadMessages; the next template selection fills it instead of opening a
	 * new one, and the field is then cleared.
	 */
	private NmsSearchDialog pendingMenu;	
		
	/**
	 * Only a positive id triggers loading. Zero or less just shows this list and clears busy,
	 * which showLoading and the delete path rely on to redisplay the list without touching its
	 * entries.
	 */
	public void loadMessages(final int id, final boolean reload, NmsSearchDialog menu)
	{
		if (id>0)
		{
			deleteAll();
		
			pendingMenu = menu;
			
			TaskScheduler.schedule(new BackgroundTask()
			{
				@Override
				public void doInBackground()
				{
					// Without reload the array already held is shown again. A null or empty result
					// is replaced by a single fixed message, so the list always has at least one
					// entry.
					if (reload)
						messages = NmsMessage.load(id);
					
					if (messages==null || messages.length==0)
					{
						// placeholder entry when no messages are available
						messages = new NmsMessage[]{
								new NmsMessage(257, "nms@example", "", "Meine erste NMS!", null)};						
					}
				}
				
				@Override
				public void onFinished()
				{						
					if (error == null)
					{
						for (int i=0; i<messages.length; i++)
						{
							Image icon;
							// Templates get a play icon, with a separate one for SOS templates;
							// other messages show whether they have been opened.
							if (messages[i].isTemplate())
							{										
								icon = IconLoader.load(
										messages[i].isSos() ? "nms_sos_play.svg" : "nms_play.svg");
							}
							else
							{												
								icon = IconLoader.load(
										messages[i].isOpened() ? "nms_open.svg" : "nms_send.svg");								
							}							
	
							String stxt = messages[i].getNmsName();
							// An empty NMS name leaves the secondary text empty. Otherwise it is
							// prefixed with a space and converted, so "a_b_c_d_e" becomes "
							// a.b.c_d:e".
							if (stxt.length()>0)
								stxt = " "+toDisplayName(stxt);
														
							// Falls back to the address when the message has no name.
							String name = messages[i].name != null ? messages[i].name : messages[i].address;
							
							appendEntry(new ListEntry(name, icon, stxt, -1, true));
						}
	
						if (size()>1)
							setSelectedIndex(0, true);
						
						// A message added while not updating triggers one follow-up check. The
						// flag is cleared first, so the reload this may cause does not schedule
						// the check again.
						if (!NmsMessage.isUpdating() && NmsMessage.messageAdded)
						{
							NmsMessage.messageAdded = false;
							TaskScheduler.scheduleWithPriority(new BackgroundTask()
							{
								boolean hasEntries = false;

								@Override
								public void doInBackground()
								{
									hasEntries = NmsMessage.getEntries() != null;
								}

								@Override
								public void onFinished()
								{
									if (error == null)
									{
										// Reloads only if entries exist and this list is still on
										// screen, so a user who has moved on is not pulled back.
										if (hasEntries && App.getDisplay().getCurrent() == MessageList.current)
											MessageList.current.reloadMessages(36863, true);
									}
									else 
										Log.reportError(StringTable.loadMessagesFailed, error);
								}
							}, SchedulerPriorities.BACKGROUND);
						}
						
						// Both outcomes clear busy and show the list, so a failed load never
						// leaves the commands blocked.
						busy = false;						
						App.getDisplay().setCurrent(MessageList.current);
					}
					else 
					{
						busy = false;
						App.getDisplay().setCurrent(MessageList.current);
						Log.reportError(StringTable.loadMessagesFailed, error);
					}
				}							
			});
		}
		else
		{
			App.getDisplay().setCurrent(this);			
			busy = false;
		}
	}
	
	// the first two underscores become dots, the fourth a colon
	private String toDisplayName(String nmsName)
	{
		StringBuffer sb = new StringBuffer(nmsName);
		int count = 0;

		// Underscores are counted in order. The third is written back as it was, and any after the
		// fourth stay unchanged.
		for (int i = 0; i < sb.length(); i++)
		{
			if (sb.charAt(i) == '_')
			{
				switch (count)
				{
					case 0:
						sb.setCharAt(i, '.');
						break;

					case 1:
						sb.setCharAt(i, '.');
						break;

					case 2:
						sb.setCharAt(i, '_');
						break;

					case 3:
						sb.setCharAt(i, ':');
						break;
				}
				count++;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Messages currently shown, index-aligned with the list entries; commands index into it with
	 * getSelectedIndex.
	 */
	private NmsMessage[] messages;
	/**
	 * Passed to NmsSearchDialog for templates; while it is set, closing that dialog returns to the
	 * editor instead of the message list.
	 */
	private AltitudeSample listener;
	
	/**
	 * True while the loading entry is shown; commandAction then ignores every command except type
	 * 2.
	 */
	private boolean busy = false;	
	
	/**
	 * reloadMessages with id 0 shows the list and clears busy, so busy has to be set after that
	 * call to stay true.
	 */
	public void showLoading()
	{
		deleteAll();		
			
		append(StringTable.pleaseWait, IconLoader.load("hourglass.svg"));
			
		reloadMessages(0, true);
		
		busy = true;
	}
	
	/**
	 * Resets the title and reloads messages from storage for the fixed id.
	 */
	public void showMessages()
	{
		setTitle(StringTable.messagesTitle);
			
		reloadMessages(36863, true);		
	}	
	
	/**
	 * Called on a background thread with the resolved layer and the chosen message.
	 */
	public abstract boolean applyLayer(MapData layer, NmsMessage message);

	public abstract void showEditor();

	public abstract MapData getSelectedLayer();
	
	@Override
	public void commandAction(Command cmd, Displayable s)
	{		
		// Index is -1 when nothing is selected; the branches below check it before indexing
		// messages.
		final int index = getSelectedIndex();	
		final int type = cmd.getCommandType();
		
		// Type 2 is handled even while busy: it drops the loaded messages and the listener, then
		// hands over to the editor.
		if (type==2)
		{
			messages = null;
			listener = null;
			
			setTicker(null);
			
			showEditor();
		}
		else if (!busy)
		{			
    		// Marks the message opened before showing it; closing the dialog reloads the list,
    		// which then shows the new state.
    		if (messages!=null && index!=-1 && cmd==cmdOpen)
    		{ 
    			messages[index].setOpened(true);
    			
    			NmsSearchDialog screen=NmsSearchDialog.open(new UiTask()
				{
					@Override
					public void perform()
					{
						MessageList.current.showMessages();
					}
				});
    			
    			screen.setRecord(messages[index]);
    			
    			screen.updateView();
    		}
    		else if (cmd==cmdCompose)
    		{	
    			NmsSearchDialog screen=NmsSearchDialog.open(new UiTask()
				{
					@Override
					public void perform()
					{
						MessageList.current.showMessages();
					}
				});

    			screen.updateView();
    		}
    		else if (cmd==cmdRefresh)
    		{
    			// Deletes the stored file of every loaded message, then reloads, so the list is
    			// rebuilt from whatever load returns afterwards.
    			for (int i=0; messages!=null && i<messages.length; i++)
    				messages[i].deleteFile();
    			
    			showMessages();
    		}
    		else if (messages!=null && index!=-1 && 
    			     (type==4 || type==1) &&
    			     messages[index].isTemplate())
    		{    			
    			NmsSearchDialog screen;
    			// A dialog handed in through loadMessages is reused once. Otherwise a new one is
    			// opened, which returns to the list or, if a listener is set, to the editor.
    			if (pendingMenu!=null)
    				screen = pendingMenu;
    			else
    				screen = NmsSearchDialog.open(new UiTask()
    				{
    					@Override
    					public void perform()
    					{
    						if (listener==null) 
    							MessageList.current.showMessages();
    						else
    							MessageList.current.showEditor();
    					}
    				}, listener);
    			
    			screen.setRecord(messages[index]);
    			
    			screen.updateView();				
				pendingMenu = null;
    		}
    		else if (type!=4 && type!=1)
    		{
    			// Removes the entry from both the array and the list, keeping them aligned: with
    			// three messages and index 1, the new array holds old entries 0 and 2.
    			// reloadMessages with id 0 then only redisplays the list and clears busy.
    			if (cmd==cmdDelete && messages!=null && index!=-1 && 
    				 messages.length>index)
    			{        			
    				messages[index].deleteFile();
    				messages[index] = null;
    			
    				NmsMessage[] updated = new NmsMessage[messages.length-1];
    				int iu = 0;
    				for (int i=0; i<messages.length; i++)
    				{
    					if (i!=index)
    					{
    						updated[iu] = messages[i];
    						iu++;    					
    					}
    				}

    				messages = updated;
    			
    				delete(index);
    			
    				reloadMessages(0, true);
    			}
    		}
    		else if (messages!=null && index!=-1 && messages.length>index &&
    				messages[index].getLocation()!=null &&
    				messages[index].getLocation().isValid())
    		{    			
    			// Only messages with a valid location reach here. The loading entry replaces the
    			// list and sets busy until the layer work ends.
    			current.showLoading();
        		
        		// Resolution runs on a background task and complete() is called afterwards. The
        		// listener then applies a non-null layer in another background task, or returns to
        		// the list.
        		final MapLayerListener layerListener = new MapLayerListener()
        		{				
        			@Override
        			public void onLayerResolved(int id, final MapData layer)
        			{
        				if (layer!=null)
        				{        					
        					current.showLoading();
        					
        					TaskScheduler.schedule(new BackgroundTask()
        					{
        						@Override
        						public void doInBackground()
        						{
        							// Reads messages at the index captured when the command
        							// arrived.
        							current.applyLayer(layer, messages[index]); 
        							messages[index].setOpened(true);
        						}
        						
        						@Override
        						public void onFinished()
        						{
        							// On success the subclass editor takes over; on failure the
        							// list reloads and the error is reported.
        							if (error == null)
        								current.showEditor();
        							else 
        							{
        								current.showMessages();
        								Log.reportError(StringTable.applyLayerFailed, error);
        							}
        						}
        					});									
        				}
        				else
        				{
        					this.returnToList();												
        				}
        			}
        			
        			public void returnToList()
        			{
        				current.showMessages();										
        			}										
        		};
        			
        		TaskScheduler.schedule(new BackgroundTask()
        		{
        			@Override
        			public void doInBackground()
        			{
        				// getSelectedLayer is called on the background thread, and its result is
        				// passed along with the message's location.
        				layerListener.resolve(messages[index].getLocation(), getSelectedLayer());
        			}
        			
        			@Override
        			public void onFinished()
        			{
        				if (error == null)
        					layerListener.complete();
        				else 
        				{
        					current.showMessages();
        					Log.reportError(StringTable.resolveLayerFailed, error);
        				}
        			}				
        		});					    		
    		}
		}
	}
	
	/**
	 * Cleared again by a type 2 command; while it is non-null, template dialogs return to the
	 * editor.
	 */
	public void setListener(AltitudeSample listener)
	{
		this.listener = listener;
	}
}

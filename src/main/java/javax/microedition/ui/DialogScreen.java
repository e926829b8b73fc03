/*
 * Implements a MIDP-style Displayable on an Android AlertDialog. Item views are stacked in a
 * vertical layout inside a ScrollView, with an optional message below it. Commands of type 2, 3 or
 * 7 become the back command on the negative button; all others are kept sorted by priority.
 * refreshButtons maps zero, one, two or more commands onto the positive and neutral buttons, or
 * onto a menu button that opens a context menu. That menu lists the dialog's commands plus those
 * of the focused item, which is found by walking up from the view that has focus on key release or
 * window focus change. In widget visualisation mode the same ScrollView is shown inside a
 * DialogWidget instead.
 */
package javax.microedition.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.DialogWidget;
import shared.onyx.anim.Animation;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ValueChangeEvent;
import shared.onyx.microedition.lcdui.VisualisationMode;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetProvider;
import shared.onyx.microedition.lcdui.transition.TransitionType;

/**
 *  MIDP DialogScreen class. Uses Android Dialog and AlertDialog 
 *  containing LinearLayout contentlayout where items are added
 */
public class DialogScreen extends AlertDialog implements Displayable, WidgetProvider
{

    /**
     * Created only when the constructor gets a non-null message; it then holds the scroll area and
     * the message text.
     */
    public LinearLayout wrapperLayout;
	public LinearLayout contentLayout;
	public ScrollView scrollView;
	private TitleBar titleBar;
	private String title;
	/**
	 * setTicker builds a new TitleBar only while this is false.
	 */
	private boolean titleReady;
	private VisualisationMode visualisationMode;
	private DialogWidget widget;
    private Transition transition;
	private CommandListener commandListener;
	private ItemStateListener itemObserver = null;
	private Vector<Command> commands = new Vector<Command>();
	private Vector<Item> items = new Vector<Item>();
	/**
	 * Lets the anonymous listeners and the widget subclass refer to this dialog.
	 */
	private DialogScreen dialog = this;
	/**
	 * super.onCreate runs only on the first onCreate, while refreshButtons runs on every one.
	 */
	private boolean firstCreate = true;
	/**
	 * Set by the first non-back command. While true, dismiss keeps the dialog open as long as
	 * commands exist, and the back key is not reported to the listener.
	 */
	private boolean dismissLocked;
	/**
	 * Starts as BACK_COMMAND and is replaced by any added command of type 2, 3 or 7.
	 */
	private Command backCommand = BACK_COMMAND;
	/**
	 * A one-shot flag that onCreateContextMenu reads and then clears.
	 */
	private boolean contextMenuRequested;
	private Item focusedItem;
	/**
	 * Holds the focused item's own view from createView, not necessarily the child view that has
	 * input focus.
	 */
	private View focusedView;
	private boolean cancelable = true;
	/**
	 * The negative button is shown only once this is true.
	 */
	private boolean backCommandSet;

	/**
	 * Creates a new DialogScreen object.
	 *
	 * @param title   Title of the dialog
	 * @param message Main message of the dialog. Shown below the dialog items
	 */
	public DialogScreen(String title, String message)    {
		super(MIDlet.getActivityContext());
        
		setInverseBackgroundForced(true);
		titleBar = new TitleBar(title);
		setCustomTitle(titleBar);
		titleReady = true;
		this.title = title;
		setTitleText(title);
		setCancelable(true);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setScrollContainer(true);
        scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setPadding(MIDlet.scaleDensity(5), 0, MIDlet.scaleDensity(5), MIDlet.scaleDensity(5));
    	scrollView.addView(contentLayout);
    	if(message == null)
    		setView(scrollView);
    	else	{
    		// The scroll area gets a fixed height of half the portrait width to leave room for the
    		// message; a width of 480 gives 240.
    		int halfHeight = MIDlet.getPortraitWidth() / 2;
    		LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, halfHeight);
    		scrollView.setLayoutParams(sp);
    		
    		wrapperLayout = new LinearLayout(getContext());
    		wrapperLayout.setOrientation(LinearLayout.VERTICAL);
    		TextView t = new TextView(getContext());
    		t.setGravity(Gravity.CENTER);
    		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		t.setText(message);
    		wrapperLayout.addView(scrollView);
    		wrapperLayout.addView(t);
    		setView(wrapperLayout);
    	}

        // Reads backCommand at click time, so a back command added later is what gets reported;
        // the dialog is dismissed before the listener runs.
        setButton(AlertDialog.BUTTON_NEGATIVE, backCommand, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            	dialog.dismissDialog();
            	if(commandListener != null)	{
                	commandListener.commandAction(backCommand, dialog);
            	}
            }
        });
        setButton(AlertDialog.BUTTON_POSITIVE, StringTable.menuTitle, new DialogInterface.OnClickListener()	{
	            public void onClick(DialogInterface dialogInterface, int which) {
	            	// With no commands the button does nothing. With one or two it runs the first
	            	// command (a second has its own neutral button). With three or more it opens
	            	// the full menu.
	            	if(commands.size() == 0)
	            		return;
	            	if(commands.size() <= 2)	{
	                    if(commandListener != null)
	                    	commandListener.commandAction(commands.firstElement(), dialog);
	            	}
	            	else
	            		dialog.showContextMenu(true);
	            }
        });
        // Needed so openContextMenu on contentLayout leads to onCreateContextMenu.
        registerForContextMenu(contentLayout);
	}

    
	/**
	 * Sets cancelable = true 
	 */
	public DialogScreen(String title)	{
		this(title, null);
	}

	
    @Override
    public void startAnimation(Displayable nextScreen, int direction, Animation animation)
    {
        // One Transition is made lazily and reused for later animations.
        if(transition == null)
            transition = new Transition(this);
        if(animation == null)
            animation = new Animation(Animation.Type.ScaleFromTopLeft);
        // The offset is the direction value plus 3 density-scaled pixels.
        animation.setOffset(direction + MIDlet.scaleDensity(3));
        transition.play(animation);
    }

    @Override
    public void stopAnimation()
    {
        if(transition != null)
            transition.stop();
    }


	/**
	 * Called when the dialog is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		if(firstCreate)	{
			firstCreate = false;
			super.onCreate(savedInstanceState);
		}
		refreshButtons();
	}
    
    private void refreshButtons()
    {
        // The button does not exist until the dialog is created, so refreshing is skipped until
        // onCreate.
        Button button = getButton(AlertDialog.BUTTON_POSITIVE);
        if (button == null)
            return;
        if (commands.size() == 0)
        {
            button.setText("");
            button.setVisibility(View.INVISIBLE);
        } else if (commands.size() == 1)
        {
            Command command = commands.lastElement();
            // A single command of type 5 leaves the positive button hidden. Any other single
            // command becomes the button's label, and the button is stored on the command.
            if (command.getCommandType() != 5)
            {
                button.setText(command);
                button.setVisibility(View.VISIBLE);
                command.button = button;
            } else
            {
                button.setVisibility(View.INVISIBLE);
            }
        } else if (commands.size() == 2)
        {
            final Command secondCommand = commands.elementAt(1);
            // Registered again on every refresh with two commands; it dismisses the dialog and
            // then reports the second command.
            setButton(AlertDialog.BUTTON_NEUTRAL, secondCommand, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismissDialog();
                    if(commandListener != null)
                        commandListener.commandAction(secondCommand, dialog);
                }
            });


            
            button.setText(commands.elementAt(0));
            button.setVisibility(View.VISIBLE);
            Button b3 = getButton(AlertDialog.BUTTON_NEUTRAL);
            b3.setVisibility(View.VISIBLE);
            b3.setText(secondCommand);
        } else
        {
            button.setText(StringTable.menuTitle);
            button.setVisibility(View.VISIBLE);
        }
        // The negative button always shows backCommand's text but is visible only after a
        // back-type command was added.
        getButton(AlertDialog.BUTTON_NEGATIVE).setText(backCommand);
        if(backCommandSet)
        	getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        else
        	getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
    }
	
//---- Widget implementation ----

	@Override
	public String getWidgetId()	{
		return this.getClass().getName();
	}

	public void showWidget() {
		getWidget().show();
	}

	public void hideWidget() {
		getWidget().hide();
	}

	@Override
	public Widget getWidget()	{
		// Returns null unless the visualisation mode matches WIDGET.
		if(!VisualisationMode.WIDGET.matches(getVisualisationMode()))
			return null;
		if(widget == null)	{
			// Created once, so it keeps the title, cancelable and dismissLocked values current at
			// that moment.
			widget = new DialogWidget(title, cancelable, dismissLocked, this)	{
				@Override
				public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)	{
					DialogScreen.this.dialog.onCreateContextMenu(menu, v, menuInfo);
				}
				@Override
				public void onValueChanged(ValueChangeEvent event)	{
					DialogScreen.this.dialog.onItemSelected(event);
				}
				
				@Override
				public String getIconName() {
					return DialogScreen.this.getIconName();
				}

				
			};
			widget.setBackgroundColor(0xff808080);
			// Shares scrollView with the dialog, so items added to contentLayout also appear in
			// the widget.
			widget.setContentView(scrollView);
			if(commandListener != null)
				widget.setCommandListener(commandListener);
		}
		return widget;
	}
	
	public void setVisualisationMode(VisualisationMode mode)	{
		this.visualisationMode = mode;
	}
	
	@Override
	public VisualisationMode getVisualisationMode()	{
		return visualisationMode;
	}
	
	public String getIconName()	{
		return null;
	}
	
	/**
	 * Empty hook that the widget calls on value changes; subclasses override it.
	 */
	public void onItemSelected(ValueChangeEvent valueChangeEvent)	{}
	
	

    
    @Override
	public void setCancelable (boolean flag)
    {
    	super.setCancelable(flag);
	}
    
	/**
	 * Sets the icon of the dialog
	 *
	 * @param icon Icon object
	 */
	public void setIconImage(Image icon)	{
		if(icon == null)
			return;
		setIcon(new BitmapDrawable(icon.bitmap));
	}


	public void setFocusedItem(Item item)	{
		focusedItem = item;
	}
	
	/**
	 * Opens the context menu of the dialog.
	 *
	 * @param userInitiated If true, the menu shows the commands regardless of the focused item
	 */
	public void showContextMenu(boolean userInitiated)	{
		// Opening the menu on contentLayout goes through onCreateContextMenu, which reads this
		// flag.
		contextMenuRequested = userInitiated;
		dialog.openContextMenu(dialog.contentLayout);
	}
	
	/**
	 * A CharSequence wrapper so a command can serve as a menu item title and be recovered in
	 * onMenuItemSelected; its text comes from the command.
	 */
	private class CommandTitle implements CharSequence	{
		public Command command;
		public Item item;

		public CommandTitle(Command command, Item item)	{
			this.command = command;
			this.item = item;
		}

		@Override
		public String toString() {
			return command.toString();
		}
		/**
		 * An item command goes only to that item's listener, and a dialog command only to the
		 * given listener. It returns false when the listener for its case is missing.
		 */
		public boolean execute(Displayable displayable, CommandListener listener)
        {
			if(item != null)	{
                ItemCommandListener itemlistener = item.getCommandListener();
                if(itemlistener != null)	{
                    itemlistener.commandAction(command, item);
                    return true;
                }
            } else if(listener != null)	{
            	listener.commandAction(command, displayable);
            	return true;
            }
            return false;
		}
		@Override
		public CharSequence subSequence(int start, int end) {
			return command.subSequence(start, end);
		}
		@Override
		public char charAt(int index) {
			return command.charAt(index);
		}
		@Override
		public int length() {
			return command.length();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Consumes the event; commands are dispatched in onMenuItemSelected instead.
		return true;
	}
	

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Without a tracked view, the current focus is used to find the focused item; otherwise
        // the tracked item view takes focus again.
        if (focusedView == null) {
            updateFocus(dialog.getCurrentFocus());
        } else {
            focusedView.requestFocus();
        }
        super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)	{
		    // Reports the constant BACK_COMMAND, not backCommand, and not while dismissLocked. The
		    // key still goes on to the superclass.
		    if (commandListener != null && !dismissLocked)	{
		    	commandListener.commandAction(BACK_COMMAND, dialog);
		    }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)	{
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode)	{
			result = super.onKeyUp(keyCode, event);
		}	else	{
		    // Focus is checked again on every non-back key release, so the focused item and
		    // buttons follow D-pad moves.
		    View currentFocused = dialog.getCurrentFocus();
		    if (focusedView != currentFocused)	{
		        updateFocus(currentFocused);
		    }
		    // Pressing the D-pad center on a text item opens the menu, but not as user-initiated.
		    if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode &&
		            findItem(focusedView) instanceof StringItem)	{
	            dialog.showContextMenu(false);
		    }
		    result = super.onKeyUp(keyCode, event);
        }
		return result;
	}

	private static Item getItemOf(View view) {
	    if(view == null)
	        return null;
        if(view instanceof ItemView) {
            ItemView itemView = (ItemView) view;
            return itemView.getItem();
        }
        return null;
    }
    private static Item findItem(View view) {
	    // Walks from the view up through its parents until one is an ItemView. It stops with null
	    // at the first parent that is not a View.
	    while (view != null) {
            Item item = getItemOf(view);
            if (item != null) {
                return item;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                return null;
            }
        }
        return null;
    }
	
	public void updateFocus(View focusedView) {
	    if (focusedView == null) {
            return;
        }
        Item focusedItem = findItem(focusedView);
        Item itemWithPreviousFocus = findItem(this.focusedView);
        // A previously focused text item's view loses its background color.
        if (itemWithPreviousFocus != null &&
                itemWithPreviousFocus instanceof StringItem) {
            this.focusedView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (focusedItem != null) {
            setFocusedItem(focusedItem);
        }
        // null when no enclosing item is found, so the next window focus change looks up the focus
        // again.
        this.focusedView = focusedItem != null?focusedItem.createView():null;
        refreshButtons();
    }
	
	/**
	 * Hides the dialog
	 */
	@Override
	public void dismissDialog()	{
		if(titleBar != null)
			titleBar.setTicker(null);
		super.dismiss();
	}
	@Override
	public void dismiss() {
		// The dialog stays open only when dismissLocked is set and at least one command exists.
		if(commands.size() == 0)
			dismissDialog();
		if(!dismissLocked)
			dismissDialog();
	}
	
	
	/**
	 * Fills the context menu with the commands of the dialog and of the focused item.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The flag is consumed here, so only the request that opened this menu counts as
		// user-initiated.
		boolean userRequested = contextMenuRequested;
		boolean showContextMenu = false;
		contextMenuRequested = false;
		if(focusedItem instanceof ButtonItem)	{
			ButtonItem buttonItem = (ButtonItem)focusedItem;
			boolean hasSubCommands = buttonItem.hasSubCommands();
			// Traced: without sub-commands showContextMenu stays false; with sub-commands it
			// becomes true only when the item's command list is not empty.
			if(!hasSubCommands || !buttonItem.getCommands().isEmpty())
			    showContextMenu = hasSubCommands;
		}
		if(showContextMenu || userRequested)	{
			menu.setHeaderTitle(StringTable.menuTitle);
		    for(Command command : commands)	{
		        // Dialog commands carry no item, so they go to the dialog listener; the focused
		        // item's commands follow and go to that item's listener.
		        menu.add(new CommandTitle(command, null));
		    }
		    if(focusedItem != null)	{
    		    for(Command command : focusedItem.getCommands())	{
    		        menu.add(new CommandTitle(command, focusedItem));
    		    }
		    }
		    // Added as a plain command, not a CommandTitle, so choosing it runs nothing in
		    // onMenuItemSelected.
		    menu.add(Displayable.BACK_COMMAND);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)	{
		final CharSequence title = item.getTitle();
		if(title instanceof CommandTitle)	{
			// Item commands also run only while a dialog listener is set; the event is consumed
			// either way.
			if(this.commandListener != null)
				if(((CommandTitle)title).execute(this, this.commandListener))
					return true;
		}
		return true;
	}

	
	/**
	 * Adds the view of an item to the contentlayout
	 *
	 * @param item Item
	 * @return index of the added view
	 */
	public int addItem(Item item)	{
	    View view = item.createView();
		view.setPadding(MIDlet.scaleDensity(1), MIDlet.scaleDensity(5), MIDlet.scaleDensity(1), 0);
		
		items.add(item);
		contentLayout.addView(view);
		if(itemObserver != null)
		    item.setItemObserver(itemObserver);
		
		// The first item added becomes the focused item, so the menu and buttons have an item from
		// the start.
		if(contentLayout.getChildCount() == 1)
		    updateFocus(contentLayout.getChildAt(0));
		
		// Lets the item build its command buttons with this dialog.
		item.attachDialog(this);
		return contentLayout.getChildCount()-1;
	}

	
	public int addImage(Image icon)	{
		ImageView imageView = new ImageView(getContext());
		imageView.setPadding(3, 0, 3, 0);
		imageView.setImageBitmap(icon.bitmap);
		contentLayout.addView(imageView);
		return contentLayout.getChildCount()-1;
	}

	/**
	 * Adds a text view to the dialog
	 */
	public int addText(String string)	{
	    StringItem textItem = new StringItem(null, string);
	    textItem.setText(string);
		return addItem(textItem);
	}
    
    public void removeItem(int i) {
        items.removeElementAt(i);
        contentLayout.removeViewAt(i);
    }
    
    public void clearItems() {
        contentLayout.removeAllViews();
        items.removeAllElements();
    }
    
    public Item getItem(int i) {
        return items.elementAt(i);
    }
    
    public int getFocusedWidth() {
        View view = getCurrentFocus();
        if(view != null)    {
            int width = view.getWidth();
            // A view not yet laid out reports width 0, so the root view's width is used.
            return width == 0 ? Display.instance.rootView.getWidth() : width;
        } else    {
            return Display.instance.rootView.getWidth();
        }
    }
    
    public void insertItem(int i, Item item) {
        View view = item.createView();
        contentLayout.addView(view, i);
        items.add(i, item);
        if(itemObserver != null)
            item.setItemObserver(itemObserver);
    }
    
    public void replaceItem(int i, Item item) {
        contentLayout.removeViewAt(i);
        contentLayout.addView(item.createView(), i);
        items.set(i, item);
        if(itemObserver != null)
            item.setItemObserver(itemObserver);
    }
    
    public void setItemObserver(ItemStateListener observer) {
        itemObserver = observer;
    }
    
    public int getItemCount() {
        return items.size();
    }
    
    public void setMessage(String message) {
    }
    
    @Override
    public boolean isShown() {
        return isShowing();
    }
    
    
	public void setTitleText(String title)	{
		super.setTitle(title);
	}


//---- Commands ----

	public void addCommand(Command cmd)
    {
        if(cmd == null)
            throw new NullPointerException();
        // Commands of type 2, 3 or 7 replace the back command; any other is added once, in
        // priority order, and locks dismissal.
        if(cmd.commandType != 3 && cmd.commandType != 2 && cmd.commandType != 7)
        {
            if(!commands.contains(cmd))
            {
                dismissLocked = true;
                boolean added = false;
                for(int i = 0; i < commands.size(); i++)
                    if(cmd.getPriority() < commands.elementAt(i).getPriority())
                    {
                        commands.insertElementAt(cmd, i);
                        added = true;
                        break;
                    }

                if(!added)
                    commands.addElement(cmd);
            }
        } else
        {
            backCommand = cmd;
            // Before the dialog is created the button is missing; backCommandSet makes
            // refreshButtons show it later.
            if(getButton(AlertDialog.BUTTON_NEGATIVE) != null)
                getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            backCommandSet = true;
        }
        contentLayout.invalidate();
    }

	public void removeCommand(Command command)	{
		// The buttons are not refreshed here; they change on the next focus update or onCreate.
		commands.removeElement(command);
	}


	public void setCommandListener(CommandListener commandListener) {
		this.commandListener =  commandListener;
		// Also passes the listener to an existing widget, since the widget keeps only the listener
		// it was given.
		if(widget != null)
			widget.setCommandListener(commandListener);
	}
	

//---- Ticker text in the dialog titlebar ----

    public Ticker getTicker()    {
        return titleBar != null ? titleBar.getTicker() : null;
    }

	@Override
	public void setTicker(Ticker ticker) {
		if(titleReady)
			titleBar.setTicker(ticker);
		else	{
			titleBar = new TitleBar(title);
			this.setCustomTitle(titleBar);
			titleReady = true;
			titleBar.setTicker(ticker);
		}
	}

    @Override
    public Object getView()    {
        // Makes the widget on demand, so the widget is returned in WIDGET mode and the dialog
        // otherwise.
        getWidget();
        return (widget != null ? widget : this);
    }

    @Override
    public Object getContentView() {
        return scrollView;
    }

    public void setWidgetCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
	
	

    /**
     * A title bar that shows the title text, or the ticker text with an indeterminate progress bar
     * in front while a ticker is set.
     */
    public static class TitleBar extends LinearLayout    {
		
		String text;
		TextView titleView;
		Ticker ticker;
		ProgressBar progressBar;

        public TitleBar(String text)	{
        	super(MIDlet.getActivityContext());
        	this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        	this.setGravity(Gravity.CENTER);
            this.text = text;
            titleView = new TextView(MIDlet.getActivityContext());
            titleView.setPadding(3, 0, 0, 0);
            titleView.setTextSize(22);
            titleView.setTextColor(0xffffffff);
            titleView.setText(this.text);
            setBackgroundColor(0xff888888);
            addView(titleView);
        }

        
		public void setText(String text) {
			this.text = text;
			titleView.setText(text);
		}



		public void setTicker(Ticker ticker) {
			if(ticker == null)	{
				// The progress bar is removed only when it sits at index 0, which is where a
				// ticker puts it; the title text then comes back.
				if(getChildAt(0) instanceof ProgressBar)	{
					this.removeView(progressBar);
					progressBar = null;
				}
				setText(text);
			}	else if(this.ticker == null){
				progressBar = new ProgressBar(MIDlet.getActivityContext());
				progressBar.setPadding(3, 0, 0, 0);
				progressBar.setIndeterminate(true);
				this.addView(progressBar, 0);
				titleView.setText(ticker.toString());
			}
			this.ticker = ticker;
		}

		public Ticker getTicker() {
			return ticker;
		}
    }


	public void startTransition(TransitionType transitionType)
	{
		Transition.begin(this, transitionType);
	}

	public void stopTransition()
	{
		Transition.end(this);
	}

	@Override
	public void showDialog()
	{
		this.show();
		
	}

	@Override
	public void close() {
		this.dismissDialog();
		
	}


}

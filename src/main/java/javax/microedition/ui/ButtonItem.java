/*
 * Keeps an item's commands ordered by ascending priority and turns each command marked as
 * shown-as-button into an Android Button. The buttons go into a lazily made horizontal layout when
 * the item is attached to a DialogScreen. Clicks on those buttons, and on the item view, go to the
 * ItemCommandListener together with the root item (the parent if one is set, otherwise this item).
 * A command not shown as a button sets a flag that DialogScreen reads when deciding whether to
 * open its context menu. Buttons reflect the commands present at attach time.
 */
package javax.microedition.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.ButtonFactory;
import shared.onyx.microedition.lcdui.ButtonHolder;

public abstract class ButtonItem extends Item implements ButtonHolder  {
	private DialogScreen dialog;
    private LinearLayout buttonLayout;
    /**
     * When set, command actions and selection notices report this item instead of the ButtonItem
     * itself.
     */
    protected Item parentItem;
    /**
     * Ordered by ascending priority. Equal priorities keep insertion order, because a command is
     * inserted only before a strictly greater priority.
     */
    private Vector<Command> commands = new Vector<Command>();
    private ItemStateListener itemObserver;
    /**
     * Stays null until the first attachDialog, so setButtonsEnabled does nothing before then.
     */
    private ArrayList<Button> buttons;
    private ItemCommandListener commandListener;
    /**
     * Only ever set to true, so one non-button command marks the item for good.
     */
    private boolean subCommandsFlag = false;


    public void setParentItem(Item item)    {
        parentItem = item;
    }
    
    protected DialogScreen getDialog()
    {
        return dialog;
    }

	@Override
	public abstract View createView();

	@Override
	public void setIndex(int index) {}

	@Override
	public void setButtonsEnabled(boolean flag) {
		if(buttons != null)	{
			for(Button button : buttons)
				button.setEnabled(flag);
		}
	}

	private void setSubCommandsFlag(boolean flag) {
		subCommandsFlag = flag;
	}


	public boolean hasSubCommands() {
		return subCommandsFlag;
	}

	
	@Override
    public void addCommand(Command cmd) {
		// This runs before the duplicate check, so re-adding an existing non-button command still
		// sets the flag.
		if(!cmd.isShownAsButton())
		    setSubCommandsFlag(true);
		
        if(cmd == null)
            throw new NullPointerException();
        if(commands.contains(cmd))
            return;
        boolean added = false;
        // For example, with priorities 1 and 3 present, adding 2 stops at index 1 and gives 1, 2,
        // 3; adding another 3 finds no greater priority and is appended after the first 3.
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
	
    @Override
    public Vector<Command> getCommands() {
        // Returns the internal Vector itself, so changes by callers affect the order used for
        // buttons and clicks.
        return commands;
    }

    @Override
    public void setItemObserver(ItemStateListener itemObserver) {
        this.itemObserver = itemObserver;
    }
    
    protected View getItemView() {
    	return createView();
    }

    public Item getRootItem()   {
        return parentItem != null ? parentItem : this;
    }

    @Override
    public void setCommandListener(ItemCommandListener commandListener)   {
        this.commandListener = commandListener;
        // If the subclass returns no view, only the listener is stored; button clicks still use it
        // because they read the field when clicked.
        View view = getItemView();
        if(view != null)    {
            view.setOnClickListener(new View.OnClickListener()    {
                public void onClick(View view) {
                    // A click on the item view runs the first command by priority; without a listener
                    // it does nothing, as on the buttons.
                    if(!commands.isEmpty() && ButtonItem.this.commandListener != null)
                        ButtonItem.this.commandListener.commandAction(commands.firstElement(), getRootItem());
                }
            });
        }
    }
    
    @Override
    public ItemCommandListener getCommandListener() {
        return commandListener;
    }

    @Override
    public void notifyItemSelected()    {
        if(itemObserver != null)
            itemObserver.onItemSelected(getRootItem());
    }

    
//---- View ----

    @Override
    public void attachDialog(DialogScreen screen)    {
    	// Rebuilding needs only the layout and the command list, so it does not depend on the
    	// dialog being set first.
    	rebuildButtons(commands);
    	dialog = screen;
	}

    private void rebuildButtons(Vector<Command> commands)  {
    	LinearLayout parentlayout = getButtonLayout();
    	// Earlier buttons are taken out of the layout first, so attaching again does not leave
    	// duplicate buttons; other children of the layout stay.
    	if(buttons != null && !buttons.isEmpty())	{
    		for(Button button : buttons)	{
    			parentlayout.removeView(button);
    		}
    	}
    	buttons = new ArrayList<Button>();
        for(int i = 0; i < commands.size(); i++)    {
            // Each listener captures its own command, so each button runs the command it was built
            // for.
            final Command command = commands.elementAt(i);
            if(!command.isShownAsButton())
            	continue;
            int commandId = command.getLabelId();
        	Button button = ButtonFactory.create(commandId, null);
        	buttons.add(button);
    		button.setOnClickListener(new View.OnClickListener()   {
                public void onClick(View v) {
                	// The listener field is read at click time, so a listener set after attaching
                	// still receives these clicks.
                	if(commandListener != null)
                		commandListener.commandAction(command, getRootItem());
                }
            });
    		parentlayout.addView(button);
        }
    }
    

	protected LinearLayout getButtonLayout() {
    	// Created once and the same instance is returned afterwards, so buttons removed and added
    	// by rebuildButtons always act on one layout.
    	if(buttonLayout == null)	{
    		buttonLayout = new LinearLayout(MIDlet.getActivityContext());
        	buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        	buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	}
    	return buttonLayout;
    }
    

	@Override
    public void setItemBackground(int color) {
		applyBackground(createView(), color);    	
    }

	static void applyBackground(View view,int color) {
		// A Button gets a drawable built for the color in place of a flat background color.
		if(view instanceof Button)
			view.setBackgroundDrawable(ButtonBackground.forColor(color));
		else
			view.setBackgroundColor(color);
		
	}
	@Override
	public void onStatusChanged (int status){}

	public String getTitleText ()	{
		return null;
	}

	public void setSubtitle (String subtitleText)	{}
}

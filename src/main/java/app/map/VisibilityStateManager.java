/*
 * Keeps app commands by descriptor id and shows them as buttons in a button bar: VISIBLE commands
 * go in the primary panel and all others except NONE in the secondary one, both sorted by
 * descending id. Visibility overrides are saved as a property string under "prop.hotbuttonstate"
 * in Settings, read once in the constructor and applied as each configurable command is
 * registered. register and rebuild redraw the panels, while setVisibility only saves the state, so
 * callers rebuild afterwards. Pressing a button executes the command stored in its tag.
 */
package app.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import shared.onyx.command.CommandContext;
import shared.onyx.command.ConfigurableCommand;
import shared.onyx.command.Visibility;
import shared.onyx.event.ClickListener;
import shared.onyx.lang.StringTable;
import shared.onyx.util.IAppCommand;
import shared.onyx.util.IAppCommandRegistry;
import shared.onyx.app.IconSize;
import shared.onyx.app.Log;
import shared.onyx.util.ObjectComparator;
import shared.onyx.app.PropertyFile;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.util.UserException;

import fendelor.apps.common.AppContext;
import fendelor.rating.IconLoader;
import fendelor.rating.Settings;
import fendelor.dialogs.Button;
import fendelor.dialogs.ButtonBar;
import fendelor.ui.ButtonPanel;
import fendelor.ui.CommandButton;
import fendelor.dialogs.Dialogs;

/**
 * Verwaltet Sichtbarkeitsstates der Ikonen
 */
public class VisibilityStateManager implements IAppCommandRegistry
{
  private int iconWidth, iconHeight;
  /**
   * Visibility values read from Settings, keyed by command id as text.
   */
  private PropertyFile stateProps = new PropertyFile();
  /**
   * Registering a second command with the same id replaces the first.
   */
  private HashMap<Integer, IAppCommand> commandsById = new HashMap<Integer, IAppCommand>();
  private ButtonBar menu;
  private ButtonPanel shownPanel, hiddenPanel;

  public VisibilityStateManager(ButtonBar menu)
  {
    String props = Settings.getInstance().get("prop.hotbuttonstate");
    if (!StringUtils.isEmpty(props))
    {
      stateProps.load(props);
    }

    this.menu = menu;
    this.shownPanel = new ButtonPanel(null, ButtonPanel.PRIMARY)
    {
      @Override
      public int onButtonPressed(Button button)
      {
        return executeTagged(button);
      }
    };
    this.hiddenPanel = new ButtonPanel(null, ButtonPanel.SECONDARY)
    {
      @Override
      public int onButtonPressed(Button button)
      {
        return executeTagged(button);
      }
    };

    menu.addPanel(shownPanel);
    menu.addPanel(hiddenPanel);
    shownPanel.setActive(true);
    hiddenPanel.setActive(true);
  }

  public void setPanelListeners(ClickListener shownListener, ClickListener hiddenListener)
  {
    shownPanel.setClickListener(shownListener);
    hiddenPanel.setClickListener(hiddenListener);
  }

  @Override
  public IAppCommand register(IAppCommand command) throws Exception
  {
    // Unavailable commands are not stored, and the caller gets null back.
    if (command.getDescriptor().isAvailable() == false) return null;

    if (command instanceof ConfigurableCommand)
    {
      String state = (String)stateProps.get(String.valueOf(command.getDescriptor().getId()));
      if (state != null)
      {
        // Stored values are integer Visibility values; a non-numeric one makes Integer.valueOf
        // throw out of register, and an unknown value is ignored.
        Visibility visibility = Visibility.fromValue(Integer.valueOf(state).intValue());
        if (visibility != null)
        {
          ((ConfigurableCommand) command).setVisibility(visibility);
        }
      }

      // A command already registered under this id passes its current visibility on, overriding
      // the stored state.
      IAppCommand existing = commandsById.get(command.getDescriptor().getId());
      if (existing != null)
      {
        ((ConfigurableCommand)command).setVisibility(existing.getVisibility());
      }
    }
    commandsById.put(command.getDescriptor().getId(), command);
    rebuild();
    return command;
  }

  @Override
  public void rebuild() throws Exception
  {
    rebuildGroups(sortByIdDesc(commandsById.values()));
    menu.refresh();

    // The map view is refreshed only when an AppContext with a map view exists, so rebuild also
    // works before that is set up.
    if (AppContext.getInstance() != null && AppContext.getInstance().getMapView() != null)
    {
      AppContext.getInstance().getMapView().refresh();
    }
  }

  private static Collection<IAppCommand> sortByIdDesc(Collection<IAppCommand> commands)
  {
    StringList<IAppCommand> result = new StringList<IAppCommand>(commands);
    result.sort(
      new ObjectComparator()
      {
        @Override
        public int compare(Object a, Object b)
        {
          IAppCommand aa = (IAppCommand)a;
          IAppCommand bb = (IAppCommand)b;

          // Sorts in descending order by id: ids 3, 7, 5 come out as 7, 5, 3.
          return bb.getDescriptor().getId() - aa.getDescriptor().getId();
        }
      }
    );

    return result;
  }

  @Override
  public void setVisibility(IAppCommand command, Visibility state)
  {
    if (command instanceof ConfigurableCommand)
    {
      ((ConfigurableCommand)command).setVisibility(state);
      storeVisibilityStates2();
    }
  }

  @Override
  public IAppCommand[] getCommands()
  {
    IAppCommand[] result = new IAppCommand[commandsById.size()];

    int i = 0;
    // Order follows the HashMap, which is not the sorted order used for the panels.
    for (Iterator<IAppCommand> it = commandsById.values().iterator(); it.hasNext(); i++)
    {
      result[i] = it.next();
    }
    return result;
  }

  private void storeVisibilityStates2()
  {
    try
    {
      PropertyFile table = new PropertyFile();

      for (Iterator<IAppCommand> it = commandsById.values().iterator(); it.hasNext(); )
      {
        IAppCommand command = it.next();

        Visibility stored = null;
        if (command instanceof ConfigurableCommand)
        {
          stored = ((ConfigurableCommand) command).getStoredVisibility();
        }

        Visibility current = command.getVisibility();

        // Only states that differ from the command's stored visibility are written; a
        // non-configurable command has no stored value, so any non-null state it has is written.
        if (current != null && current != stored)
        {
          table.put(String.valueOf(command.getDescriptor().getId()), String.valueOf(current.getValue()));
        }
      }

      // The whole table replaces the previous setting; any failure is only logged.
      Settings.getInstance().put("prop.hotbuttonstate", table.toString());
    }
    catch (Exception e)
    {
      Log.logErrorDetail("#storeVisibilityStates()", e);
    }
  }

  private void rebuildGroups(Collection<IAppCommand> toolItems) throws Exception
  {
    // Toolbar icon size is measured once from "wp.svg"; a width of 0 marks it as not yet measured.
    if (iconWidth == 0)
    {
      iconWidth = IconLoader.load(IconLoader.IconStyle.TOOLBAR, IconSize.PRIMARY, "wp.svg").getWidth();
      iconHeight = IconLoader.load(IconLoader.IconStyle.TOOLBAR, IconSize.PRIMARY, "wp.svg").getHeight();
    }

    shownPanel.clear();
    hiddenPanel.clear();

    for (Iterator<IAppCommand> it = toolItems.iterator(); it.hasNext(); )
    {
      final IAppCommand item = it.next();

      final Visibility visibility = item.getVisibility();
      if (visibility == Visibility.NONE)
      {
        continue;
      }

      CommandButton tile = new CommandButton(item.getDescriptor().getId(),
        item.getDescriptor().getLabel(), item.getDescriptor().getIcon(), true, item, true)
      {
        @Override
        public boolean isEnabled()
        {
          // A defined enabled state on the command overrides the button's own.
          if (item.getEnabledState().isDefined())
          {
            return item.getEnabledState().isEnabled();
          }
          return super.isEnabled();
        }

        @Override
        public void onLongPress()
        {
          try
          {
            // A long press opens a command view limited to this one command.
            new fendelor.apps.common.AppCommandView(new IAppCommand[] { item }, true).open();
          }
          catch (Exception e)
          {
            Log.reportError("#onItemLongPressed", e);
          }
        }
      };

      tile.setMinSize(0, iconWidth);

           // Any visibility other than VISIBLE goes to the hidden panel, since NONE was skipped
           // above.
           if (visibility == Visibility.VISIBLE) shownPanel.add(tile);
      else hiddenPanel.add(tile);
    }
  }

  /**
   * Runs the command tagged on a pressed button with a context built from the current AppContext;
   * both panels return this value, which is always 0.
   */
  private static int executeTagged(Button button)
  {
    IAppCommand command = null;

    try
    {
      Object tag = button.getTag();
      if (tag instanceof IAppCommand == false)
      {
        throw new Exception("#Tag is not IAppCommand: " + tag);
      }
      command = (IAppCommand)tag;
      command.execute(new CommandContext(AppContext.getInstance(), null), command);
    }
    catch (UserException uex)
    {
      // A UserException shows its user message as a notice and is logged in detail; other
      // exceptions go to reportError.
      Dialogs.showNotice("Info", uex.getUserMessage());
      Log.logErrorDetail(StringUtils.format(StringTable.COMMAND_FAILED, new String[] { command.getDescriptor().getName() }), uex);
    }
    catch (Exception e)
    {
      Log.reportError(StringUtils.format(StringTable.COMMAND_FAILED, new String[] { command.getDescriptor().getName() }), e);
    }
    return 0;
  }
}

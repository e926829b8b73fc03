/*
 * Offers three map actions in a choice field with OK and back commands. On OK the selected
 * ActionId goes to the abstract onAction, and any command then returns to the previous screen.
 * runMapCommand shows an anonymous subclass whose onAction has the host's map controller perform
 * the action at the map data's location. It then looks up the matching command and makes it
 * visible if it was hidden.
 */
package app.map;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import shared.onyx.command.Commands;
import shared.onyx.command.Visibility;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ChoiceField;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.util.ActionId;
import shared.onyx.util.IAppCommand;
import shared.onyx.app.Log;

/**
 * Dialog zum Ausführen von Map-spezifischen Appkommandos.
 */
public abstract class MapActionForm extends StyledForm
{
  private ChoiceField actionList;
  
  public MapActionForm()
  {
    super(StringTable.MAP_ACTIONS_TITLE, FormStyle.DEFAULT);
    
    final Command secondaryCommand = new Command(StringTable.back, 2, 0);
    final Command primaryCommand = new Command(StringTable.ok, 4, 0);
    a(primaryCommand);
    a(secondaryCommand);
    
    actionList = new ChoiceField(StringTable.MAP_ACTIONS_TITLE);
    actionList.add(ActionId.FIRST_MAP_ACTION);
    actionList.add(ActionId.SECOND_MAP_ACTION);
    actionList.add(ActionId.THIRD_MAP_ACTION);
    
    b(actionList);

    a(new CommandListener()
    {
      @Override
      public void commandAction(Command command, Displayable displayable)
      {
        // Only the primary command runs the action; returnToPrevious() is called after every command.
        if (command == primaryCommand)
        {
          // The cast holds because only ActionId values are added to the choice field.
          onAction((ActionId)actionList.getSelected());
        }

        MapActionForm.this.returnToPrevious();
      }
    });
  }
  
  /**
   * Called from the command listener on OK, before returnToPrevious, with the ActionId chosen in
   * the list.
   */
  protected abstract void onAction(ActionId actionId);

  public static void runMapCommand(final fendelor.apps.common.AppContext host, final fendelor.map.data.MapData mapData)
  {
    new MapActionForm()
    {
      @Override
      protected void onAction(ActionId actionId)
      {
        try
        {
          // The action is performed before the registry lookup, so it still runs when no command
          // is found.
          host.getMapController().perform(actionId, mapData.location);
          IAppCommand command = Commands.find(host.getCommandRegistry(), actionId);
          if (command == null) throw new Exception("Command not found for '" + actionId.getId() + "'!");
          // A hidden command is switched to VISIBLE and the registry rebuilt so that its button
          // appears.
          if (command.getVisibility() == Visibility.NONE)
          {
            host.getCommandRegistry().setVisibility(command, Visibility.VISIBLE);
            fendelor.apps.common.AppContext.getInstance().getCommandRegistry().rebuild();
          }
        }
        catch (Exception e)
        {
          Log.reportError(e.getMessage(), e);
        }
      }
    }.show((BackTarget)null);
  }
}

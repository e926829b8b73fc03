/*
 * Registers a menu action that opens a coordinate input and, once the user submits a position,
 * closes the input and asks the host's navigator to go there in default mode. start must run
 * first, because it stores the host and creates the single instance that the action calls;
 * creating that instance also switches routing on in Atlas.
 */
package fendelor.navstart;

import shared.onyx.actions.Action;
import shared.onyx.app.Category;
import shared.onyx.command.CommandContext;
import shared.onyx.app.ActionArgs;
import shared.onyx.app.ActionIds;
import shared.onyx.app.Log;
import shared.onyx.geo.AltitudeSample;

import shared.onyx.app.AppHost;
import fendelor.apps.common.NavMode;
import fendelor.latlon.CoordinateInputItem;
import fendelor.map.data.Atlas;

/**
 * Lets the user enter a destination coordinate and starts navigation to it.
 */

public class StartNavigation
{
    private static AppHost app;
    private static StartNavigation instance;

    public StartNavigation()
    {
        // A global switch: each construction sets it again, and start constructs exactly one
        // instance.
        Atlas.routingEnabled=true;
    }

    public static void start(AppHost appCtx) throws Exception
    {
        app=appCtx;
        instance=new StartNavigation();
        app.getActionManager().addAction(new Action(ActionIds.START_NAVIGATION, Category.MENU)
        {
            @Override
            public Object execute(CommandContext ctx, ActionArgs args)
            {
                // Uses the static instance, so the action only works after start has assigned it;
                // it always returns null.
                instance.startNavigation();
                return(null);
            }
        });
    }

    private void startNavigation()
    {
        try
        {
            CoordinateInputItem coordItem=new CoordinateInputItem("Zielpunkt",null)
            {
                @Override
                protected boolean handlePosition(AltitudeSample pos)
                {
                    // The input is dismissed before navigation starts, and the submitted position
                    // is passed on unchanged with no extra arguments.
                    dismiss();
                    app.getNavigator().navigateTo(pos, NavMode.DEFAULT,null);
                    return(false);
                }
            };
            coordItem.show(null);
        } catch(Exception e)
        {
            // A failure to build or show the input is logged and not propagated, so the menu
            // action still returns normally.
            Log.reportError("#StartNavigation.onMenuItemSelected() failed!", e);
        }
    }

    @Override
    public String toString()
    {
        return(getTitle());
    }

    public static String getTitle()
    {
        return("Start-Navigation");
    }
}

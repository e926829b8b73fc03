/*
 * Lists the stored colors, each as an item painted in its own color. It reports the color the user
 * picks through the abstract onColorPicked, after returning to the previous screen. Colors marked
 * removable carry a delete command that removes them from ColorStore and rebuilds the list. The
 * new-color command opens a ColorEditor; the color applied there is added to the store and the
 * list is rebuilt.
 */
package fendelor.color;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Item;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.graphics.NamedColor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;

import fendelor.dialogs.App;

/**
 * Diese Klasse stellt eine Liste mit Farben dar. Wird ein Element ausgewählt, so wird
 * sie gschlossen und onColorPicked mit dem angewählten Element aufgerufen.
 */
public abstract class ColorListForm extends StyledForm
        implements
        CommandListener
{
    public ColorListForm()
    {
        super(StringTable.colorsTitle, FormStyle.DEFAULT);
        a(App.BACK);
        a(newCommand);
        a(this);
        // The list is filled once at construction and rebuilt after every add and delete.
        loadColors();
    }

    private static final Command newCommand = new Command(StringTable.newColor, 4, 1);
    private static final Command deleteCommand = new Command("x", 8, 99);

    public void show()
    {
        show((BackTarget) null);
    }

    public void hide()
    {
        returnToPrevious();
    }

    private void loadColors()
    {
        deleteAll();
        NamedColor[] colors = ColorStore.getInstance().getColors();
        // Walks the store's array from last to first, so the last color in the array is listed at
        // the top.
        for (int i = colors.length - 1; i >= 0; i--)
        {
            b(createColorItem(colors[i]));
        }
    }

    private ActionItem createColorItem(NamedColor color)
    {
        ActionItem item = new ActionItem(color.name)
        {
            public void onItemCommand(Command c, Item i)
            {
                // Any item command other than delete counts as picking this color.
                if (c == deleteCommand)
                {
                    ColorStore.getInstance().removeColor(color);
                    loadColors();
                }
                else
                {
                    // select this item
                    ColorListForm.this.hide();
                    ColorListForm.this.onColorPicked(color);
                }
            }
        };
        ColorItem.applyColor(item, color.argb);
        // Only colors flagged removable get the delete command.
        if (color.removable)
        {
            item.addCommand(deleteCommand);
        }
        return item;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == App.BACK)
        {
            hide();
        }
        else if (command == newCommand)
        {
            // refreshButtons is what shows the editor. The applied color is stored and the list
            // rebuilt, so the new color appears at once.
            new ColorEditor()
            {
                public void onColorSelected(NamedColor color)
                {
                    ColorStore.getInstance().addColor(color);
                    loadColors();
                }
            }.refreshButtons();
        }
    }

    public abstract void onColorPicked(NamedColor color);
}

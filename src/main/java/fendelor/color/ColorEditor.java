/*
 * Lets the user compose a named color from four choice groups, for red, green, blue and alpha in
 * 10 percent steps, and shows the result in a ColorItem above a name field. itemStateChanged keeps
 * both sides in step. A change of the color item selects the nearest percentages, and any other
 * change rebuilds the color from the choices and the name. The updating flag stops the changes it
 * makes itself from feeding back in. refreshButtons shows the form, and Apply goes back to the
 * prior screen and passes the color to the abstract onColorSelected.
 */
package fendelor.color;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.graphics.NamedColor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Row;

import fendelor.dialogs.App;

/**
 * Diese Klasse stellt den jeweils angegebenen Namen plus RGB Werten dar.
 */
public abstract class ColorEditor extends Form
        implements
        ItemStateListener,
        CommandListener
{
    private static final Command applyCommand = new Command(StringTable.apply, 4, 1);
    private Displayable previous;
    /**
     * True while itemStateChanged is writing to the items, so any state change it triggers itself
     * is ignored.
     */
    private boolean updating;
    private ChoiceGroup redChoice;
    private ChoiceGroup greenChoice;
    private ChoiceGroup blueChoice;
    private ChoiceGroup alphaChoice;
    private ColorItem colorItem;
    private TextField nameField;

    public ColorEditor()
    {
        super(StringTable.colorEditorTitle);
        a(App.BACK);
        a(applyCommand);
        a((CommandListener) this);
        setItemStateListener((ItemStateListener) this);

        // Eleven labels, 0, 10, ... 100. The conversions below parse these strings back into
        // numbers.
        String[] choices = new String[11];
        for (int i = 0; i < choices.length; i++)
        {
            choices[i] = "" + (i * 10);
        }

        redChoice = new ChoiceGroup(StringTable.colorRed, 4, choices, null);
        greenChoice = new ChoiceGroup(StringTable.colorGreen, 4, choices, null);
        blueChoice = new ChoiceGroup(StringTable.colorBlue, 4, choices, null);
        alphaChoice = new ChoiceGroup("%", 4, choices, null);

        b(Row.of(redChoice, greenChoice, blueChoice, alphaChoice).setObserver(this));

        colorItem = new ColorItem(StringTable.color, null);
        b(colorItem);

        nameField = new TextField(StringTable.colorName, "", 50, 1);
        b(nameField);

        // Runs the color-item branch once, so the choice groups start out matching the default
        // color.
        itemStateChanged(colorItem);
    }

    /**
     * Shows the editor and records the current screen as the one hide() returns to.
     */
    public void refreshButtons()
    {
        previous = App.getNavigator().getCurrent();
        App.getNavigator().setCurrent(this);
    }

    public void hide()
    {
        App.getNavigator().setCurrent(previous);
    }

    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd == App.BACK)
        {
            hide();
        }
        else if (cmd == applyCommand)
        {
            // Going back happens before the callback, so the callback runs with the previous
            // screen already current.
            hide();
            onColorSelected(colorItem.getColor());
        }
    }

    public void itemStateChanged(Item item)
    {
        if (updating)
        {
            return;
        }
        try
        {
            updating = true;

            // color item changed: update the choice groups
            if (item == colorItem)
            {
                NamedColor color = colorItem.getColor();
                // Passing an equal NamedColor through setColor redraws the item's text and colors.
                colorItem.setColor(new NamedColor(color.argb, color.name));

                selectNearestChoice(redChoice, color.red());
                selectNearestChoice(greenChoice, color.green());
                selectNearestChoice(blueChoice, color.blue());
                selectNearestChoice(alphaChoice, color.alpha());
            }
            else
            {
                // settings changed: refresh color
                String name = nameField.f();
                // A missing or empty name falls back to the label for a new color.
                if (name == null || name.length() == 0)
                {
                    name = StringTable.newColor;
                }

                // Converts a percentage to a channel value with integer division: 50 gives 50 *
                // 255 / 100 = 127, and 100 gives 255.
                int r = Integer.parseInt(redChoice.getString(redChoice.getSelectedIndex())) * 255 / 100;
                int g = Integer.parseInt(greenChoice.getString(greenChoice.getSelectedIndex())) * 255 / 100;
                int b = Integer.parseInt(blueChoice.getString(blueChoice.getSelectedIndex())) * 255 / 100;
                int a = Integer.parseInt(blueChoice.getString(alphaChoice.getSelectedIndex())) * 255 / 100;

                int argb = NamedColor.toArgb(r, g, b, a);

                colorItem.setColor(new NamedColor(argb, name));
            }
        }
        catch (Exception ex)
        {
            // Parse and update failures are only logged. The finally block still clears updating,
            // so later changes are handled.
            Log.reportError("#ColorChanged", ex);
        }
        finally
        {
            updating = false;
        }
    }

    /**
     * Converts a 0..255 channel to a percentage and selects the choice at the smallest distance.
     * Example: 200 gives 200 * 100 / 255 = 78; the distances to 70 and 80 are 8 and 2, so 80 is
     * selected. On a tie the strict comparison keeps the lower choice, so 45 selects 40.
     */
    private static void selectNearestChoice(ChoiceGroup group, int colorPercent)
    {
        colorPercent = (colorPercent * 100) / 255;

        int best = -1;
        // Starts above the distance to any of the percentage labels, so the first choice becomes
        // the first best.
        int bestDiff = 9999;
        int n = group.size();
        for (int i = 0; i < n; i++)
        {
            int diff = colorPercent - Integer.parseInt(group.getString(i));
            if (diff < 0)
            {
                diff = diff * -1;
            }
            if (diff < bestDiff)
            {
                bestDiff = diff;
                best = i;
            }
        }

        // best stays -1 only for an empty group, which then keeps its current selection.
        if (best >= 0)
        {
            group.setSelectedIndex(best, true);
        }
    }

    public abstract void onColorSelected(NamedColor nameColor);
}

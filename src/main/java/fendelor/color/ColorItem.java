package fendelor.color;

import javax.microedition.ui.Command;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;

import shared.onyx.graphics.NamedColor;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.ItemStyle;
import shared.onyx.microedition.lcdui.Styles;

/** Diese Klasse zeigt auf einen TextItem die Daten zu einer Farbe an */
public class ColorItem extends ActionItem
        implements
        ItemCommandListener
{
    private NamedColor color;

    public ColorItem(String label, NamedColor initialColor)
    {
        super(label, "");
        // setColor dereferences its argument, so a null initial color is replaced by
        // ColorStore.DEFAULT first.
        setColor(initialColor == null ? ColorStore.DEFAULT : initialColor);
    }

    public void setColor(NamedColor color)
    {
        this.color = color;
        setText(color.name);
        applyColor(this, color.argb);
        refresh();
    }

    public NamedColor getColor()
    {
        return color;
    }

    /**
     * A color picked from the list replaces this item's color.
     */
    protected void onAction()
    {
        new ColorListForm()
        {
            public void onColorPicked(NamedColor color)
            {
                setColor(color);
                // the user changed the item: its form's state listener is told (settings save it)
                ColorItem.this.notifyStateChanged();
            }
        }.show();
    }

    /** The item's own commands are handled by the subclasses that add them. */
    public void commandAction(Command command, Item item)
    {
    }

    static void applyColor(Item item, int color)
    {
        ItemStyle style = Styles.styleOf(item);
        // Items without a style are left unchanged.
        if( style!=null)
        {
            // The foreground test uses 765 minus the RGB sum. White gives 0 and 0xF0F0F0 gives 45,
            // both black text. 0xE0E0E0 gives 93, white text.
            style.setBackground(color);
            // black text on very bright backgrounds, white otherwise
            style.setForeground(765 - (color>>16 & 0xff) - (color>>8 & 0xff) - (color & 0xff) < 50 ? 0xFF000000 : 0xFFFFFFFF);
        }
    }
}

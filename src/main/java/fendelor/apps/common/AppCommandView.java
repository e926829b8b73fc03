/*
 * Lists units as rows of an icon plus a value item, either as one bare row for a single unit or in
 * collapsible groups per category. Every value item is recorded in itemUnits. When its value
 * changes, itemStateChanged writes the new value to the shared selection for that unit. open()
 * remembers the current screen and shows this form, and hide() clears the selection and goes back
 * to the remembered screen. Each row's help command shows the unit's description in a warning
 * dialog.
 */
package fendelor.apps.common;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.ui.Form;
import javax.microedition.ui.ImageItem;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Category;
import shared.onyx.app.IconKind;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.Unit;
import shared.onyx.data.Value;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.ValueItem;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.rating.IconLoader;

public class AppCommandView extends Form
    implements
    ItemStateListener,
    CommandListener
{
    /**
     * Screen that was current when open() ran; hide() returns to it, so open() has to come before
     * hide().
     */
    private Displayable previous = null;
    /**
     * Links each value item built by buildUnitItem to its unit, so itemStateChanged can find the
     * unit behind a changed value. Entries are added on every populate and never removed.
     */
    private Hashtable<Item, Unit> itemUnits = new Hashtable<Item, Unit>();

    /**
     * One help command is shared by every unit item; each item's own listener decides which unit's
     * description is shown.
     */
    private static final Command helpCommand = new Command("?", 5);

    public AppCommandView(Unit[] units, boolean showAll)
    {
        super(StringTable.appCommandsTitle);
        a(App.BACK);
        a((CommandListener) this);
        populate(units);
        // The extra action reloads the form with every unit of the current selection instead of
        // the units passed in.
        if( showAll)
        {
            b(new ActionItem("Alle anzeigen"){
                protected void onAction() {
                    populate(AppContext.getInstance().getSelection().getUnits());
                }
            });
        }
    }

    public void open()
    {
        previous = App.getNavigator().getCurrent();
        App.getNavigator().setCurrent(this);
    }

    public void hide()
    {
        try
        {
            // The selection is cleared before going back, so the next view starts without the
            // units chosen here. Any failure is logged instead of thrown.
            AppContext.getInstance().getSelection().clearSelection();
            App.getNavigator().setCurrent( previous);
        }
        catch(Exception ex)
        {
            Log.reportError("AppCommandView-hide", ex);
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == App.BACK)
        {
            hide();
        }
    }

    /**
     * One category with its units; units stays null for a category from Category.ALL that none of
     * the given units belongs to.
     */
    static class CategoryGroup
    {
        public Category category;
        StringList<Unit> units;
    }

    /**
     * Buckets the units by category in a Hashtable. It then emits one group for every category in
     * Category.ALL, in that order, followed by the categories outside Category.ALL in the table's
     * enumeration order. Example: unit A in X (listed in ALL) and unit B in Y (not listed) give
     * every ALL group, X holding [A], and then a final Y group with [B].
     */
    private static StringList<CategoryGroup> groupByCategory(Unit[] units)
    {
        Hashtable map = new Hashtable();
        for (Unit unit : units)
        {
            Category category = unit.getInfo().getCategory();
            StringList list = (StringList) map.get(category);
            if (list == null)
            {
                list = new StringList<Unit>();
                map.put(category, list);
            }
            list.add(unit);
        }

        StringList<CategoryGroup> groups = new StringList<CategoryGroup>();
        for (Category category : Category.ALL)
        {
            CategoryGroup group = new CategoryGroup();
            group.category = category;
            group.units = (StringList) map.get(category);
            // Removing the category here leaves only categories outside Category.ALL for the
            // second loop, so none is emitted twice.
            map.remove(category);
            groups.add(group);
        }

        // übrige Kategorien hinzufügen:
        for (Enumeration e = map.keys(); e.hasMoreElements();)
        {
            Category category = (Category) e.nextElement();
            CategoryGroup group = new CategoryGroup();
            group.category = category;
            group.units = (StringList) map.get(category);
            groups.add(group);
        }
        return groups;
    }

    private void populate(Unit[] units)
    {
        // Old items are cleared first, so a null array leaves the form empty.
        deleteAll();
        if (units == null)
        {
            return;
        }
        else if (units.length == 1)
        {
            Row row = buildUnitItem(units[0]);
            row.setObserver(this);
            b(row);
        }
        else
        {
            StringList<CategoryGroup> groups = groupByCategory(units);
            for (int i=0;i<groups.size();i++)
            {
                CategoryGroup group = groups.get(i);
                // Skips the placeholder groups for categories that no unit belongs to.
                if (group.units != null && group.units.size() > 0)
                {
                    CollapsibleGroup collapsible = new CollapsibleGroup(group.category.getName(), new Item[0]);
                    collapsible.attachTo(this);
                    for (Unit unit : group.units)
                    {
                        collapsible.addItem(buildUnitItem(unit));
                    }
                }
            }
        }
    }

    /**
     * Only value items registered in itemUnits are handled; any other item is ignored.
     */
    public void itemStateChanged(Item item)
    {
        if (item instanceof ValueItem)
        {
            ValueItem valueItem = (ValueItem) item;
            Unit unit = itemUnits.get(item);
            if (unit != null)
            {
                Value value = (Value) valueItem.getValue();
                AppContext.getInstance().getSelection().setUnitValue(unit, value);
            }
        }
    }

    private Row buildUnitItem(final Unit unit)
    {
        // Each unit item starts at Value.DEFAULT rather than at a value read from the selection.
        ValueItem item = new ValueItem(unit.getInfo().getName(), Value.DEFAULT);
        item.setObserver(this);
        item.setText(unit.getLabel());
        item.setCommand(helpCommand);
        item.setItemCommandListener(new ItemCommandListener(){
            @Override
            public void commandAction(Command c, Item item)
            {
                Dialogs.showWarning(unit.getInfo().getName(), unit.getInfo().getDescription());
            }});

        itemUnits.put(item, unit);

        ImageItem pic = new ImageItem(null,
                IconLoader.load(IconLoader.Size.DEFAULT, IconKind.DEFAULT, unit.getInfo().getIconName())
                , 32, null);
        return new Row(new Cell[]{new Cell(pic, 1, 1), new Cell(item, 100)});
    }
}

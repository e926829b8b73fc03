/*
 * Shows the entries delivered by an Observable source as rows. Each row has a label, a ">>" action
 * for entries that have a link, and an "X" action that deletes the entry. The screen registers as
 * observer at construction. Each onItemsChanged call keeps the given list and rebuilds every row
 * from it. Deleting runs as a background task while a ticker is shown, and the ticker also serves
 * as the busy flag. Following a link hands its request to the AppHost and registers with the
 * source again once the request calls back.
 */
package fendelor.list;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Callback;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.events.Observable;
import shared.onyx.events.Observer;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.web.Entry;
import shared.onyx.web.Request;

import shared.onyx.app.AppHost;
import fendelor.dialogs.App;

/**
 * Diese Klasse stellt eine Liste von Zeilen dar. Jede Zeile bietet 2 Kommandos: löschen, weiterverfolgen
 */
public class ListScreen extends StyledForm
    implements
    Observer<Entry>
{
    private StringList<Entry> items;
    private Observable<Entry> source;
    private AppHost parent;

    public ListScreen(AppHost parent, Observable<Entry> source)
    {
        super(StringTable.listTitle, FormStyle.DEFAULT);
        // No ticker means no deletion is running, which deleteItem relies on.
        setTicker(null);
        this.source = source;
        this.parent = parent;
        a(App.BACK);
        a(new CommandListener(){
            public void commandAction(Command command, Displayable displayable)
            {
                returnToPrevious();
            }
        });
        source.addObserver(this);
    }

    public void onItemsChanged(StringList<Entry> entries)
    {
        // The list is kept so deleteItem can remove from it and rebuild from it later.
        items = entries;
        deleteAll();

        // An empty list shows a single notice text in place of rows.
        if( entries.size()==0)
        {
            append(StringTable.listEmpty);
        }

        for(Entry le: entries)
        {
            b(createItemRow(le));
        }
    }

    private Item createItemRow(final Entry entry)
    {
        StringItem label = new StringItem("", entry.getLabel());
        ActionItem remove = new ActionItem("X")
        {
            protected void onAction()
            {
                deleteItem(entry);
            }
        };
        remove.setForeground(0xFFFF0800);

        ActionItem open = new ActionItem(">>")
        {
            protected void onAction()
            {
                // Rows without a link get no ">>" cell; this check guards the action itself.
                if( entry.getLink()!=null)
                {
                    bindSource(entry.getLink().getRequest());
                }
            }
        };

        return new Row(new Cell[]{
                new Cell(label, 99),
                entry.getLink()!=null ? new Cell(open, 1) : null,
                new Cell(remove, 1)
        });
    }

    private void deleteItem(final Entry entry)
    {
        // deletion in progress:
        if( getTicker()!=null)
        {
            return;
        }
        
        setTicker(new Ticker(StringTable.delete+"..."));
        TaskScheduler.schedule(new BackgroundTask()
        {
            public void execute() throws InterruptedException
            {
                // Waits two seconds before performing the entry's action.
                Thread.sleep(2000);

                entry.perform();
                // If perform throws, this line is not reached and the entry stays in the list that
                // onComplete rebuilds from.
                items.remove(entry);
            }

            public void onComplete()
            {
                // Clearing the ticker ends the busy state so another deletion can start. The rows
                // are rebuilt from items whether or not a failure was logged.
                setTicker(null);
                if( failure!=null)
                {
                    Log.reportError(StringTable.delete+" "+entry.getLabel(), failure);
                }
                onItemsChanged(items);
            }
        });
    }

    public void bindSource(Request request)
    {
        final ListScreen self = this;
        // The callback is attached before loadRequest, so it is in place before loading starts; it
        // registers this screen with the source again.
        request.addCallback(  new Callback(){
            public void call()
            {
                source.addObserver(self);
            }});
        parent.loadRequest(request);
    }
}

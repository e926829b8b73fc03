/*
 * Lists map overlay layers in a form, each row holding an icon, a checkbox that shows the layer's
 * place in the draw order, and a delete button. Entries are gathered on a background task from the
 * atlas, from archive folders under the overlays data path and from the registry's saved order,
 * then built into rows on completion. Checking or unchecking a box renumbers every checked entry
 * into a contiguous order, relabels the rows and writes the file-name order back to
 * MapLayerRegistry. A loading flag keeps the form's own setChecked calls during population from
 * being taken as user changes.
 */
package fendelor.overlays;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Image;
import javax.microedition.ui.ImageItem;
import javax.microedition.ui.Item;

import shared.onyx.app.IconSize;
import shared.onyx.util.ObjectComparator;
import shared.onyx.app.Log;
import shared.onyx.app.ResultTask;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.files.FileList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.storage.archive.format.ArchiveFormats;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import app.map.LayerAction;
import app.map.LayerActions;
import app.map.LayerSource;
import app.map.MapLayerRegistry;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;
import onyx.model.ModelRegistry;

public class OverlayManagerForm extends StyledForm 
{	
	/**
	 * True while rows are being rebuilt; saveLayerOrder does nothing during that time.
	 */
	private boolean loading;
	
	public OverlayManagerForm() 
	{
		super(StringTable.overlaysTitle, FormStyle.DEFAULT);
		
		loadOverlays(false);
	}

	/**
	 * Checked entries get position 9999 so they sort after all others, and unchecked ones get -1
	 * so they drop out; all checked entries are then renumbered by sort order. With two checked
	 * entries at 0 and 1, checking a third gives it 2 and the label "[3] ...". Unchecking the one
	 * at 0 moves the other to 0.
	 */
	private void saveLayerOrder(Item item)
	{
		try
		{
			if (!loading)
			{
				CheckBoxItem layer = unwrapItem(item);
				if (layer!=null)
				{
					// checked layers are moved to the end, unchecked ones leave the order
					OverlayEntry entry=(OverlayEntry)layer.data;
					entry.setPosition(layer.isChecked() ? 9999 : -1);
					updateItem(entry);
				}
				
				StringList<OverlayEntry> list=getSortedEntries();
				
				StringList<String> names=new StringList<String>();
				for (int i=0; i<list.size(); i++)
				{
					OverlayEntry e=list.getAt(i);
					// Only entries whose position changed are relabelled.
					if (e.getPosition()!=i)
					{
						e.setPosition(i);
						updateItem(e);
					}
					names.add(e.getFileName());
				}
				
				// The map view is redrawn only when the registry reports that it took the order.
				if (MapLayerRegistry.getInstance().setLayerOrder((String[])names.toArray(new String[names.size()])))
					AppContext.getInstance().getMapView().invalidate();		
			}
		}
		catch (Exception ex)
		{
			// Errors are logged and not rethrown, so a failed save leaves the form usable.
			Log.logErrorDetail(ex.getMessage(), ex);
		}
	}
	
		
	private CheckBoxItem findItemAt(int index)
	{
		return unwrapItem(get(index));
	}
	
	/**
	 * A row is either a bare CheckBoxItem or a Row. For a Row the first CheckBoxItem cell is
	 * returned. Anything else gives null.
	 */
	private static CheckBoxItem unwrapItem(Item item)
	{
		if (item instanceof CheckBoxItem) return (CheckBoxItem)item;
		else if (item instanceof Row)
		{
			Row list=(Row)item;
			if (list.cells!=null)
				for (Cell cell : list.cells)
					if (cell.item instanceof CheckBoxItem) 
						return (CheckBoxItem)cell.item;
		}
		return null;
	}
	
	
	/**
	 * Entries with a negative position are left out; the rest sort ascending by position.
	 */
	protected StringList<OverlayEntry> getSortedEntries()
	{
		StringList<OverlayEntry> list=new StringList<OverlayEntry>();
		int count = size();
		for (int i=0; i<count; i++)
		{
			CheckBoxItem item=findItemAt(i);
			if (item!=null && item.data instanceof OverlayEntry && ((OverlayEntry)item.data).getPosition()>=0)
				list.append((OverlayEntry)item.data);			
		}
		
		list.sortWith(new ObjectComparator()
		{
			@Override
			public int compare(Object x, Object y)
			{					
				return ((Integer)((OverlayEntry)x).getPosition()).compareTo(((OverlayEntry)y).getPosition());
			}
		});
		return list;
	}
	
	/**
	 * forceReload makes loadEntries rescan the atlas instead of listing it. The result is applied
	 * to the form in onComputed, and the progress indicator is hidden whether loading succeeded or
	 * not.
	 */
	private void loadOverlays(final boolean forceReload)
	{
		try
		{					
			TaskScheduler.schedule(new ResultTask()
			{
				@Override
				protected Object compute() throws Exception 
				{ 
					return loadResult();
				}
				
				@Override
				protected void onComputed(Throwable f, Object arg) 
				{ 
					onEntriesLoaded(f, (StringList<OverlayEntry>)arg); 
				}
				
							
				protected StringList<OverlayEntry> loadResult() throws Exception
				{
					return loadEntries(forceReload);
				}
				
				protected void onEntriesLoaded(Throwable f, StringList<OverlayEntry> entries)
				{					
					if (f==null) populateForm(entries);
					else Log.reportError(f.getMessage(), f);
					
					App.showProgress(false, StringTable.overlaysLoading);					
				}				
			});
		}
		catch (Exception ex)
		{
			Log.logErrorDetail("#fillOverlayFilesToForm", ex);
		}
	}
	
	
	private void populateForm(StringList<OverlayEntry> entries)
	{		
		try
		{
			// Set before the rows are deleted so the setChecked calls in createLayerItem do not
			// trigger saveLayerOrder.
			loading = true;
			
			deleteAll();
			
			for (OverlayEntry entry : entries)
				entry.setItemIndex(b(createLayerItem(entry)));
			
			b(new ButtonItem(StringTable.moreLayers)
			{
				@Override
				protected void onClick()
				{
					Dialogs.openPlatformRequest("http://maps.example/wiki/index.php/Layer_Downloads");
					onLayersChanged();
				}
			});		
		}
		finally
		{
			// loading is cleared on the UI thread even if building the rows threw.
			App.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					OverlayManagerForm.this.loading = false;
				}				
			});
		}
	}
	
	/**
	 * The checkbox carries the entry as its data, which saveLayerOrder and getSortedEntries read
	 * back. It is checked when the entry already has a position.
	 */
	private Item createLayerItem(final OverlayEntry entry)
	{
		Image icon=ModelRegistry.getInstance().loadImage(ModelRegistry.getInstance().getSettings().theme, IconSize.LIST, "map_layers.svg");
		ImageItem iconItem=new ImageItem(null, icon, 0, null);
		
		final CheckBoxItem layerItem=new CheckBoxItem(formatLabel(entry.getTitle(), entry.getPosition()), entry, true)
		{
			@Override
			public void onStateChanged(Item item)
			{
				OverlayManagerForm.this.saveLayerOrder(item);
			}
		};
		
		if (entry.getPosition()>=0)
			layerItem.setChecked(true);
		
		ButtonItem deleteButton=new ButtonItem("X")
		{
			@Override
			protected void onClick()
			{
				new LayerAction(entry.getSource(), LayerActions.Delete,  null)
				{	
					@Override
					protected void onExecuted(LayerSource source)
					{ 
						super.onExecuted(source);
						
						// Unchecking after deletion runs saveLayerOrder, which drops the layer
						// from the saved order unless the form is loading.
						layerItem.setChecked(false);
					}
					
					@Override
					protected void onFinished(boolean done) 
					{ 
						// A completed delete reloads the list, rescanning when the source is no
						// longer installed.
						if (done)
							loadOverlays(!entry.getSource().isInstalled());
					}
					
				}.start();
			}
		};
		
		deleteButton.setColor(-63488);
		
		return new Row(new Cell[]
		{
			new Cell(iconItem, 10),
			new Cell(layerItem, 99),
			new Cell(deleteButton, 10)			
		});		
	}
	
	private void updateItem(OverlayEntry entry)
	{		
		// Uses the index recorded in populateForm; a row that holds no checkbox is skipped.
		CheckBoxItem layerItem=unwrapItem(get(entry.getItemIndex()));
		if (layerItem!=null)
			layerItem.setLabel(0, formatLabel(entry.getTitle(), entry.getPosition()), null);		
	}
	
	/**
	 * Maps each file name in the registry's order to an entry carrying its index there; a null
	 * order gives an empty map.
	 */
	private static Map<String, OverlayEntry> readInstalledLayers()
	{
		String[] array=MapLayerRegistry.getInstance().getLayerOrder();
		
		Map<String, OverlayEntry> map=new HashMap<String, OverlayEntry>();					
		if (array!=null)		
		{
			for (int i=0; i<array.length; i++)
			{
				String fileName=array[i];
				
				map.put(fileName, new OverlayEntry("", fileName)
					.setPosition(i));
			}
		}
		
		return map;		
	}
	
	/**
	 * Layers found in the saved order take that position; all others keep -1 and show unchecked.
	 */
	private static StringList<OverlayEntry> loadEntries(boolean forceReload) throws Exception
	{		
		StringList<OverlayEntry> entries = new StringList<OverlayEntry>();
				
		MapData[] layers;
		
		if (forceReload) layers=Atlas.scan(5, (StringBuffer)null);
		else layers=Atlas.list(1);
		for (MapData layer : layers) 
		{
			if (layer.isOverlay())
				entries.add(new OverlayEntry(layer));
		}
		
		String path = AppContext.getInstance().getDataPath("overlays");
		FileList files=new FileList(1, new String[]{path});
		int count = files.count();
		for (int i=0; i<count; i++) 
		{
			FileList.Entry file=files.get(i);
			
			// Non-file entries whose name is a supported archive format are added, with that name
			// as both title and file name.
			if (!file.isFile())
			{
				String subFolder=file.getName();
				if (ArchiveFormats.isSupported(subFolder))
					entries.add(new OverlayEntry(subFolder, file.getName()));
			}
		}			
		
		Map<String, OverlayEntry> installedEntries=readInstalledLayers();						
		for (OverlayEntry entry : entries)
		{				
			OverlayEntry installedEntry=installedEntries.get(entry.getFileName());
			if (installedEntry!=null)
				entry.setPosition(installedEntry.getPosition());
		}
		
		return entries;
	}
	
		
	/**
	 * Position 0 gives "[1] label"; a negative position leaves the label bare.
	 */
	private static String formatLabel(String label, int position)
	{
		if (position>=0)
			return "["+(position+1)+"] "+label;
		return label;		
	}

	
	public void refresh()
	{
		loadOverlays(false);
	}
	
	
	// hook for subclasses, called after the layer download page was requested
	protected void onLayersChanged()
	{
		
	}

	
	/**
	 * Holds a layer's title, file name, draw position (-1 when not in the order) and row index (-1
	 * until placed in the form).
	 */
	static class OverlayEntry
	{
		private int position = -1;
		private int itemIndex = -1;
		private String title;
		private String fileName;
		
		private MapData layer;
		
		public OverlayEntry(String s, String f)
		{
			title=s;
			fileName=f;							
		}
		
		public OverlayEntry(MapData l)
		{
			title=l.getTitle();
			fileName=l.getFileName();
			
			layer=l;
		}
		
		/**
		 * Builds the source from the layer when one is known, otherwise from the file name alone.
		 */
		public LayerSource getSource()
		{
			if (layer!=null)
				return new LayerSource(layer);
			return new LayerSource(fileName);
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public String getFileName()
		{
			return fileName;
		}
		
		public int getPosition()
		{
			return position;
		}
		
		/**
		 * Returns this so calls can be chained, as in readInstalledLayers.
		 */
		public OverlayEntry setPosition(int p)
		{
			position=p;
			return this;
		}
		
		public int getItemIndex() 
		{
			return itemIndex;
		}
		
		public OverlayEntry setItemIndex(int i)
		{
			itemIndex=i;
			return this;
		}
	}
}

/*
 * Builds a form for one waypoint, which is editable unless the waypoint is read-only, and creates
 * an empty Waypoint when none is given. buildUi adds, in this order: action buttons, comment, URL,
 * phone and mail, the transport choice, media buttons, then the location and navigation editors.
 * Two listeners keep the transport choice and the navigation consistent in both directions. Media
 * files load in a background task, and playMedia then inserts, replaces or removes the image item
 * right after the media buttons row, switching that row between its two- and three-button forms.
 * Subclasses supply commandAction, since it is not defined here.
 */
package fendelor.track;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.ImageItem;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Ticker;

import core.device.Device;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.files.FileSelectionListener;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.ChoiceField;
import shared.onyx.navigation.NavigationData;
import shared.onyx.waypoint.Waypoint;
import shared.onyx.waypoint.WaypointAction;
import shared.onyx.waypoint.WaypointLocation;
import shared.onyx.waypoint.transport.TransportTypes;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.latlon.LocationEditor;
import fendelor.navigation.Navigations;
import fendelor.navigation.editor.NavigationEditor;
import fendelor.rating.Settings;

/**
 * Form that shows a waypoint and edits it unless the waypoint is read-only. readWaypoint copies
 * the field values back into the same Waypoint object.
 */
public abstract class WaypointView extends Form implements javax.microedition.ui.CommandListener
{
	public static final javax.microedition.ui.Command backCommand = new javax.microedition.ui.Command(StringTable.back, 2, 0);
	public static final javax.microedition.ui.Command saveCommand = new javax.microedition.ui.Command(StringTable.ok, 4, 1);

	/**
	 * Written by the background load and read by playMedia when the task finishes.
	 */
	private Image mediaImage;
	TextField commentField;
	private LocationEditor locationEditor;
	private NavigationEditor navigationEditor;
	/**
	 * Position of the image item. It is recomputed before each insert or replace and reused by
	 * delete, so it must still point at the image when that image is removed.
	 */
	private int mediaIndex = 3;
	/** The media buttons in the form (null in view mode); the media item follows them. */
	private Row menuRow;
	private ChoiceField transportChoice = null;
	/**
	 * True while an image item sits in the form. playMedia uses it to choose between insert,
	 * replace and delete.
	 */
	private boolean mediaShown = false;
	/**
	 * The chosen media file. It is null when nothing was set, empty after clearing, and otherwise
	 * a path. readWaypoint copies it into the waypoint.
	 */
	String fileName = null;
	Waypoint waypoint = null;
	String mediaDirectory;
	/**
	 * Form width taken at construction and passed to loadImage for every media load.
	 */
	private int maxLength;

	// Waypoint einlesen und bearbeiten, oder neuen Wegpunkt anlegen?

	public WaypointView(String title, Waypoint waypoint)
	{
		super(title);
		// Only an existing read-only waypoint opens in view mode; a null waypoint is always
		// editable.
		boolean viewMode = waypoint != null && waypoint.isReadOnly();
		try
		{
			// If this fails, mediaDirectory stays null and is passed to the media manager as null.
			mediaDirectory = AppContext.getInstance().getDirectory("media");
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
		a(backCommand);
		if (!viewMode)
		{
			// View mode offers only the back command, with no save.
			a(saveCommand);
		}
		a(this);
		setTicker(null);

		this.waypoint = waypoint;
		maxLength = getWidth();

		buildUi(viewMode);

		
	}

	private void buildUi(boolean viewMode)
	{
		try
		{
			// Content
			if (this.waypoint == null)
			{
				// A fresh waypoint replaces null, so every later getter in buildUi has an object
				// to read.
				this.waypoint = new Waypoint();
			}

			setItemStateListener(new ItemStateListener()
			{
				@Override
				public void itemStateChanged(Item value)
				{
					// The location editor is created further down in buildUi, so change events
					// before then skip it.
					if (locationEditor != null)
					{
						locationEditor.onItemChanged(value);
					}

					// Choosing any transport other than the one that uses navigation clears an
					// existing navigation.
					if (value == transportChoice
							&& transportChoice.getSelected() != TransportTypes.getInstance().withNavigation
							&& navigationEditor.getNavigation() != Navigations.NONE)
					{
						navigationEditor.setNavigation(Navigations.NONE);
					}
				}
			});


			if (waypoint.getActions() != null)
			{
				for (final WaypointAction value : waypoint.getActions())
				{
					b(new ButtonItem( null, value.getLabel())
					{
						@Override
						protected void onAction()
						{
							// Each action runs against the waypoint held by this form, which is
							// the same object readWaypoint later fills.
							value.run(waypoint);
						}
					});
				}
			}


			commentField = new TextField(StringTable.comment, waypoint.getComment(), 200, 1);
			commentField.setEditable(!viewMode);
			b(commentField);

			// URL
			String url = waypoint.getUrl();
			if (url != null && url.length() > 0)
			{
				// URLs of 30 characters or more are labelled WWW, but the button still opens the
				// full URL.
				b(new ButtonItem(null, (url.length() < 30 ? url : "WWW"))
					{
						@Override
						protected void onAction()
						{
							AppContext.getInstance().getPlatform().platformRequest(url);
						}
					});
			}

			String phone = waypoint.getPhone();
			if (phone != null && phone.length() > 0)
			{
				b(new ButtonItem(null, phone) {
							@Override
							protected void onAction()
							{
								// The tel: prefix makes the platform request a phone call to this
								// number.
								AppContext.getInstance().getPlatform().platformRequest("tel:" + phone);
							}
						});
			}

			String mail = waypoint.getEmail();
			if (mail != null && mail.length() > 0)
			{
				b(new StringItem(null, mail));
			}

			// Transportmittelwahl
			transportChoice = new ChoiceField(StringTable.transport, TransportTypes.getInstance().getChoices().getLabels());
			transportChoice.setSelected(TransportTypes.getInstance().byId(waypoint.getTransportType()));
			if (viewMode)
			{
				transportChoice.setEnabled(false);
			}
			b(transportChoice);

			// Media-Datei
			fileName = waypoint.getMediaFile();
			// Any stored media is loaded here. Because the media buttons row is added only in edit
			// mode, a view-mode image goes right after the transport choice.
			loadFile(fileName, maxLength);

			if (!viewMode)
			{
				// A stored media file gets the three-button row that includes clear; no file gets
				// only the capture and browse buttons.
				if ("".equals(waypoint.getMediaFile()) || waypoint.getMediaFile() == null)
				{
					createCommandMenu(false, true);
				}
				else
				{
					createCommandMenu(true, true);
				}
			}

			// Map-Location
			AltitudeSample altitudeSample;

			if (waypoint != null)
			{
				altitudeSample = waypoint.getLocation().getPosition();
			}
			else
			{
				altitudeSample = AppContext.getInstance().getLocationSource().getLastPosition();
			}

			locationEditor = new LocationEditor(altitudeSample);
			locationEditor.bindSettings("coordinate", Settings.getInstance());
			locationEditor.addTo(this);
			locationEditor.setEditable(!viewMode);

			// Navigation-Daten

			navigationEditor = new NavigationEditor(waypoint.getNavigation())
			{
				@Override
				protected void onNavigationChanged(NavigationData oldValue, NavigationData newValue)
				{
					// Transportmittelwahl an Navigation anpassen
					boolean noOldNavigation = (oldValue == null || oldValue == Navigations.NONE);
					boolean noNewNavigation = (newValue == null || newValue == Navigations.NONE);
					TransportTypes.TransportType transportState = null;

					// The transport changes only when navigation switches between none and some,
					// with null counting as none. Switching from one navigation to another leaves
					// the transport alone.
					if (noOldNavigation != noNewNavigation)
					{
						if (!noNewNavigation)
						{
							transportState = TransportTypes.getInstance().withNavigation;
						}
						else
						{
							transportState = TransportTypes.getInstance().withoutNavigation;
						}
					}

					if (transportState != null)
					{
						transportChoice.setSelected(transportState);
					}
				}
			};
			navigationEditor.bindSettings("navinfo", Settings.getInstance());
			navigationEditor.addTo(this);
			navigationEditor.setEditable(!viewMode);
		}
		catch (Exception ex)
		{
			Log.logErrorDetail("WaypointView", ex);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Show Media by Command 
	///////////////////////////////////////////////////////////////////////

	private ButtonItem openFileCommand()
	{
		ButtonItem cmd = new ButtonItem(StringTable.media, StringTable.captureMedia)
		{
			@Override
			protected void onAction()
			{
				try
				{
					// The chosen file replaces fileName and is loaded at once. A null result,
					// meaning nothing was chosen, keeps the previous file.
					Device.getInstance().getMediaManager().captureMedia( new FileSelectionListener()
					{
						@Override
						public void onFileSelected(String fileName)
						{
							if (fileName != null)
							{
								// Show this in media-item
								WaypointView.this.fileName = fileName;
								loadFile(fileName, maxLength);
							}
						}
					}, mediaDirectory);
				}
				catch (Exception ex)
				{
					Log.writeLine("(1)file nicht da:" + ex);
				}
			}
		};
		return cmd;
	}

	private ButtonItem browseFileCommand()
	{
		// Same flow as the capture button, but it picks an existing file instead of capturing a
		// new one.
		ButtonItem cmd = new ButtonItem(" ", StringTable.browseMedia)
		{
			@Override
			protected void onAction()
			{
				try
				{
					Device.getInstance().getMediaManager().browseMedia( new FileSelectionListener()
					{
						@Override
						public void onFileSelected(String fileName)
						{
							if (fileName != null)
							{
								// Show this in media-item
								WaypointView.this.fileName = fileName;
								loadFile(fileName, maxLength);
							}
						}
					}, mediaDirectory);
				}
				catch (Exception ex)
				{
					Log.writeLine("(2)file nicht da: " + ex);
				}
			}
		};
		return cmd;
	}

	private ButtonItem clearFileCommand()
	{
		ButtonItem cmd = new ButtonItem(" ", "x")
		{
			@Override
			protected void onAction()
			{
				// Don't show in media-item
				WaypointView.this.fileName = "";
				// readWaypoint stores this empty name as the media file, and loading it removes
				// the shown media.
				loadFile("", maxLength);
			}
		};
		return cmd;
	}

	/**
	 * Builds the media buttons row: three cells including clear when fullMenu is true, otherwise
	 * two. With insert, the row is appended and recorded in menuRow. Without insert, it replaces
	 * the recorded row in place, and when no row was recorded the form is left untouched.
	 */
	private Row createCommandMenu(boolean fullMenu, boolean insert)
	{
		ButtonItem open = openFileCommand();
		ButtonItem browse = browseFileCommand();
		Row navigation;

		if (fullMenu)
		{
			ButtonItem clear = clearFileCommand();
			navigation = new Row(
							   new Cell[]
						   {
							   new Cell(open, 100),
							   new Cell(browse, 100),
							   new Cell(clear, 1)
						   }
						   );

			if (insert)
			{
				b(navigation);
			}
			else if (menuRow != null)
			{
				set(indexOf(menuRow), navigation);
			}
		}
		else
		{
			navigation = Row.of(open, browse);

			if (insert)
			{
				b(navigation);
			}
			else if (menuRow != null)
			{
				set(indexOf(menuRow), navigation);
			}
		}

		// menuRow only ever tracks a row that is actually in the form.
		if (insert || menuRow != null)
		{
			menuRow = navigation;
		}
		return navigation;
	}

	///////////////////////////////////////////////////////////////////////
	// Retrieving Field Values from the View
	///////////////////////////////////////////////////////////////////////

	/**
	 * Fetches values from UI and returns a waypoint representing the current
	 * view.
	 * 
	 * @return the waypoint, or null if no location is set
	 */
	public Waypoint readWaypoint()
	{
		// Comment, media file, transport and navigation are written into the waypoint before the
		// location check. A null result therefore still leaves those changes applied.
		if (commentField != null)
		{
			waypoint.setComment(commentField.f());
		}

		waypoint.setMediaFile(fileName);

		// Transportmittelwahl
		TransportTypes.TransportType transportType = (TransportTypes.TransportType) transportChoice.getSelected();
		if (transportType != null)
		{
			waypoint.setTransportType(transportType.getId());
		}

		NavigationData navigationData = navigationEditor.getNavigation();

		// A null navigation leaves the waypoint's previous navigation in place.
		if (navigationData != null)
		{
			waypoint.setNavigation(navigationData);
		}

		// 
		// Übernahme der Location in den Wegpunkt
		//
		AltitudeSample locationData = locationEditor.getPosition();
		if (locationData != null)
		{
			waypoint.setLocation(new WaypointLocation(locationData));
			return waypoint;
		}
		else
		{
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Optional Media-Datei anzeigen 
	///////////////////////////////////////////////////////////////////////

	private void loadFile(final String _fileName, final int _maxLength)
	{
		// A null or empty name removes a shown image right away. Any other name shows a loading
		// ticker and loads the image in a background task, after which playMedia places it.
		if (_fileName == null || _fileName.length() == 0)
		{
			if (mediaShown)
			{
				playMedia(null);
			}

			return;
		}

		if (_fileName != "")
		{
			setTicker(new Ticker(StringTable.loadingMedia));
		}

		TaskScheduler.schedule(
			new BackgroundTask()
			{
				@Override
				public void runInBackground()
				{
					// A null image here makes playMedia take its removal branch.
					mediaImage = Device.getInstance().getMediaManager().loadImage(_fileName, _maxLength);
				}

				@Override
				public void onFinished()
				{
					playMedia(_fileName);
				}
			});
	}

	private void playMedia(final String _fileName)
	{
		// An empty name discards the cached image, so the removal branch runs.
		if (_fileName == null || _fileName.length() == 0)
		{
			mediaImage = null;
		}

		if (mediaImage != null)
		{
			final ImageItem player = new ImageItem("", mediaImage, 0, "");
			player.setDefaultCommand(javax.microedition.a.List.SELECT_COMMAND);
			player.setCommandListener(new ItemCommandListener()
						  {
							  @Override
							  public void commandAction(javax.microedition.ui.Command command, Item item)
							  {
								  try
								  {
									  AppContext.getInstance().getPlatform().platformRequest(_fileName);
								  }
								  catch (Exception ax)
								  {
								  }
							  }
						  });

			// The image goes right after the media row, or after the transport choice when there
			// is no row. For example, a row at index 5 puts the image at 6.
			mediaIndex = indexOf(menuRow != null ? menuRow : transportChoice) + 1;
			if (mediaShown)
			{
				// An image is already shown: the row keeps its three buttons and the image at that
				// index is replaced.
				createCommandMenu(mediaShown, false);
				set(mediaIndex, player);
			}
			else
			{
				mediaShown = true;
				// For the first image, the row gains the clear button before the image is
				// inserted. With insert false, this changes nothing when no row exists, as in view
				// mode.
				createCommandMenu(mediaShown, false);
				insert(mediaIndex, player);
			}
		}
		else
		{
			// Player war Null
			if (mediaShown)
			{
				mediaShown = false;
				createCommandMenu(mediaShown, false);
				// The row returns to two buttons, and the image is removed at the index recorded
				// when it was placed.
				delete(mediaIndex);
			}
		}

		if (_fileName != "")
		{
			setTicker(null);
		}
	}

	public void registerView()
	{
		App.getInstance().show(this);
	}
}

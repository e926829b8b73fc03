/*
 * Lets the user pick one of the SessionManager's sessions and then one of that session's info
 * entries, and hands both back to a SessionCallback. show builds a form around a choice list of
 * session names and queries the first session straight away. Each selection change closes the
 * current session, removes its entries and queries the newly chosen one. Query results arrive
 * through onInfo and become tappable entries whose action calls select. Session work and form
 * edits from results are posted to the UI thread through App.runOnUiThread.
 */
package fendelor.chooser;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import platform.session.SessionManager;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.EntryItem;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.session.Session;
import shared.onyx.session.SessionCallback;
import shared.onyx.session.SessionInfo;
import shared.onyx.session.SessionListener;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

public class RouteChooser implements ItemStateListener, CommandListener, SessionListener {
	SessionCallback callback;
	StyledForm screen;
    private Command command;
    private Displayable presenter;
    Session currentRoute;
    Session[] routes;
    /**
     * Holds the SessionInfo behind each entry added by onInfo, in the same order; unloadRoute
     * clears it together with the entries.
     */
    StringList<Object> items = new StringList<Object>();
    private ChoiceGroup routeList;
    boolean ready;

	public void show(SessionCallback callback_) {
		this.callback = callback_; 
        presenter = App.getInstance().getCurrent();
        ready = true;
        loadRouteList();
        screen = new StyledForm(StringTable.SELECT_SENSOR, FormStyle.PLAIN);
        screen.setItemStateListener((ItemStateListener) this);
        screen.a((CommandListener) this);
        command = new Command(StringTable.back, 2, 0);
        screen.a(command);
        screen.b(routeList);
        screen.setTicker(new Ticker(StringTable.SELECT_SENSOR));
        screen.show((BackTarget) null);

        // An empty session list leaves the form with only the choice group. Otherwise the first
        // session is queried at once, so entries appear before any selection change.
        if (routes.length > 0) {
        	loadRoute(routes[0], true);
        }
	}

	private void loadRouteList() {
		// routes is fetched only once per chooser, so later show calls reuse the same array and
		// choice group even if the SessionManager's sessions have changed since.
		if (routes == null) {
	    	routes = SessionManager.getInstance().getSessions();
	    	
	    	String[] names = new String[routes.length];

	    	for (int i = 0; i < routes.length; i++) {
	    		Log.writeLine("[" + i + "] " + routes[i].getName());
	    		names[i] = routes[i].getName();
	    	}
	    	routeList = new ChoiceGroup(StringTable.SELECT_SENSOR, 4, names, null);
		}
	}

	private void unloadRoute(boolean clearListItems) {
		// Exceptions from close or from the form edits are printed and swallowed, so a failing
		// close still lets loadRouteAsync go on to the new session.
		try {
			if (currentRoute != null)
				currentRoute.close();

	        if (clearListItems) {
	        	items.clear();

	        	// Deleting shifts later items down, so i is stepped back to check the same index
	        	// again. With [choice, entry, entry], deleting index 1 moves the second entry to
	        	// index 1, which the next pass checks. Items that are not EntryItems, such as the
	        	// choice group, stay.
	        	for (int i = 0; i < screen.size(); i++) {
	        		Item item = screen.get(i);
	        		if (item instanceof EntryItem) {
	        			screen.delete(i);
	        			i = i - 1;
	        		}
	        	}
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unloadRouteAsync(final boolean clear) {
		App.runOnUiThread(new Runnable() {
            public void run() {
        		unloadRoute(clear);
            }
        });
	}

	private void loadRouteAsync(final Session route_,
								final boolean clear,
    							final SessionListener callback_) {
		App.runOnUiThread(new Runnable() {
            public void run() {
				try {
					// The old session is closed before currentRoute is replaced, so close reaches
					// the previous session and not the new one. Query results then go to
					// callback_, which is this chooser when called through loadRoute.
					unloadRoute(clear);

					currentRoute = route_;

					currentRoute.query(callback_, 0);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}

	private void loadRoute(Session route_, boolean clear) {
		loadRouteAsync(route_, clear, this);
	}

    public void onStateChanged(int mode_, String message) {
        // Mode 4 takes the user back from the chooser and shows a disconnected notice. Other modes
        // are ignored.
        if (mode_ == 4) {
        	if (screen != null)
        		screen.returnToPrevious();
            Dialogs.showMessage(StringTable.NOTICE, StringTable.SENSOR_DISCONNECTED);
        }
    }

    public void onValue(long time, int speed) {
    }

    public void select(SessionInfo info) {
    	// Hands over the session that was queried last, together with the picked entry. The
    	// callback runs before the form is left.
    	callback.onSessionSelected(currentRoute, info);
    	if (screen != null)
    		screen.returnToPrevious();
	}

    public void onInfo(final SessionInfo info, final boolean ok) {
        App.runOnUiThread(new Runnable() {
            public void run() {
            	// Failed results are dropped, as are results that arrive before the form exists.
            	// Accepted results grow items and the form's entries in step.
            	if (ok && screen != null) {
            		items.add(info);
            		screen.b(new EntryItem(info.toString()) { protected void onAction() { select(info); } });
            	}
            }
        });
    }

    public void itemStateChanged(Item item) {
    	if (item == routeList) {
    		int i = routeList.getSelectedIndex();
    		// The index is checked against the routes array before that session is loaded, and
    		// loading clears the previous entries.
    		if (i < routes.length) {
    			loadRoute(routes[i], true);
    		}
    	}
    }

    public void commandAction(Command command_, Displayable displayable) {
    	// Back closes the current session and clears the entries on the UI thread, then leaves
    	// without calling the callback.
    	if (command_ == command) {
    		ready = false;
    		unloadRouteAsync(true);
    		if (screen != null)
    			screen.returnToPrevious();
        }
    }
}

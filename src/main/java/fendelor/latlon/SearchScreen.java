/*
 * Presents a list screen with three fixed entries: tour search, coordinate entry and location
 * databases. Choosing the first starts the track search. Choosing the second opens a coordinate
 * input whose position goes to the subclass through onSearchResult. Choosing the third shows a
 * form of found places. setResults fills that form's choice group, remembers which row holds one
 * named database and saves the choice group's state under a property key, which the form's back
 * command restores. selectedResult maps the chosen row back to its SearchResult.
 */
package fendelor.latlon;

import shared.onyx.app.IconPaths;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListEntry;
import shared.onyx.microedition.lcdui.StateStore;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.geo.AltitudeSample;
import fendelor.apps.common.AppContext;
import fendelor.data.SearchResult;
import fendelor.dialogs.App;
import fendelor.rating.IconLoader;
import fendelor.toursearch.TrackSearch;

public abstract class SearchScreen extends javax.microedition.a.List implements javax.microedition.ui.CommandListener {

	/**
	 * Runs parallel to resultList: row i of the choice group shows the name of item i here,
	 * because setResults appends to both in the same loop.
	 */
	private StringList<SearchResult> results = null;
    /**
     * Row indexes returned by appendEntry in the constructor; commandAction compares the selected
     * row against them, and any other row does nothing.
     */
    private int downloadIndex = -1;
    private int trackSearchIndex = -1;
    private int localSearchIndex = -1;
    /**
     * Row of the result named "eu.db" in the latest setResults call, or -1 when that set has no
     * such result.
     */
    private int dbIndex = -1;
    private javax.microedition.ui.ChoiceGroup resultList = null;
    private javax.microedition.ui.StyledForm resultForm;
    
    public SearchScreen() {
        super(StringTable.searchTitle, FormStyle.DEFAULT);
        trackSearchIndex = appendEntry(new ListEntry(StringTable.TOUR_SEARCH_TITLE, IconLoader.load(IconLoader.Kind.DEFAULT, IconPaths.DEFAULT, "tsearch.svg"), StringTable.tourSearchHelp, -1, false, true));
        localSearchIndex = appendEntry(new ListEntry(StringTable.enterPosition, IconLoader.load(IconLoader.Kind.DEFAULT, IconPaths.DEFAULT, "lsearch.svg"), StringTable.enterPositionHelp, -1, false, true));
        downloadIndex = appendEntry(new ListEntry(StringTable.locationDatabases, IconLoader.load(IconLoader.Kind.DEFAULT, IconPaths.DEFAULT, "download.svg"), StringTable.locationDatabasesHelp, -1, false, true));
        addCommand(App.backCommand);
        resultList = new javax.microedition.ui.ChoiceGroup(StringTable.foundPlaces, 1);
        resultForm = new javax.microedition.ui.StyledForm(StringTable.searchResultsTitle, FormStyle.DEFAULT);
        resultForm.a(App.backCommand);
        resultForm.a(new javax.microedition.ui.CommandListener() {
			@Override
			public void commandAction(javax.microedition.ui.Command cmd, javax.microedition.ui.Displayable sender) {
				if(cmd == App.backCommand) {
					resultForm.returnToPrevious();
					// The form is left first and the saved choice group state is then restored
					// under the same key that setResults saved it with.
					StateStore.restoreState("prop_lastsearch_state", stateArgs());
				}
			}
		});
        resultForm.b(resultList);
        a(this);
    }

    public void setResults(StringList<SearchResult> allResults) {
        // Rows are rebuilt from scratch on each call, so results never mix with an earlier set.
        resultList.deleteAll();
        StringList<SearchResult> results = new StringList<SearchResult>();
        int dbIndex = -1;
    	for(SearchResult result : allResults) {
        	int id = resultList.append(result.getName(), null);
        	results.append(result);
        	// With a duplicate name the last matching row wins; for names a, eu.db, b the recorded
        	// row is 1.
        	if("eu.db".equals(result.getName())) {
        		dbIndex = id;
        	}
        }
    	// Both fields are replaced together after the loop, so results and dbIndex always describe
    	// the same set.
    	this.results = results;
    	this.dbIndex = dbIndex;
        if(resultList.size() > 0) {
        	// Preselects the first row so selectedResult has a row to read whenever the set is not
        	// empty.
        	resultList.setSelectedIndex(0, true);
        }
        StateStore.saveState("prop_lastsearch_state", stateArgs());
    }
    
    public SearchResult selectedResult() {
    	int id = resultList.getSelectedIndex();
    	// outside offline mode the first entry stands for the "eu.db" result, if the set has one
    	if(AppContext.isOfflineMode() || id != 0 || dbIndex < 0) {
    		return results.itemAt(id);
    	} else {
    		return results.itemAt(dbIndex);
    	}
    }
    
    /**
     * Receives a position picked on this screen; the coordinate entry calls it with a null query.
     */
    public abstract void onSearchResult(String query, AltitudeSample position);
    
    @Override
    public void commandAction(javax.microedition.ui.Command cmd, javax.microedition.ui.Displayable dis) {
    	try {
            // Leaves this screen before acting on the command, so any screen opened below is shown
            // in its place.
            returnToPrevious();
            if (cmd == App.backCommand) {
            	returnToPrevious();
            } else if (cmd == SELECT_COMMAND) {
            	int selectedIndex = getSelectedIndex();
                if (selectedIndex == downloadIndex) {
                    resultForm.show((BackTarget) null);
                } else if (selectedIndex == trackSearchIndex) {
                    TrackSearch.showSearchIfReady();
                } else if (selectedIndex == localSearchIndex) {
                    new CoordinateInputItem(StringTable.enterPosition, null, 0) {

                        @Override
                        protected boolean handlePosition(AltitudeSample position) {
                            // Returning true after forwarding tells the input item the position
                            // was accepted.
                            onSearchResult(null, position);
                            return true;
                        }
                    }.show(null);
                }
            }
        } catch (Exception ex) {
			// Any exception while opening a follow-up screen is reported here and not passed to
			// the caller.
			Log.reportError("Operation fehlgeschlagen!", ex);
		}
    }
    
    /**
     * Both the save and the restore call use this array, so its shape must match on both sides; it
     * holds only the result choice group.
     */
    private Object[] stateArgs() {
        return new Object[]{
            resultList
        };
    }
}

/*
 * Presents a list for opening, closing and searching for a GPS device and for showing fix data,
 * while subclasses do the device work. A selection marks the screen busy, replaces the entries
 * with a wait entry and runs openGps, closeGps or searchGps as a background task. That task's
 * completion clears busy and then calls onGpsChanged, either directly or through afterCompletion.
 * The static current field holds the most recently constructed screen, and constructing a new one
 * detaches the previous screen's listener. GPS events reach onGpsEvent only after refresh has
 * attached the listener.
 */
package fendelor.gps;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;
import shared.onyx.gps.GpsEvent;
import shared.onyx.gps.GpsFix;
import shared.onyx.gps.GpsListener;
import shared.onyx.lang.StringTable;
import javax.microedition.a.List;

import shared.onyx.app.AppHost;
import fendelor.dialogs.App;
import fendelor.rating.IconLoader;

/**
 * Diese Klasse kann für eine App verwendet werden, um den GPS-Status anzuzeigen und ein
 * Öffnen bzw. Schließen des GPS-Gerätes durchführen zu können.
 */
public abstract class GpsScreen extends List implements CommandListener, GpsListener {
  
  /// Menü
  private static Command backCommand = App.backCommand;
  private static Command actionCommand = new Command(StringTable.select, 4, 2);
  
  /// alle Menü-IDs
  private int openGpsId = -1;
  private int idleId = -1;
  /**
   * Each id holds the list index returned by append for its entry, and -1 marks an entry that
   * updateMenu has not added.
   */
  private int closeGpsId = -1;
  private int searchGpsId = -1;
  private int gpsId = -1;

  /// Diese Variable enthält den aktuellen Screen
  private static GpsScreen current = null;
  public static GpsScreen getCurrent() { return current; }
  public static void clearCurrent() { current = null; }
  
  /**
   * Set before an open or after a failed search. afterCompletion consumes it once, so only the
   * first completion or event after the request schedules onGpsChanged.
   */
  private boolean needsRefresh = false;
  /**
   * While this is true, selections are ignored and updateMenu neither rebuilds nor shows the list.
   */
  private boolean busy = false;
  
  private GpsInfoForm gpsInfoForm = null;
  private AppHost host;

  public GpsScreen(AppHost host) {
    super(StringTable.gpsTitle, 3);
    // The previous screen's listener is detached before this screen becomes current. This screen's
    // own listener is attached only later, by refresh.
    if (GpsScreen.current != null) {
      detach(GpsScreen.current.listener);
    }
    GpsScreen.current = this;
    this.host = host;
    setBackCommand(backCommand);
    setSelectCommand(actionCommand);
    setCommandListener(this);
    // The field initializer at the later declaration runs before this constructor body, so this
    // assignment is not overwritten by that null.
    listener = this;
  }
  
  protected GpsListener listener = null;
  
  // ===========================================================================
  // Menü
  // ===========================================================================
  
  /**
   * Diese Methode zeigt an, dass ein Hintergrundprozess läuft.
   */
  public void showBusy() {
    clearEntries();
    append(StringTable.pleaseWait, IconLoader.load("hourglass.svg"));
    // updateMenu is called while busy is still false. If busy were set first, updateMenu would
    // return early and the wait entry would not be shown.
    updateMenu(false);
    busy = true;
  }
  
  @Override
  public void commandAction(Command c, Displayable d) {
    
    if (c == actionCommand) {

      if (busy) return;
      
      int id = getSelectedEntry();
      
      if (id == openGpsId) {
        
        showBusy();
        // Requesting a refresh lets afterCompletion in onComplete queue onGpsChanged on the UI
        // thread once the open finishes, whether or not it failed.
        setNeedsRefresh(true);
        
        TaskScheduler.run(new BackgroundTask() {
          @Override
          public void execute() {
            openGps();
          }
          @Override
          public void onComplete() {
            // busy is cleared before any UI update, so later updateMenu calls are no longer
            // blocked.
            busy = false;
            afterCompletion();
            if (error != null) {
              Log.reportError(StringTable.openGpsFailed, error);
            }
          }
        });

      } else
        
      if (id == closeGpsId) {
        
        showBusy();
          
        TaskScheduler.schedule(new BackgroundTask() {
          @Override
          public void execute() {
            closeGps();
          }
          @Override
          public void onComplete() {
            busy = false;
            // On success the subclass's onGpsChanged runs directly from onComplete; on failure the
            // error is only reported.
            if (error == null) {
              onGpsChanged();
            } else {
              Log.reportError(StringTable.closeGpsFailed, error);
            }
          }
        }, SchedulerPriorities.DEFAULT);
        
      } else
        
      if (id == searchGpsId) {
        
        showBusy();
        
        TaskScheduler.schedule(new BackgroundTask() {
          @Override
          public void execute() {
            searchGps();
          }
          @Override
          public void onComplete() {
            busy = false;
            if (error == null) {
              onGpsChanged();
            } else {
              // A failed search leaves the screen as a failed open does, so the wait entry goes.
              setNeedsRefresh(true);
              afterCompletion();
              error.printStackTrace();
              Log.reportError(StringTable.searchGpsFailed, error);
            }
          }
        }, SchedulerPriorities.DEFAULT);
        
      } else
        
      if (id == gpsId) {
        
        // The info form is created once and then reused. Its hide marks it invisible and reshows
        // the current screen's list without rebuilding it, and its open marks it visible and shows
        // it.
        if (gpsInfoForm == null) {
          gpsInfoForm = new GpsInfoForm() {
            @Override
            public void hide() {
              setVisible(false);
              GpsScreen.current.updateMenu(false);
            }
            @Override
            public void open() {
              setVisible(true);
              App.getDisplay().show(this);
            }
          };
        }

        gpsInfoForm.open();
        
      }
      
    } else {
      // Any command other than select is handed to onGpsChanged.
      onGpsChanged();
    }

  }
  
  private void updateMenu(boolean complete) {
    
    if (busy) return;
    
    // A complete rebuild resets the ids and lists open and search while the GPS is off, or close,
    // GPS data and search while it is on. Without a rebuild, the current entries are only shown
    // again.
    if (complete) {
      
      clearEntries();
      
      openGpsId = -1;
      idleId = -1;
      closeGpsId = -1;
      searchGpsId = -1;
      
      if (!isGpsEnabled()) {
        openGpsId = append(StringTable.openGps, IconLoader.load("open_gps.svg"));
      } else {
        closeGpsId = append(StringTable.closeGps, IconLoader.load("close_gps.svg"));
        gpsId = append(StringTable.gpsData, IconLoader.load("gps.svg"));
      }
      searchGpsId = append(StringTable.searchGps, IconLoader.load("search_gps.svg"));
      
    }
    
    App.getDisplay().show(this);
    
  }
  
  // ===========================================================================
  // public interface
  // ===========================================================================

  /**
   * Diese Methode baut das Menü neu auf und registriert den Listener am GPS.
   */
  public void refresh() {
    // The refresh request is cleared first, so an event arriving after attach does not run
    // onGpsChanged for an earlier request.
    setNeedsRefresh(false);
    updateMenu(true);
    attach(listener);
  }
  
  /**
   * Diese Methode aktualisiert den Screen im UI-Thread, falls dies zuvor angefordert wurde.
   */
  private void afterCompletion() {
    if (needsRefresh) {
      // The flag is cleared before queuing, so later calls schedule nothing until the flag is set
      // again.
      needsRefresh = false;
      Runnable r = new Runnable() {
        @Override
        public void run() {
          onGpsChanged();
        }
      };
      App.invokeLater(r);
    }
  }
  
  /**
   * Diese Methode legt fest, ob der Screen danach aktualisiert werden muss.
   */
  private void setNeedsRefresh(boolean needsRefresh) {
    this.needsRefresh = needsRefresh;
  }
  
  // ===========================================================================
  // GPS-Event-Handling
  // ===========================================================================

  /**
   * Diese Methode reagiert auf GPS-Ereignisse: neue Fixes werden an das Info-Formular weitergereicht,
   * bei Typ 3 wird das Menü neu aufgebaut, sonst wird der Screen bei Bedarf aktualisiert.
   */
  @Override
  public void onGpsEvent(final GpsEvent event, final GpsFix fix) {
    if (event != null) {
      switch (event.getType()) {

        // neuer Fix empfangen
        case 1:
          
          // A fix goes to the info form only while that form is visible. Otherwise, as for event
          // type 2 and any unlisted type, a pending refresh is carried out.
          if ((gpsInfoForm != null) && (gpsInfoForm.isVisible()) && (fix != null)) {
            gpsInfoForm.updateFix(fix);
          } else {
            afterCompletion();  
          }
          
          break;

        case 2:
          
          afterCompletion();
          
          break;
          
        case 3:

          // Type 3 is acknowledged and then triggers a full menu rebuild, which does nothing while
          // busy.
          event.acknowledge();
          updateMenu(true);
          
          break;
          
        default:
          
          afterCompletion();
          
          break;
        
      }
    }
  }

  public abstract void attach(GpsListener gpsListener);
  public abstract void detach(GpsListener gpsListener);
  @Override
  public int getPriority() { return 1; }
  
  /**
   * openGps, closeGps and searchGps are called from the execute method of a background task.
   */
  public abstract void openGps();
  public abstract void closeGps();
  public abstract void searchGps();
  public abstract boolean isGpsEnabled();
  
  public abstract void onGpsChanged();

}

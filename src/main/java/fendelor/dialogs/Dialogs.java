package fendelor.dialogs;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.microedition.lcdui.MessageBox;
import onyx.system.SystemBridge;
import platform.services.Services;
import shared.onyx.app.IconStyle;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.gps.GpsPosition;
import shared.onyx.lang.StringTable;
import shared.onyx.nav.Navigator;
import shared.onyx.data.FileUtils;
import shared.onyx.data.ServerUrls;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.rating.IconLoader;
import fendelor.rating.Settings;

/**
 * Dialogs bieten Unterstützung für die Anzeige verschiedener Dialoge.
 */
public class Dialogs {

  /// Hilfsklassen
  public static class TextUpdater implements Runnable {
    private String text;  // aktueller Text
    public volatile boolean done;  // wird gesetzt, sobald im Fortschrittsdialog ein Kommando gewählt wurde
    private StringItem item;  

    @Override
    public void run() {
      if (item != null) {
        item.b(text);
      }
    }
    
    public void setText(String text) {
      this.text = text;
      // The text is stored at once but written to the item only on the UI thread, so quick
      // repeated calls end with the latest text.
      App.invokeLater(this);
    }
  }
  
  /// Kommandos, die in mehreren verwendet werden
  
  public final static Command cancelCommand = new Command(StringTable.cancel, 3, 2);
  public final static Command okCommand = new Command(StringTable.ok, 4, 1);
  public final static Command settingsCommand = new Command(StringTable.settings, 8, 4);
  public final static Command mapCommand = new Command(StringTable.map, 7, 3);
  public final static Command infoCommand = new Command(StringTable.info, 8, 3);
  public final static Command yesCommand = new Command(StringTable.yes, 4, 1);
  public final static Command dismissCommand = new Command(StringTable.dismiss, 4, 1);
  public final static Command laterCommand = new Command(StringTable.later, 1, 5);
  public final static Command disableHintCommand = new Command(StringTable.disableHint, 1, 5);
  public final static Command OK_COMMAND = okCommand;

  static class ProgressDialog implements FileUtils.ProgressListener {

    private Displayable previousScreen;
    private TextUpdater progress = new TextUpdater();
    
    @Override
    public void start(String title, String text) {
      // Remembers the screen shown before the dialog so finish can restore it. Without a prior
      // start, finish does nothing.
      previousScreen = App.getDisplay().getCurrent();
      startProgress(title, text, progress);
    }
    
    @Override
    public void finish() {
      if (previousScreen != null) {
        App.getDisplay().show(previousScreen);
      }
    }
    
    @Override
    public void update(String text) {
      progress.setText(text);
    }
    
    @Override
    public boolean isCancelled() {
      // True once any command was chosen in the progress dialog; see startProgress.
      return progress.done;
    }
    
  }
  
  // ---------------------------------------------------------------------------
  // Nachricht, Information, Info, Warnung, Fehler
  // ---------------------------------------------------------------------------
  
  /**
   * Diese Methode protokolliert den Fehler und zeigt einen Fehlerdialog an.
   */
  public static void showError(String title, Throwable throwable) {
    
    // Logged before the dialog is shown, so the error is recorded even if showing the dialog
    // fails.
    Log.logErrorDetail(title, throwable);
    // String concatenation turns a null message into the text "null".
    showErrorMessage(
    	StringTable.errorTitle,
        title + " " + throwable.getMessage() + "\n" + SystemBridge.current.getStackTrace(throwable));
    
  }
  
  /**
   * Dieser Dialog zeigt textbasiert Information an.
   */
  public static void showMessage(String title, String message) {
    
    MessageBox.getInstance().show(title, message, IconLoader.loadStyled(IconLoader.Category.DIALOG, IconStyle.NORMAL, "ape.svg"),
        new Command[] {dismissCommand}, null);
    
  }
  
  /**
   * Dieser Dialog zeigt textbasiert Information an, zusätzlich mit einem weiteren Text und einem Bild.
   */
  public static void showMessageWithAction(String title, String message, String buttonText, Image icon) {
    
    MessageBox.getInstance().showExtended(title, message, buttonText, IconLoader.loadStyled(IconLoader.Category.DIALOG, IconStyle.NORMAL, "ape.svg"),
        icon, new Command[] {dismissCommand}, null);
    
  }
  
  /**
   * Diese Methode zeigt Information an.
   */
  public static void showInfo(String title, String text) {
    showMessage(title, text);
  }
  
  /**
   * Diese Methode zeigt eine Nachricht im UI-Thread an, als Systembenachrichtigung, falls diese unterstützt wird.
   */
  public static void showDeferredMessage(final String titleLabel, final String contentText, final boolean shouldInform) {
      
    // Without a display the message is dropped. Whether a notification or a dialog is used is
    // decided only when the runnable runs.
    if (App.getDisplay() != null) {
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          if (SystemBridge.current.hasNotifications()) {
            SystemBridge.current.showNotification(titleLabel, contentText, shouldInform);
          } else {
            showMessage(titleLabel, contentText);
          }
        }
      };
      App.invokeLater(runnable);
    }
    
  }
  
  /**
   * Diese Methode zeigt eine Nachricht verzögert an.
   */
  public static void showNotice(String title, String message) {

    showDeferredMessage(title, message, false);
    
  }

  /**
   * Dieser Dialog zeigt eine Warnung an.
   */
  public static void showWarning(String title, String message) {
    
    showMessage(title, message);
    
  }
  
  /***
   * Diese Methode zeigt einen Fehlerdialog an.
   */
  public static void showErrorMessage(String title, String error) {
    
    // Passes false, so choosing map from an error dialog exits with showPortableMap false.
    showDialog(title, error, false);
    
  }

  /**
   * Diese Methode zeigt einen Dialog mit den Kommandos dismissCommand und mapCommand an.
   */
  public static void showDialog(String title, String text, boolean showPortableMap) {
    showDialogInternal(title, text, showPortableMap, true);
  }
  
  /**
   * Diese Methode zeigt einen Dialog mit den Kommandos dismissCommand und mapCommand an; bei mapCommand
   * wird der Wert an die laufende Anwendung weitergegeben.
   */
  private static void showDialogInternal(String title, String text, final boolean showPortableMap, boolean showBack) {
    
    MessageBox.getInstance().show(title, text, null, new Command[] {
    		dismissCommand, mapCommand}, 
      new CommandListener() {
        @Override
        public void commandAction(Command c, Displayable d) {
          // Only the map command acts. It exits the running AppContext, or failing that the
          // NavBrowser, passing showPortableMap. If neither exists, nothing happens.
          if (c == mapCommand) {
        	if (AppContext.getInstance() != null) {
        	  AppContext.getInstance().exit(showPortableMap);
        	} else if (NavBrowser.instance != null) {
        	  NavBrowser.instance.exit(showPortableMap);
        	}
           }
          }
      });

  }
  
  /**
   * Diese Methode zeigt einen Dialog an, und benutzt einen externen Listener, um die Schaltflächen im Dialog
   * zu verarbeiten.
   */
  public static void showDialogWithListener(final String s, final String text, final CommandListener l) {
    
    MessageBox.getInstance().show(s, text, null, new Command[] {dismissCommand}, l);
    
  }
  
  /**
   * Diese Methode zeigt einen Bestätigungsdialog an.
   */
  public static void showConfirm(final String title, final String text, final CommandListener l) {
    
    MessageBox.getInstance().show(title, text, IconLoader.loadStyled(IconLoader.Category.DIALOG, IconStyle.NORMAL, "ape.svg"), 
            new Command[] {okCommand, cancelCommand}, l);
    
  }
  
  /**
   * Diese Methode zeigt einen Dialog an, der einen externen Code auslöst, wenn zuvor die Schaltfläche "Ok" gedrückt wurde.
   */
  public static void showConfirmThen(final String title, final String text, final Runnable action) {
    
    showConfirm(title, text, new CommandListener() {
      @Override
      public void commandAction(Command c, Displayable d) {
        if ((c == okCommand) && (action != null)) {
          // The action runs inside the command callback and only for ok. Cancel or a null action
          // does nothing.
          action.run();
        }
      }
    });
    
  }

  /**
   * Diese Methode zeigt einen Dialog mit den gelieferten Kommandos an und liefert das gewählte Kommando
   * über den Listener zurück.
   */
  public static void showCommands(final String title, final String text, final Command[] commands, final CommandListener listener) {
    
    if (App.getDisplay() != null) {
      
      javax.microedition.a.Alert dialog = new javax.microedition.a.Alert(title, text, null, javax.microedition.a.AlertType.WARNING);
            
      // commands must not be null. Unlike showList and showScreen, this dialog is built
      // immediately rather than through invokeLater.
      for (int i = 0; i < commands.length; i++) {
        dialog.addCommand(commands[i]);
      }
      
      if (listener != null) {
        dialog.setCommandListener(listener);
      }
      dialog.setTimeout(-2);
      App.getDisplay().showAlert(dialog, App.getDisplay().getCurrent());
      
    }
    
  }
  
  /***
   * Diese Methode zeigt eine String-Liste an.
   */
  public static void showList(final String title, final StringList<String> content, final CommandListener listener, final Image icon) {
    
    Runnable r = new Runnable() {
      @Override
      public void run() {
        if (App.getDisplay() != null) {
          javax.microedition.a.List displayable = new javax.microedition.a.List(title, 3);
          displayable.addCommand(App.backCommand);
          // content is read only when the runnable runs, so entries added before then are listed
          // too.
          for (String s : content) {
            displayable.append(s, icon);
          }
          if (listener != null) {
            displayable.a(listener);
          }
          App.getDisplay().show(displayable);
        }
      }
    };
    App.invokeLater(r);
        
  }
  
  /**
   * Diese Methode zeigt ein Formular mit den gegebenen Elementen an. Ohne eigene Kommandos wird das
   * Standard-Zurück-Kommando verwendet.
   */
  public static void showScreen(final String title, final Item[] content, final Image icon,
    final CommandListener commandListener, final ItemStateListener itemObserver, final Command[] commands) {
    
    Runnable r = new Runnable() {
      @Override
      public void run() {
        if (App.getDisplay() != null) {
          Form displayable = new Form(title);
          // With null commands, only the back command is added. content must not be null.
          if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
              displayable.a(commands[i]);
            }
          } else {
            displayable.a(App.backCommand);
          }
          if (commandListener != null) {
            displayable.a(commandListener);
          }
          if (itemObserver != null) {
            displayable.setItemStateListener(itemObserver);
          }
          if (icon != null) {
            displayable.setIcon(icon);
          }
          for (int i = 0; i < content.length; i++) {
            displayable.b(content[i]);
          }
          App.getDisplay().show(displayable);
        }
      }
    };
    App.invokeLater(r);
        
  }
  
  /**
   * Diese Methode zeigt einen abschaltbaren Hinweis mit einem Kommando an, das die Hilfe-URL öffnet.
   */
  public static void showHelpDialog(final String title, String text, final String helpText, final String url) {
    
    boolean displayIt = true;
    try {
      // The dialog title doubles as the settings key. If reading it fails, the hint is shown.
      displayIt = Settings.getInstance().getBoolean(title, true);
    } catch (Exception ex) {
    }
    
    if (displayIt) {
      // A new command is created per call, so the identity check below matches only this dialog's
      // button.
      final Command helpCommand = new Command(helpText, 4, 99);
      MessageBox.getInstance().show(title,
        text, null, new Command[] {helpCommand, disableHintCommand, dismissCommand}, new CommandListener() {
          @Override
          public void commandAction(Command c, Displayable d) {
            if (c == helpCommand) {
              try {
                AppContext.getInstance().getPlatform().openUrl(url);
              } catch (Exception ex) {
                Log.reportError("Fehler beim \u00d6ffnen der Hilfe!", ex);
              }
            } else if (c == disableHintCommand) {
              try {
                // Stored as text under the same key that getBoolean reads above, so the hint stays
                // hidden on later calls.
                Settings.getInstance().setValue(title, "false");
              } catch (Exception ex) {
                Log.reportError("Fehler beim Schreiben von " + title, ex);
              }
            }
          }
        });
    }
    
  }
  
  /**
   * Diese Methode zeigt einen Fortschrittsdialog an; wird ein Kommando gewählt, wird done gesetzt
   * und der Ticker entfernt.
   */
  public static void startProgress(String title, String text, final TextUpdater txt) {
    
    CommandListener l = new CommandListener() {
      @Override
      public void commandAction(Command c, Displayable s) {
        // Any command counts as a cancel request and removes the ticker.
        txt.done = true;
        s.setTicker(null);
      }
    };

    startProgressWithListener(title, text, l, txt);
    
  }
  
  /**
   * Diese Methode zeigt einen Fortschrittsdialog an, dessen Text als Ticker angezeigt wird.
   * 
   * @param t Beschriftung des Fortschritts-Elements
   * @param c Text des Tickers
   * @param l optionaler Listener für die Kommandos
   * @param p nimmt das Fortschritts-Element für spätere Aktualisierungen auf
   */
  public static void startProgressWithListener(final String t, final String c, final CommandListener l, final TextUpdater p) {

    Runnable r = new Runnable() {
      @Override
      public void run() {
          
        if (App.getDisplay() != null) {
          Form dialog = new Form("");
          dialog.setTicker(null);
          dialog.a(infoCommand);
          // The item is created on the UI thread. Until then, TextUpdater.run finds it null and
          // drops the text; a later setText still shows.
          p.item = new StringItem(t, "");
          dialog.b(p.item);
        
          if (l != null) {
            dialog.a(l);
          }
          App.getDisplay().show(dialog);
          
          // The ticker is set only after the dialog has been made current.
          dialog.setTicker(new Ticker(c));
        }
      }
    };
    App.invokeLater(r);
        
  }
  
  /**
   * Diese Methode öffnet die URL zum gegebenen Ziel.
   * 
   * @param i Ziel, dessen URL geöffnet werden soll
   */
  public static void showResourceMessage(ServerUrls.Endpoint i) {
    openPlatformRequest(ServerUrls.getInstance().buildUrl(i));
  }
  
  /**
   * Diese Methode delegiert die Anfrage an die Plattform, die Ressource zu öffnen.
   * 
   * @param url the resource's url the manager will try to open
   */
  public static void openPlatformRequest(final String url) {
    // Failures are only logged; the caller gets no signal.
    try {
      AppContext.getInstance().getPlatform().openUrl(url);
    } catch (Exception ex) {
      Log.logErrorDetail("platformRequest", ex);
    }
  }
  
  /**
   * Diese Methode delegiert die Navigation zwischen zwei Positionen an den Navigator der Plattform.
   * 
   * @param pf Startposition
   * @param pt Zielposition
   */
  public static void navigate(final GpsPosition pf, final GpsPosition pt) {
    try {
      Navigator navigator = Services.get().getNavigator();
      // A missing navigator is treated like any other failure: it is logged, not shown to the
      // user.
      if (navigator == null) {
        throw new Exception("Navigation wird nicht unterst\u00fctzt!");
      }
      navigator.navigate(pf, pt);
    } catch (Exception ex) {
      Log.logErrorDetail("platformRequestGeo", ex);
    }
  }

  public static FileUtils.ProgressListener createDialogHandler() {
    // Each handler has its own TextUpdater, so cancelling one progress dialog does not mark
    // another as cancelled.
    FileUtils.ProgressListener io = new ProgressDialog();
    return io;
  }

  // Forms used by callers, handed on to the methods above.
  public static void ask(String title, String text, CommandListener l) { showConfirm(title, text, l); }
  /** A question answered with yes (yesCommand) or cancel. */
  public static void showQuestion(String title, String text, CommandListener l) {
    MessageBox.getInstance().show(title, text, IconLoader.loadStyled(IconLoader.Category.DIALOG, IconStyle.NORMAL, "ape.svg"),
            new Command[] {yesCommand, cancelCommand}, l);
  }
  public static void confirm(String title, String text, Runnable action) { showConfirmThen(title, text, action); }
  public static void showError(String title, String text, boolean showPortableMap) { showDialog(title, text, showPortableMap); }
  public static void showError(String title, String text) { showErrorMessage(title, text); }
  public static void showException(String title, Throwable t) { showError(title, t); }
  public static void showInfo(String title, String text, boolean inform) { showDeferredMessage(title, text, inform); }
  public static void showNotice(String title, String text, boolean inform) { showDeferredMessage(title, text, inform); }
  public static void showNotification(String title, String text) { showNotice(title, text); }
  public static void showUnavailable(String title, String text) { showMessage(title, text); }
  public static void showAlert(String title, String text) { showMessage(title, text); }
  public static void showAlert(String title, String text, CommandListener l) { showDialogWithListener(title, text, l); }
  public static void showDetails(String title, String text, String more, Image icon) { showMessageWithAction(title, text, more, icon); }
  public static void showMessageWithLink(String title, String text, String label, String url) { showHelpDialog(title, text, label, url); }
  public static void showForm(String title, Item[] items, Image icon, CommandListener l, ItemStateListener observer, Command[] commands) { showScreen(title, items, icon, l, observer, commands); }
  
}  // public class Dialogs

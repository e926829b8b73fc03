/*
 * Shows the most recent GPS fix as a form of label and value rows. updateFix stores a non-null fix
 * in the static lastFix, which every instance shares, and queues this form's run on the UI thread.
 * run formats the stored fix and either rewrites the existing rows or rebuilds them. Any command
 * calls hide. Subclasses supply hide and open, which decide how the form is shown and what
 * setVisible records for isVisible.
 */
package fendelor.gps;

import javax.microedition.ui.Form;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.StringUtils;
import shared.onyx.gps.GpsFix;
import shared.onyx.gps.GpsPosition;

import fendelor.dialogs.App;
import fendelor.latlon.DistanceFormatter;

/**
 * Das GpsInfoForm zeigt einige Daten über den letzten empfangenen Fix.
 */
public abstract class GpsInfoForm extends Form implements Runnable, CommandListener {
  
  // ===========================================================================
  // static
  // ===========================================================================
    
  // Menü
  private static Command backCommand = new Command("Back", 2, 1);
  private static Command secondaryCommand = new Command("Tttt", 2, 1);
  
  // letzter empfangener Fix
  private static GpsFix lastFix = null;  
  
  // ===========================================================================
  // local
  // ===========================================================================
  
  // Daten
  private StringItem[] rowItems;
  
  // Sichtbarkeit
  private boolean visible = false;

  // ===========================================================================
  // public interface
  // ===========================================================================
  
  public GpsInfoForm() {
    super("GPS Daten");
    a(backCommand);
    a(this);
  }

  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isVisible() { return visible; }
  
  /**
   * A null fix is ignored and leaves the previous fix in place. Because lastFix is static, a fix
   * passed to any instance is the one that every instance's run will format.
   */
  public void updateFix(final GpsFix fix) {
        
    if (fix != null) {
      
      lastFix = fix;
      
      Runnable r = this;
      App.getDisplay().runner.runOnUiThread(r);
      
    }
      
  }
  
  // ===========================================================================
  // Formular
  // ===========================================================================
  
  /**
   * Diese Methode baut ein String-Array auf, das jeweils abwechselnd Label und dessen Wert enthält.
   */
  private static String[] formatRows(GpsFix fix) {

    GpsPosition coords = fix.getPosition();
    // Rows alternate label and value, all from the one fix passed in. Speed is multiplied by 3.6,
    // so 10 becomes "36.0km".
    return StringUtils.concat(DistanceFormatter.format(coords), new String[] {
      "Höhe", coords.getAltitude() + "m",
      "Gesw.", (fix.getSpeed() * 3.6f) + "km",
      "Sat.", fix.getSatelliteCount() + "",
      "Präzision", (fix.getAccuracy()) + "m"
    });
    
  }
  
  /**
   * Diese Methode aktualisiert das Formular mit den neuesten Fixdaten. 
   */
  @Override
  public void run() {
    
    if (lastFix != null) {
    	
      // The static field is copied to a local, so a fix stored by a later updateFix call cannot
      // change the fix partway through formatting.
      GpsFix fix = lastFix;
      if (fix != null) {

        String[] rows = formatRows(fix);
        // Rows come in pairs, so the item count is half the array length; for example, 12 strings
        // give 6 items. When that count equals the current item count, the items are reused and
        // only their labels and texts change. Any other count, including the first run when no
        // items exist yet, goes to the rebuild.
        if ((rowItems != null) && (rowItems.length == rows.length / 2)) {
          
          // nur Werte aktualisieren
          for (int i = 0; i < rowItems.length; i++) {
            rowItems[i].setLabel(rows[(i * 2) + 0]);
            rowItems[i].b(rows[(i * 2) + 1]);
          }
          
        } else {
          
          // neue Items erzeugen
          rowItems = new StringItem[rows.length / 2];
          // Old items are removed before the new set is appended, so the form holds only the rows
          // of this fix.
          deleteAll();
          for (int i = 0; i < rowItems.length; i++) {
            rowItems[i] = new StringItem(rows[(i * 2) + 0], rows[(i * 2) + 1]);
            rowItems[i].setFont(App.infoFont);
            b(rowItems[i]);
          }
          
        }
        
      }

    }

  }
  
  @Override
  public abstract void hide();
  public abstract void open();
  
  // ===========================================================================
  // Menü
  // ===========================================================================
  
  @Override
  public void commandAction(Command c, Displayable d) {
    // Whatever command arrives, the form is hidden through the subclass's hide.
    hide();
  }
  
}

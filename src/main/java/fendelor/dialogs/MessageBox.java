package fendelor.dialogs;

/**
 * The dialogs under the name the map layer uses (MessageBox.showError/showWarning are the Dialogs
 * methods).
 */
public class MessageBox extends Dialogs {
}

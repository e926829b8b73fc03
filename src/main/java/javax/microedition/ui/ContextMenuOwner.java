package javax.microedition.ui;

import android.view.View;

/** A view that fills its own context menu (the activity hands the menu creation on to it). */
public interface ContextMenuOwner extends View.OnCreateContextMenuListener {
}

/*
 * Form item that wraps an Android Spinner backed by an ItemAdapter. Selectable is implemented by
 * appending, replacing and clearing adapter entries and by tracking selectedIndex. A user pick
 * updates selectedIndex and notifies listeners. select sets the index at once and applies it to
 * the spinner later through a posted runnable. A long press moves focus to the spinner and opens
 * the owner screen's context menu.
 */
package javax.microedition.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import javax.microedition.ui.Backgrounds;
import javax.microedition.ui.DialogScreen;
import javax.microedition.ui.FormItem;
import javax.microedition.ui.Image;
import javax.microedition.ui.ItemAdapter;
import javax.microedition.ui.Selectable;
import javax.microedition.midlet.MIDlet;

public class SpinnerItem extends FormItem<Spinner> implements Selectable {

	/**
	 * Starts at 0, matching the spinner's initial first item, so the initial onItemSelected call
	 * for position 0 sends no notification.
	 */
	private int selectedIndex;
	private ItemAdapter adapter = null;
	
	@Override
	protected View createView() { return null; }

	public SpinnerItem(String label) {
		super(label);
		
		Spinner spinner = new Spinner(MIDlet.getActivityContext());
		spinner.setBackgroundDrawable(Backgrounds.forState(true));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Only real changes notify. Because select sets selectedIndex before its posted
				// setSelection runs, programmatic selection does not call notifyStateChanged.
				if (position != selectedIndex) {
					selectedIndex = position;
					notifyStateChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		
		// add long click menu
		spinner.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					DialogScreen screen = getOwnerScreen();
					if (screen != null) {
						screen.updateFocus(view);
						screen.showContextMenu(false);
					}
					// The long press is consumed even when there is no owner screen.
					return true;
				}
			});
		
		adapter = new ItemAdapter(spinner.getContext(), spinner);
		adapter.setTextColor(-15449469);
		spinner.setAdapter(adapter);
		if (spinner.getBackground() != null) {
			// An alpha of 217 out of 255 makes the background about 85% opaque.
			spinner.getBackground().setAlpha(217);
		}
		spinner.setMinimumHeight(MIDlet.scaleDensity(36));
		spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		setContentView(spinner);
	}

	@Override
	public int findIndex(String key, Image icon) {
		return adapter.append(key, icon) ;
	}
	
	@Override
	public int findIndexByKey(String key, String userTag, Image icon) {
		// userTag is not used; both lookups pass only the key and icon to adapter.append.
		return adapter.append(key, icon);
	}

	
	@Override
	public void clear() {
		// selectedIndex keeps its value after the entries are removed.
		adapter.removeAll();
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		getContentView().setEnabled(enable);
		// The background follows the enabled state, as it does for the initial enabled background
		// set in the constructor.
		getContentView().setBackgroundDrawable(Backgrounds.forState(enable));
	}

	@Override
	public int getCount() {
		return adapter.items.size();
	}

	@Override
	public String getItem(int index) {
		return adapter.items.get(index).getText();
	}

	@Override
	public void setItem(int index, String key, Image icon) {
		adapter.set(index, key, icon);
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public boolean isSelected(int index) {
		return selectedIndex == index;
	}
	
	@Override
	public void select(int index, boolean exclusive) {
		selectedIndex = index;
		// setSelection is posted to run on the view's thread. It reads selectedIndex when it runs,
		// so the last of several quick selects wins. exclusive is ignored.
		getContentView().post(new Runnable() {
				@Override
				public void run() {
					getContentView().setSelection(selectedIndex);
				}
			});
	}
	
	@Override
	public String toString() {
		return getLabel();
	}
}

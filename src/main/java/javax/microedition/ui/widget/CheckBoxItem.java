/*
 * Form item whose content is a checkbox drawn with the app's checkbox drawable; every checked
 * change calls notifyStateChanged. The layout given to ItemBase is a RelativeLayout when vertical
 * and a vertically oriented LinearLayout otherwise. Both fill the width, wrap their content, carry
 * weight 1 and have 4 density-scaled pixels of top padding.
 */
package javax.microedition.ui.widget;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.ui.Drawables;
import javax.microedition.midlet.MIDlet;

public class CheckBoxItem extends ItemBase {

	public CheckBoxItem(String title, boolean vertical) {
		super(title, createLayout(vertical), vertical);		
	}
	
	private static ViewGroup createLayout(boolean vertical) {
		ViewGroup l;
	
		// Both branches use the same layout parameters and padding; only the container type
		// differs.
		if (vertical) {
			RelativeLayout layout = new RelativeLayout(MIDlet.getActivityContext()); 
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			layout.setLayoutParams(listParams );
			layout.setPadding(0, MIDlet.scaleDensity(4), 0, 0);
			l = layout;
		} else {
			LinearLayout layout = new LinearLayout(MIDlet.getActivityContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			layout.setLayoutParams(listParams );	
			layout.setPadding(0, MIDlet.scaleDensity(4), 0, 0);
			l = layout;
		}
		
		return l;
	}

	@Override
	protected TextView createCheckBox() {
		CheckBox checkBox = new CheckBox(MIDlet.getActivityContext());
		checkBox.setButtonDrawable(Drawables.checkBox());
		// The listener also fires on programmatic setChecked, so state-change notifications come
		// from code as well as from taps.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				notifyStateChanged();
			}
		});
		return checkBox;
	}

}

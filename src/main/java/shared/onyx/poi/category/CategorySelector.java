package shared.onyx.poi.category;

import java.util.Map;

import shared.onyx.app.StringList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;

import fendelor.content.poi.source.DefaultPoiProvider;

/**
 * A collapsible group with one check box per POI category of the app's POI provider; the checked
 * ones are the selection, and every change is reported to onChange.
 */
public class CategorySelector extends CollapsibleGroup {
	private final StringList<CheckBoxItem> boxes = new StringList<CheckBoxItem>();
	private StringList<Integer> selection = new StringList<Integer>();

	public CategorySelector() {
		super(StringTable.POI_CATEGORIES, new javax.microedition.ui.Item[0]);
		refresh();
	}

	/** Builds the check boxes again from the provider's categories. */
	public void refresh() {
		clear();
		boxes.clear();
		for (Map.Entry<Integer, String> c : DefaultPoiProvider.getInstance().getCategories().entrySet()) {
			final Integer id = c.getKey();
			CheckBoxItem box = new CheckBoxItem(c.getValue(), id, false) {
				@Override
				protected void onStateChanged() {
					if (isChecked() && !selection.contains(id)) {
						selection.add(id);
					} else if (!isChecked()) {
						selection.remove(id);
					}
					onChange(getSelection());
				}
			};
			box.setChecked(selection.contains(id));
			boxes.add(box);
			addItem(box);
		}
	}

	public void setSelection(StringList<Integer> ids) {
		selection = ids != null ? new StringList<Integer>(ids) : new StringList<Integer>();
		for (CheckBoxItem box : boxes) {
			box.setChecked(selection.contains(box.data));
		}
	}

	public StringList<Integer> getSelection() {
		return new StringList<Integer>(selection);
	}

	protected void onChange(StringList<Integer> selectedIds) {
	}
}

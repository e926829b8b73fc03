/*
 * Form for choosing point-of-interest categories, made of a show-categories checkbox and an
 * expanded CategorySelector that keeps its state in the settings under "poicategories.item".
 * Checkbox changes reach the subclass through onRadiusChanged, and selection changes reach it
 * through onCategoriesChanged. The provider constructor also refreshes the selector on each
 * provider update.
 */
package shared.onyx.poi.category;

import javax.microedition.ui.Form;

import onyx.model.ModelRegistry;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.lang.StringTable;
import shared.onyx.app.events.Listener;
import fendelor.content.poi.source.PoiProvider;
import fendelor.content.poi.source.PoiUpdate;
import shared.onyx.microedition.lcdui.CheckBoxItem;

public abstract class PoiCategoryForm extends Form {
	private CheckBoxItem categoryList;
	private CategorySelector selector;

	public PoiCategoryForm(StringList<Integer> selectedIds, boolean showCategories, boolean render) {
		super(StringTable.POI_CATEGORIES);
		// With render false, categoryList and selector stay null until buildUi runs, and
		// updateSelection requires both of them.
		if (render) {
			buildUi(selectedIds, showCategories);
		}
	}

	/**
	 * Builds the form at once; the category list follows the provider's updates.
	 */
	public PoiCategoryForm(StringList<Integer> selectedIds, boolean showCategories, PoiProvider provider) {
		this(selectedIds, showCategories, true);
		provider.getUpdates().addListener(new Listener<PoiUpdate>() {
			@Override
			public void handle(PoiUpdate update) {
				// The check covers a build that failed inside buildUi's try block before selector
				// was assigned.
				if (selector != null) {
					selector.refresh();
				}
			}
		});
	}

	public void updateSelection(StringList<Integer> selectedIds, boolean showCategories) {
		selector.setSelection(selectedIds);
		categoryList.setChecked(showCategories);
	}

	protected void buildUi(StringList<Integer> selectedIds, boolean showCategories) {
		try {
			this.categoryList=new CheckBoxItem(StringTable.SHOW_POI_CATEGORIES, null, true) {
				@Override
				protected void onStateChanged() {
					// Callbacks that arrive before selector is assigned, such as any caused by
					// setChecked below, are ignored.
					if (PoiCategoryForm.this.selector!=null) {
						PoiCategoryForm.this.onRadiusChanged(categoryList.isChecked());
					}
				}
			};
			categoryList.setChecked(showCategories);
			b(categoryList);

			selector=new CategorySelector() {
				@Override
				protected void onChange(StringList<Integer> selectedIds) {
					if (PoiCategoryForm.this.selector!=null) {
						// The selector's current getSelection() is forwarded, not the selectedIds
						// argument.
						PoiCategoryForm.this.onCategoriesChanged(getSelection());
					}
				}
			};
			selector.setStorage("poicategories.item", ModelRegistry.getInstance().getSettings());
			selector.setCollapsed(false);
			selector.attachTo(this);
			selector.setSelection(selectedIds);
		} catch (Exception e) {
			// A failure while building is logged, and the form keeps whatever items were added
			// before it.
			Log.logErrorDetail(e.getMessage(), e);
		}
	}

	protected abstract void onCategoriesChanged(StringList<Integer> selectedIds);

	protected abstract void onRadiusChanged(boolean showCategories);
}

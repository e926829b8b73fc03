package fendelor.license.shop;

import javax.microedition.ui.Image;

import shared.onyx.store.StoreItem;
import shared.onyx.store.billing.ProductOffer;

import fendelor.licensing.LicenseErrors;
import fendelor.rating.IconLoader;

/** A product of the shop: content unlocked by a licence group, with the store's offer for it. */
public class Product {
	public final String id;
	public final String contentId;
	public final long groupId;
	public final String name;
	public final String helpUrl;
	private final String description;
	private final String icon;
	/** The store's offer, null when the store does not sell it. */
	public ProductOffer offer;
	/** Why it cannot be licensed here, null when nothing speaks against it. */
	public LicenseErrors errorInfo;
	/** The licence details shown with errorInfo (the same reasons). */
	public Object details;
	boolean owned;

	public Product(String id, String contentId, long groupId, String name, String helpUrl, String icon, String description) {
		this.id = id;
		this.contentId = contentId;
		this.groupId = groupId;
		this.name = name;
		this.helpUrl = helpUrl;
		this.icon = icon;
		this.description = description;
	}

	/** Owned: a genuine licence of the product's group is installed. */
	public boolean isOwned() {
		return owned;
	}

	public String getDescription() {
		return description;
	}

	public Image getIcon() {
		return icon == null || icon.length() == 0 ? null : IconLoader.load(icon);
	}

	public StoreItem getStoreItem() {
		return offer != null ? new StoreItem(offer.productId) : null;
	}
}

/*
 * Item showing a label and an image in an ImageView. The view is built once, and fill then puts in
 * the image's bitmap, or clears it when there is no image.
 */
package javax.microedition.ui;

import android.view.View;
import android.widget.ImageView;

/** ImageItem: a label and an image. */
public class ImageItem extends Item {
	private Image image;
	private final String altText;
	private View view;
	private ImageView imageView;

	public ImageItem(String label, Image image, int layout, String altText) {
		super(label);
		this.image = image;
		this.altText = altText;
		setLayout(layout);
	}

	@Override
	protected View createView() {
		if (view == null) {
			imageView = new ImageView(context());
			// Keeps the bitmap's aspect ratio when the view is sized.
			imageView.setAdjustViewBounds(true);
			imageView.setContentDescription(altText);
			view = frame(imageView);
			// fill uses imageView, so it must run after the view is made.
			fill();
		}
		return view;
	}

	@Override
	protected void fill() {
		imageView.setImageBitmap(image != null ? image.bitmap : null);
	}
}

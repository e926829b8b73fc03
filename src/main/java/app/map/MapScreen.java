package app.map;

import android.util.Size;
import android.view.View;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.WidgetScreen;
import javax.microedition.ui.Graphics;

import onyx.layers.BackgroundLayer;
import shared.onyx.microedition.lcdui.PressListener;

import fendelor.dialogs.Screen;
import fendelor.widgets.WidgetService;

/**
 * The main map screen: a canvas that draws the current map view and the map controller's layer
 * over it, and hands presses, drags, long presses, keys and the back key to that layer. In
 * download mode a press loads the tiles of the shown area instead. Its view is a WidgetScreen: the
 * canvas is a layer above the background layer, beside the row of widgets (WidgetService).
 */
public class MapScreen extends javax.microedition.a.Canvas {
	/** The widget screen that holds the map canvas. */
	static class MapWidgetScreen extends WidgetScreen {
		MapWidgetScreen() {
			super();
		}
	}

	/** Input settings of the canvas. */
	public class InputHandler {
		private PressListener pressListener;
		private boolean gestures3d;

		/** Asked first about every press (a popup closes on a press outside). */
		public void setPressListener(PressListener l) {
			pressListener = l;
		}

		public void set3dGestures(boolean on) {
			gestures3d = on;
		}
	}

	private static final int LONG_PRESS_MS = 700;

	private final MapController controller;
	private final InputHandler input = new InputHandler();
	/** Left edge of the map content. */
	public int contentX;
	private boolean cursorVisible = true;
	private long pressTime;
	private int pressX, pressY;
	private boolean moved;

	private final MapWidgetScreen widgets;

	public MapScreen(MapController controller) {
		this.controller = controller;
		widgets = new MapWidgetScreen();
		WidgetService.init(widgets, this);
	}

	@Override
	protected Object wrap(View canvas) {
		widgets.showLayer(new BackgroundLayer(MIDlet.getActivityContext()));
		widgets.showLayer(canvas);
		// the main menu's button (the canvas has no soft keys), at the right end of the button bar
		android.widget.Button menu = new android.widget.Button(canvas.getContext());
		menu.setText(shared.onyx.lang.StringTable.menuTitle);
		menu.setTextColor(0xffffffff);
		menu.setBackgroundDrawable(javax.microedition.ui.ButtonBackground.forColor(0xc0144283));
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fendelor.menu.MainMenu.getInstance() != null)
					fendelor.menu.MainMenu.getInstance().show();
			}
		});
		widgets.addView(menu, new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				fendelor.dialogs.BarItem.cellSize(), android.view.Gravity.TOP | android.view.Gravity.RIGHT));
		return widgets;
	}

	public InputHandler getInputHandler() {
		return input;
	}

	public void setCursorVisible(boolean visible) {
		cursorVisible = visible;
	}

	public void invalidate() {
		repaint();
	}

	@Override
	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		MapView view = controller.getMapView();
		if (view != null) {
			view.paint(g, w, h);
		} else {
			g.setColor(0xFFE0E0D8);
			g.fillRect(0, 0, w, h);
		}
		controller.onPaintRequest(g);
	}

	@Override
	protected void sizeChanged(int w, int h) {
		Screen.screenSize = new Size(w, h);
		MapView view = controller.getMapView();
		if (view != null) {
			view.setSize(w, h);
		}
		controller.updateLayout();
		repaint();
	}

	@Override
	protected void showNotify() {
		// a form opened over the map (a screen of its own) is gone once the map shows again
		controller.closeForm();
		controller.onShow();
	}

	@Override
	protected void hideNotify() {
		controller.onHide();
	}

	@Override
	protected void pointerPressed(int x, int y) {
		pressTime = System.currentTimeMillis();
		pressX = x;
		pressY = y;
		moved = false;
		PressListener l = input.pressListener;
		if (l != null && l.onPointerPressed(x, y)) {
			return;
		}
		MapView view = controller.getMapView();
		if (view != null && view.isDownloadMode() && view.getOpenedMap() instanceof fendelor.map.source.RasterMapDescriptor) {
			view.setDownloadMode(false);
			MapDownloads.download((fendelor.map.source.RasterMapDescriptor) view.getOpenedMap(), view.getVisibleArea(), null, true, 0);
			return;
		}
		controller.press(x, y);
	}

	@Override
	protected void pointerDragged(int x, int y) {
		if (Math.abs(x - pressX) + Math.abs(y - pressY) > 8) {
			moved = true;
		}
		if (moved) {
			// a drag the control layer does not take (nor swallows) moves the map
			boolean swallowed = controller.dragActive;
			MapView view = controller.getMapView();
			if (!controller.onDrag(x, y) && !swallowed && view != null) {
				view.dragTo(x, y);
			}
		}
	}

	@Override
	protected void pointerReleased(int x, int y) {
		if (!moved && System.currentTimeMillis() - pressTime >= LONG_PRESS_MS) {
			controller.onLongPress(x, y);
		}
	}

	@Override
	protected void keyPressed(int keyCode) {
		controller.onKeyPressed(keyCode);
	}

	@Override
	public boolean onBack() {
		return controller.onBack();
	}
}

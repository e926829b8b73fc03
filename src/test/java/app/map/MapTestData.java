package app.map;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import shared.onyx.lang.StringTable;

/** Test maps on storage and the user's ways to them on the map screen. */
class MapTestData {
	/** The test atlas (free, one part without a data file) covering 47-48 N, 11-12 E. */
	static final String ATLAS = "testatlas", TITLE = "Testkarte";

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Installs an atlas in the maps folder; extra holds more atlas.mf lines, part more map.mf lines. */
	static File install(AppHarness h, String name, String title, String extra, String part) throws IOException {
		File dir = new File(h.app.getDataPath("maps"), name);
		write(new File(dir, "atlas.mf"), "name=" + name + "\ndisplayName=" + title + "\ntypes=px\nparts=p1\n" + extra);
		write(new File(dir, "p1/map.mf"), "minLat=47\nmaxLat=48\nminLon=11\nmaxLon=12\nwidth=1024\nheight=1024\ntileSize=256\nVirtual=true\n" + part);
		return dir;
	}

	/** Menü, TRACK, Karten: the map menu; its first tab is the list of installed maps. */
	static void openMapList(AppHarness h) {
		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuMap);
		h.click(StringTable.menuMap, 1);
	}

	/** Installs the test atlas and opens it from the map list as a user does. */
	static MapController openTestMap(AppHarness h) throws IOException {
		install(h, ATLAS, TITLE, "", "");
		openMapList(h);
		h.click(TITLE);
		h.waitFor(h.onMainScreen());
		MapController c = (MapController) AppContext.getInstance().getMapController();
		h.waitFor(() -> c.getMapView().getMapDescriptor() != null);
		return c;
	}

	/** Long-presses the row and chooses the command from its menu (scrolled to it if need be). */
	static void rowCommand(AppHarness h, String row, String command) {
		h.longClick(row);
		java.util.List<android.view.View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		android.widget.ListView list = findList(roots.get(roots.size() - 1));
		if (list != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (command.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					list.setSelection(i);
					h.settle();
				}
		h.click(command);
	}

	private static android.widget.ListView findList(android.view.View v) {
		if (v instanceof android.widget.ListView)
			return (android.widget.ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** A tap on the map screen at x, y (window coordinates). */
	static void tap(AppHarness h, int x, int y) {
		long t = SystemClock.uptimeMillis();
		h.app.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		h.app.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		h.settle();
	}

	/** A finger moved over the map screen from x0, y0 to x1, y1. */
	static void drag(AppHarness h, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		android.view.View root = h.app.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		h.settle();
	}

	/** Draws the screen once, as the display does (Robolectric draws no frames by itself). */
	static void draw(AppHarness h) {
		android.view.View root = h.app.getWindow().getDecorView();
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				android.graphics.Bitmap.Config.ARGB_8888)));
		h.settle();
	}

	static void key(AppHarness h, int code) {
		h.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		h.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		h.settle();
	}

	interface Area {
		boolean contains(int x, int y);
	}

	/** A point of the map screen inside the area, {x, y}. */
	static int[] pointIn(MapController c, Area area) {
		for (int y = 0; y < c.getLayerHeight(); y += 4)
			for (int x = 0; x < c.getLayerWidth(); x += 4)
				if (area.contains(x, y))
					return new int[] { x, y };
		throw new AssertionError("not on the screen");
	}
}

/*
 * Starts the app the way Android does and waits for it to settle. It first grants the app its
 * storage and location permissions. It then builds and sets up the NavBrowser activity under
 * Robolectric. After that it keeps running the main looper until the shared Display shows the
 * app's main screen. It reports the screen through the ScreenBase API and through a recursive walk
 * of the Android view tree. Finally it draws the window's decor view into a bitmap, whose size
 * comes from the laid-out root.
 */
package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.ui.ScreenBase;
import javax.microedition.ui.Command;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): launches the app as Android does, lets it run until its first real
 * screen is up, prints what that screen shows and writes target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Granted before the activity is built, so the permissions already hold when the app
		// checks them during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		NavBrowser activity = Robolectric.buildActivity(NavBrowser.class).setup().get();
		Displayable screen = null;
		// At most 300 rounds with a 50 ms sleep each, so the wait adds up to about 15 s. The loop
		// ends early only when the current screen is the main screen. If that never happens, the
		// test still reports whatever is current, which may be none, instead of failing.
		for (int i = 0; i < 300 && (screen == null || screen != fendelor.dialogs.App.getInstance().mainScreen); i++) {
			// idle() runs the tasks queued on the main thread; the sleep gives the app's other
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			// Display.active stays null until the app has set up its display, so an early round
			// sees no screen.
			screen = Display.active == null ? null : Display.active.getCurrent();
		}
		System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getName()));
		// Only a ScreenBase has a title and commands to print; any other Displayable is reported
		// by class name alone.
		if (screen instanceof ScreenBase) {
			ScreenBase form = (ScreenBase) screen;
			System.out.println("Title: " + form.getTitle());
			for (Command command : form.getCommands())
				System.out.println("Command: " + command);
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// An unlaid-out root has width or height 0, and createBitmap rejects a zero size; the
		// floor of 1 still yields a picture.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
	}

	/**
	 * Prints the text of each visible TextView. It indents two spaces per level of nesting. An
	 * invisible view is skipped together with all of its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty TextViews are left out, so only views that show something are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + "Text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}

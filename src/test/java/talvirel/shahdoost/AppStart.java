/*
 * Runs the app's real entry screen once under Robolectric and reports what it shows.
 * ServiceStandIn is started first, and WCF_HOST is pointed at loopback so the screen's web calls
 * reach it. The launcher activity is resolved from the package manager, built through its full
 * lifecycle, and left to settle on the main looper. Its view tree is then walked for visible text,
 * laid out at a fixed phone size, and drawn into a PNG.
 */
package talvirel.shahdoost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import talvirel.shahdoost.stubs.ServiceStandIn;

/**
 * The start under Robolectric, the host here: starts the stand-in and the package's launch
 * intent, prints the texts that the screen shows and saves a screenshot to target/.
 * Run with the README's start command; surefire's default includes leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ServiceStandIn.start();
		// This is set after the service starts and before the activity is built, because the
		// screen may begin its first fetch during setup.
		ApplicationProvider.WCF_HOST = "127.0.0.1";
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name comes from the manifest's launch intent, so the run follows whichever
		// activity the manifest marks as the entry point, not a hard-coded one.
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Setup can leave posted work queued. Draining the main looper lets that work run first,
		// so the printed texts and the picture show the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view is measured and laid out at exactly the bitmap's 480 by 800 size before
		// drawing. Without this, the views have no bounds and nothing lands in the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screenshot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}

	/**
	 * Walks depth first and skips any view that is not VISIBLE, along with its whole subtree. A
	 * TextView prints its text, or its hint in brackets when the text is empty, e.g. "[null]" for
	 * an empty field with no hint.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}

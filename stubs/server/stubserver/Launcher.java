/*
 * The start of the program on this machine: Robolectric stands in for the device and Android's
 * host. This launcher does the host's part only: it starts the stub server (and points the JVM's
 * proxy settings at it), lets the device's media player know the stub streams, launches
 * MainMenuActivity as the launcher intent would, runs its loading, then prints what the main screen
 * shows and saves a PNG of it as target/main-screen.png; leaving the screen, it prints what reached
 * the analytics tracker stand-in.
 * Run: mvn -B test -Dtest=Launcher
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import es.sw.viva.share.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		StubServer server = Host.start();
		try {
			ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
			Host.runBackgroundWork();
			View root = controller.get().getWindow().getDecorView();
			System.out.println("=== main screen ===");
			print(root);
			// The screen is laid out at a fixed 480 pixels wide and at most 1600 tall, not at the
			// size of a device display, so the PNG has that width whatever device Robolectric
			// configures.
			for (int i = 0; i < 2; i++) {
				// the second pass draws what the first one's layout let the image loaders fetch
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
				for (int wait = 0; wait < 20; wait++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("=== saved target/main-screen.png ===");
			controller.pause().stop().destroy();
			System.out.println("=== analytics reaching the tracker stand-in ===");
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
				System.out.println(item.msg);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

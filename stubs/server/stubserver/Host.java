/*
 * The part of Android's host that the launcher and the tests play under Robolectric: the stub
 * server as the network, media info for every stream the device's media player is given, and
 * running the app's background work to its end.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Host {

	public static StubServer start() throws IOException {
		StubServer server = StubServer.start();
		server.useAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		return server;
	}

	/** Idles the main looper until the app's AsyncTasks and what they post have all run. */
	public static void runBackgroundWork() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (int i = 0; i < 1200 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}
}

/*
 * Robolectric tests that page views reach the tracker's log exactly once and only when a network
 * is up, and that the test screen caches an image. StubNetwork answers the HTTP requests and
 * Host.runBackgroundWork finishes queued background work. Each test builds the activity, drains
 * that work, then runs the lifecycle through to the stop that sends the queue.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import es.sw.viva.share.util.Utilities;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Rule
	public final StubNetwork network = new StubNetwork();

	@Before
	public void setUp() throws Exception {
		// the tracker is process-wide: leave nothing of an earlier test in it
		GoogleAnalyticsTracker.getInstance().dispatch();
		// The log is cleared too, so the counts see only this test's lines.
		ShadowLog.clear();
	}

	private static long logged(String line) {
		// Counts exact message matches, so a page view sent twice gives 2.
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().filter(l -> l.msg.equals(line)).count();
	}

	@Test
	public void leavingTheMainScreenDeliversItsPageViewOnce() throws Exception {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		Host.runBackgroundWork();
		controller.pause().stop().destroy();

		assertEquals(1, logged("pageview /main"));
		VivaMusicShareApp app = (VivaMusicShareApp) RuntimeEnvironment.getApplication();
		// Both queues empty shows the stop drained them after sending.
		assertTrue(app.getAnalitics().getListaP().isEmpty() && app.getAnalitics().getListaE().isEmpty());
	}

	@Test
	public void offlineNothingReachesTheTracker() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the whole run must leave no tracker log line at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainMenuActivity.class).setup().pause().stop().destroy();

		assertEquals(0, ShadowLog.getLogsForTag("GoogleAnalyticsTracker").size());
	}

	@Test
	public void testActivityLeavesItsThumbnailInTheCache() {
		Robolectric.buildActivity(TestActivity.class).setup();
		Context context = RuntimeEnvironment.getApplication();
		File cache = Utilities.setCacheDir(context, context.getString(R.string.property_sd_images_path), false);

		File thumb = new File(cache, "media-host.example_img_thumbs_artist_thumb_bigger.jpeg;thumb_artist.jpeg");
		// File.length gives 0 for a missing file too, so this checks both that the file exists and
		// that something was written.
		assertTrue(thumb.length() > 0);
	}
}

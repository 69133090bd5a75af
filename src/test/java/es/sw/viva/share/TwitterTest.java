/*
 * Exercises the Twitter screen four ways: opened from the main menu with chosen subscriptions,
 * opened for one artist by screen name, with no subscriptions or no reachable server, and through
 * the service's portal tweets. menuTwitter syncs people through the main menu, subscribes the
 * given ids and returns the intent the menu item starts. open builds the screen from that intent,
 * runs background work and returns the list adapter, which is null when nothing was loaded.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.service.TwitterService;
import es.sw.viva.share.util.Utilities;
import stubserver.Host;
import winterwell.jtwitter.Status;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	@Rule
	public final StubNetwork network = new StubNetwork();

	/** Syncs the portal through the start screen and opens Twitter from its menu. */
	private static Intent menuTwitter(long... subscribed) throws Exception {
		MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();
		for (long id : subscribed) {
			new DBAdapter(main).checkPeople(id);
		}
		// A hand-built ActionBarSherlock item carrying the Twitter id is passed straight to the
		// menu handler.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.menu_twitter, 0, 0, "Twitter"));
		return shadowOf(main).getNextStartedActivity();
	}

	private static ListAdapter open(Intent intent) throws Exception {
		TwitterMenuActivity activity = Robolectric.buildActivity(TwitterMenuActivity.class, intent).setup().get();
		Host.runBackgroundWork();
		return activity.getListView().getAdapter();
	}

	/**
	 * Builds a fresh row view for the position, with no recycled view or parent, and reads one
	 * text field.
	 */
	private static String row(ListAdapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void subscribedArtistsTweetsNewestFirst() throws Exception {
		// Four subscriptions give 13 tweets. The loop proves the order never rises in time: no
		// tweet's creation date is after the previous one's.
		ListAdapter tweets = open(menuTwitter(1, 2, 3, 5));

		assertEquals(13, tweets.getCount());
		for (int i = 1; i < tweets.getCount(); i++) {
			assertFalse(((Status) tweets.getItem(i)).getCreatedAt().after(((Status) tweets.getItem(i - 1)).getCreatedAt()));
		}
		assertEquals("Marisol Quintana", row(tweets, 0, R.id.twit_name));
		assertEquals("@artista1", row(tweets, 1, R.id.twit_screen_name));
		assertEquals("@artista3", row(tweets, 2, R.id.twit_screen_name));
		// The date text must equal the app's own formatting of that row's status date.
		assertEquals(Utilities.getDateFormated(((Status) tweets.getItem(2)).getCreatedAt()), row(tweets, 2, R.id.twit_date));
	}

	@Test
	public void artistPageShowsThatArtistsTweets() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterMenuActivity.class);
		// The extra holds a screen name, which selects that account's 5 tweets.
		intent.putExtra("es.sw.viva.share.people.name", "artista1");
		ListAdapter tweets = open(intent);

		assertEquals(5, tweets.getCount());
		View first = tweets.getView(0, null, null);
		assertEquals("Sereno ya suena en todas partes. Gracias por escucharlo.",
				((TextView) first.findViewById(R.id.twit_display_text)).getText().toString());
		// the row is bound without waiting for the profile image, which a background task sets
		ImageView icon = (ImageView) first.findViewById(R.id.twit_profile_img);
		assertNull(icon.getDrawable());
		Host.runBackgroundWork();
		assertNotNull(icon.getDrawable());
		assertEquals("@artista1", row(tweets, 4, R.id.twit_screen_name));
	}

	@Test
	public void noSubscriptionsOrNoTweetsShowTheToasts() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// With no subscriptions, nothing loads and the toast asks to pick subscriptions.
		assertNull(open(menuTwitter()));
		assertEquals(c.getString(R.string.no_twits) + "\n" + c.getString(R.string.seleccione) + " "
				+ c.getString(R.string.suscripciones), ShadowToast.getTextOfLatestToast());

		Intent subscribed = menuTwitter(1);
		// The server is stopped after the menu sync but before opening, so loading tweets fails;
		// only the plain no-tweets toast shows then.
		network.server.stop();
		assertNull(open(subscribed));
		assertEquals(c.getString(R.string.no_twits), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void portalTweetsAreTheFiveNewestWithoutRetweets() {
		// The service is used directly, with no activity.
		TwitterService service = new TwitterService(RuntimeEnvironment.getApplication());
		List<Status> twits = service.findPortalTwits();

		assertEquals(5, twits.size());
		assertTrue(twits.get(1).getDisplayText().startsWith("Entrevista con Marisol Quintana"));
		assertEquals("Novedades de la semana: tres discos para el otoño.", twits.get(4).getDisplayText());
		// Later calls on the same service return only what they ask for.
		assertEquals(5, service.findTwitsByNames(Arrays.asList("artista1")).size());
		assertEquals(5, service.findTwitsByNames(Arrays.asList("artista1")).size());
		// The first list still holds 5 after the later calls, so those calls did not add to it.
		assertEquals(5, twits.size());
	}
}

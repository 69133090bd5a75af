/*
 * Tests the news screens: NewsMenuActivity, its RssItemAdapter rows, and the three feed parsers,
 * with the StubNetwork rule in place. Most tests first call syncPortal so the database holds the
 * artists and their feed URLs. They then open the menu with a given intent (none, the all flag,
 * one People, or after a subscription) and read its items as "head: title" strings through rows.
 * open drains the background work so the feeds are fetched before rows reads them. Other tests
 * rebind adapter rows by hand, break one feed, and check that the AndroidSax, SAX and DOM parsers
 * return identical fields.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.sw.viva.share.adapter.RssItemAdapter;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.rss.AndroidSaxFeedParser;
import es.sw.viva.share.rss.DomFeedParser;
import es.sw.viva.share.rss.SaxFeedParser;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Rule
	public final StubNetwork network = new StubNetwork();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The start screen syncs the artists and their feed addresses from the portal. */
	private void syncPortal() throws Exception {
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Host.runBackgroundWork();
	}

	/**
	 * Builds and sets up the activity, then drains Host's background work so every feed has been
	 * fetched and the adapter filled before the caller looks at it.
	 */
	private static NewsMenuActivity open(Intent intent) throws Exception {
		NewsMenuActivity a = Robolectric.buildActivity(NewsMenuActivity.class, intent).setup().get();
		Host.runBackgroundWork();
		return a;
	}

	private static List<String> rows(NewsMenuActivity a) {
		List<String> l = new ArrayList<String>();
		ListAdapter ad = a.getListView().getAdapter();
		// An activity whose list has no adapter gives an empty list, because the null check ends
		// the loop before getCount is called.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Message m = (Message) ad.getItem(i);
			l.add(m.getHead() + ": " + m.getTitle());
		}
		return l;
	}

	@Test
	public void allArtistsListsEveryFeedAndARowOpensItsLink() throws Exception {
		syncPortal();
		// The menu itself needs no background drain; only the Intent its all-news button starts is
		// used.
		NewsMenuActivity menu = Robolectric.buildActivity(NewsMenuActivity.class).setup().get();
		menu.findViewById(R.id.news_all_button).performClick();
		NewsMenuActivity all = open(shadowOf(menu).getNextStartedActivity());

		List<String> rows = rows(all);
		// The portal feed has eight items (see the parser test). Rows 0 to 7 are therefore the
		// portal's, and row 8 begins the next artist's feed; 18 rows cover every feed.
		assertEquals(18, rows.size());
		assertEquals("Viva Music Share: Calendario de conciertos de enero", rows.get(0));
		assertEquals("Los Girasoles Eléctricos: Los Girasoles Eléctricos estrenan Sereno", rows.get(8));
		assertEquals("Trío Aguacero: Vuelta a las salas pequeñas", rows.get(17));
		// A click on position 2 with no view has to start ACTION_VIEW on that item's link.
		all.getListView().performItemClick(null, 2, 2);
		Intent browser = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.portal.example/noticias/entrevista-marisol-veleta.html", browser.getDataString());
	}

	@Test
	public void oneArtistFromItsPageAndAnArtistWithoutNews() throws Exception {
		syncPortal();
		DBAdapter db = new DBAdapter(app);
		// Passing the People with id 2 lists only her three items, in feed order.
		Intent i = new Intent(app, NewsMenuActivity.class).putExtra("es.sw.viva.share.people", db.getPeopleById(2L));
		assertEquals("[Marisol Quintana: Marisol Quintana anuncia gira de invierno, "
				+ "Marisol Quintana: Nubes de Papel cumple tres años, "
				+ "Marisol Quintana: Luz del Sur, en acústico en la radio]", rows(open(i)).toString());

		// The same intent is reused with id 6, an artist without news. The list is empty, and the
		// toast points the user to the all-news choice.
		i.putExtra("es.sw.viva.share.people", db.getPeopleById(6L));
		assertEquals(0, rows(open(i)).size());
		assertEquals(app.getString(R.string.no_news) + "\n" + app.getString(R.string.seleccione) + " "
				+ app.getString(R.string.noticias_todas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reboundRowsShowOnlyTheirOwnItemAndAnchorsStayLinks() throws Exception {
		syncPortal();
		Intent i = new Intent(app, NewsMenuActivity.class).putExtra("es.sw.viva.share.people", new DBAdapter(app).getPeopleById(2L));
		ListView list = open(i).getListView();
		RssItemAdapter adapter = (RssItemAdapter) list.getAdapter();
		((Message) adapter.getItem(2)).setDescription("<p>Fotos de <a href=\"http://www.portal.example/fotos.html\">la gira</a>"
				+ "<img src=\"http://media-host.example/img/rss/gira.png\"></p>");
		Message bare = new Message();
		bare.setTitle("Sin enlace");
		adapter.add(bare);
		shadowOf(Looper.getMainLooper()).idle();

		// scrolling back up binds row 2, then row 1, once more
		View row2 = adapter.getView(2, null, list);
		// Row 1 is bound straight after row 2 while row 2's image is still pending. Draining
		// afterwards checks that row 2 still receives its own picture.
		adapter.getView(1, null, list);
		Host.runBackgroundWork();
		assertNotNull(((ImageView) row2.findViewById(R.id.rss_row_icon)).getDrawable());
		TextView description = (TextView) row2.findViewById(R.id.description_web);
		// The description must not be ellipsized, must keep the anchor's URL as a span, and must
		// use LinkMovementMethod so the link can be tapped.
		assertNull(description.getEllipsize());
		assertEquals("http://www.portal.example/fotos.html", description.getUrls()[0].getURL());
		assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);

		// Reusing row 2's view for the bare message must replace the title and set the link and
		// description views to GONE, so nothing from item 2 is left showing.
		View reused = adapter.getView(3, row2, list);
		assertEquals("Sin enlace", ((TextView) reused.findViewById(R.id.title_web)).getText().toString());
		assertEquals(View.GONE, reused.findViewById(R.id.link_web).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.description_web).getVisibility());
	}

	@Test
	public void subscribedArtistsAndWithNoneTheToastAndAll() throws Exception {
		syncPortal();
		NewsMenuActivity menu = open(new Intent(app, NewsMenuActivity.class));
		assertEquals(app.getString(R.string.label_suscripcion_not_selected) + "\n"
				+ app.getString(R.string.noticias_leyendo_all), ShadowToast.getTextOfLatestToast());
		assertEquals(18, rows(menu).size());

		new DBAdapter(app).checkPeople(3L);
		menu.findViewById(R.id.news_fav_button).performClick();
		assertEquals("[Trío Aguacero: Trío Aguacero prepara disco para primavera, "
				+ "Trío Aguacero: Crónica del concierto de Bilbao, Trío Aguacero: Vuelta a las salas pequeñas]",
				rows(open(shadowOf(menu).getNextStartedActivity())).toString());
	}

	@Test
	public void aFailingFeedIsReportedAndTheOthersAreStillListed() throws Exception {
		syncPortal();
		DBAdapter db = new DBAdapter(app);
		// The portal's record (id 0) is pointed at a feed that does not exist. The all list still
		// shows 10 rows, which is 18 minus the portal's 8, and the toast reports error_main.
		People portal = db.getPeopleById(0L);
		portal.setUrlRssNews("http://www.portal.example/feed/missing.xml");
		db.update(portal);
		NewsMenuActivity all = open(new Intent(app, NewsMenuActivity.class).putExtra("es.sw.viva.control.all", true));
		assertEquals(10, rows(all).size());
		assertEquals(app.getString(R.string.error_main), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each message becomes one "|"-joined string of title, link, description, date in epoch
	 * milliseconds and category, so whole parser results compare as lists. getDate() must not be
	 * null.
	 */
	private static List<String> fields(List<Message> messages) {
		List<String> l = new ArrayList<String>();
		for (Message m : messages) {
			l.add(m.getTitle() + "|" + m.getLink() + "|" + m.getDescription() + "|" + m.getDate().getTime() + "|"
					+ m.getCategory());
		}
		return l;
	}

	@Test
	public void theThreeParsersReadTheSameItemFields() {
		// Each parser fetches the portal feed URL from the property_portal_news string itself.
		String url = app.getString(R.string.property_portal_news);
		List<String> androidSax = fields(new AndroidSaxFeedParser(url).parse());

		assertEquals(8, androidSax.size());
		// The date is compared as the epoch milliseconds of a UTC instant, so any parser that
		// reads the feed's date in the wrong zone fails here.
		assertEquals("Calendario de conciertos de enero|http://www.portal.example/noticias/calendario-enero.html|"
				+ "<p>Los Girasoles Eléctricos, Marisol Quintana y Trío Aguacero salen de gira en enero.</p>|"
				+ Instant.parse("2026-12-14T19:00:00Z").toEpochMilli() + "|Conciertos", androidSax.get(0));
		// The SAX and DOM parsers must produce the same items, in the same order, as the
		// android.sax parser.
		assertEquals(androidSax, fields(new SaxFeedParser(url).parse()));
		assertEquals(androidSax, fields(new DomFeedParser(url).parse()));
	}
}

/*
 * Checks the tours list built from the stub server's concerts, with and without subscriptions, and
 * the detail screen's paging by buttons and swipes. setUp runs the main menu's sync first so the
 * people exist before subscriptions are set. openTours hands the built activity back through a
 * one-element array, since its return value is the list of "head|link" rows, and resets toasts
 * first so the latest toast belongs to that opening.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.util.Constants;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

	@Rule
	public final StubNetwork network = new StubNetwork();

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Host.runBackgroundWork();
	}

	/** Opens the tours screen as the menu item does and returns "head|link" per listed row. */
	private static List<String> openTours(TourMenuActivity[] screen) throws Exception {
		ShadowToast.reset();
		screen[0] = Robolectric.buildActivity(TourMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TourMenuActivity.class)).setup().get();
		Host.runBackgroundWork();
		List<String> rows = new ArrayList<String>();
		ListView list = screen[0].getListView();
		// The adapter is null when nothing is listed, which yields an empty list rather than an
		// error.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Message m = (Message) list.getAdapter().getItem(i);
			rows.add(m.getHead() + "|" + m.getLink());
		}
		return rows;
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void withoutSubscriptionsAllToursAreListedByDateAndARowOpensItsLink() throws Exception {
		TourMenuActivity[] screen = new TourMenuActivity[1];
		List<String> rows = openTours(screen);

		// With no subscriptions, the toast joins the not-selected notice and the reading-all
		// notice with a newline.
		assertEquals(string(R.string.label_suscripcion_not_selected) + "\n" + string(R.string.conciertos_leyendo_all),
				ShadowToast.getTextOfLatestToast());
		String sk = "|http://www.songkick.example/concerts/";
		// Rows from different artists are interleaved by concert order rather than grouped by
		// artist.
		assertEquals("[Trío Aguacero" + sk + "1003-20270109, Los Girasoles Eléctricos" + sk + "1001-20270115, "
				+ "Los Girasoles Eléctricos" + sk + "1001-20270122, Los Girasoles Eléctricos" + sk + "1001-20270129, "
				+ "Marisol Quintana" + sk + "1002-20270205, Marisol Quintana" + sk + "1002-20270212, "
				+ "Trío Aguacero" + sk + "1003-20270306]", rows.toString());

		ListView list = screen[0].getListView();
		// Position 4 is the fifth row, Marisol Quintana's first concert, and its link becomes the
		// started intent's data.
		list.performItemClick(null, 4, 4);
		assertEquals("http://www.songkick.example/concerts/1002-20270205",
				shadowOf(screen[0]).getNextStartedActivity().getDataString());
	}

	@Test
	public void subscribedToursKeepOnlyTheSubscribedSongkickIds() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// A subscription that matches no tours lists nothing and shows a toast asking to select
		// all concerts.
		db.checkPeople(4L);
		TourMenuActivity[] screen = new TourMenuActivity[1];
		assertEquals(0, openTours(screen).size());
		assertEquals(string(R.string.no_tour) + "\n" + string(R.string.seleccione) + " " + string(R.string.conciertos_todos),
				ShadowToast.getTextOfLatestToast());

		// Adding two more subscriptions keeps those two artists' four concerts and drops the rest,
		// still in concert order.
		db.checkPeople(2L);
		db.checkPeople(3L);
		String sk = "|http://www.songkick.example/concerts/";
		assertEquals("[Trío Aguacero" + sk + "1003-20270109, Marisol Quintana" + sk + "1002-20270205, "
				+ "Marisol Quintana" + sk + "1002-20270212, Trío Aguacero" + sk + "1003-20270306]",
				openTours(screen).toString());
	}

	private static String shownTitle(TourDetailActivity detail) {
		// Reads the HTML last loaded into the title web view, where accented letters appear as
		// entities, so Cádiz is matched as "C&aacute;diz".
		return shadowOf((WebView) detail.findViewById(R.id.title_web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void detailMovesByButtonsAndSwipes() {
		ArrayList<Message> messages = new ArrayList<Message>();
		for (String title : new String[] { "Bilbao", "Madrid", "Cádiz" }) {
			Message m = new Message();
			m.setTitle(title);
			m.setDate("Sat, 09 Jan 2027 21:00:00 +0000");
			m.setDescription("Concierto en " + title);
			// The link only needs to differ per message.
			m.setLink("http://www.songkick.example/concerts/" + title.length());
			messages.add(m);
		}
		// The detail opens on index 1, Madrid, of the three messages.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourDetailActivity.class)
				.putParcelableArrayListExtra(Constants.KEY_MESSAGE_LIST, messages)
				.putExtra(Constants.KEY_SELECTED, 1)
				.putExtra(Constants.KEY_CATEGORY, "CONCIERTOS");
		TourDetailActivity detail = Robolectric.buildActivity(TourDetailActivity.class, intent).setup().get();
		assertTrue(shownTitle(detail).contains("Madrid"));

		// Next moves to index 2; the 500 ms idle lets the new page load before it is read.
		detail.findViewById(R.id.news_next).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shownTitle(detail).contains("C&aacute;diz"));

		View page = detail.findViewById(R.id.row_detail_view);
		// A quick drag 280 px to the right goes back one page, to Madrid, and the previous button
		// then goes back to Bilbao.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 100, 0));
		assertTrue(shownTitle(detail).contains("Madrid"));

		detail.findViewById(R.id.news_previous).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shownTitle(detail).contains("Bilbao"));
	}
}

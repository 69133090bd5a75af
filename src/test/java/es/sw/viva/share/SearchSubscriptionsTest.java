/*
 * Covers three areas against the stub server: menu navigation from three base screens, artist
 * search by a submitted query and by live suggestions, and the subscriptions screen's checkboxes.
 * setUp fills the local people table the way the start job does, so screens that read artists from
 * the database find the stub artists. The shared db adapter then checks what the screens stored,
 * and artistOf both asserts that an intent targets the artist page and unpacks its People extra.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.sw.viva.share.adapter.SuggestionsAdapter;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.service.PHPBridgeService;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class SearchSubscriptionsTest {

	@Rule
	public final StubNetwork network = new StubNetwork();
	/**
	 * Opened on the application context, so it reads the same database the screens write.
	 */
	private DBAdapter db;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		db = new DBAdapter(context);
		// the people sync the start job does
		db.sincronizeDB((ArrayList<People>) PHPBridgeService.findPeople(context, "findPeopleBySelection"));
	}

	private static People artistOf(Intent started) {
		assertEquals(MainArtistPublicacionActivity.class.getName(), started.getComponent().getClassName());
		return started.getParcelableExtra("es.sw.viva.share.people");
	}

	@Test
	public void everyBaseScreensMenuItemsOpenTheirScreensAndHomeGoesToMain() throws Exception {
		// items and screens are parallel arrays: clicking items[i] must start screens[i], and home
		// always leads to the main menu.
		int[] items = { R.id.menu_lista, R.id.menu_news, R.id.menu_tour, R.id.menu_videos, R.id.menu_twitter,
				R.id.menu_suscripciones, R.id.menu_configuracion, android.R.id.home };
		Class<?>[] screens = { ListaReproduccionActivity.class, NewsMenuActivity.class, TourMenuActivity.class,
				VideoListActivity.class, TwitterMenuActivity.class, SuscripcionesMenuActivity.class,
				ConfiguracionMenuActivity.class, MainMenuActivity.class };
		// getNextStartedActivity consumes each intent, so every assertion reads the start caused
		// by the click just made.
		for (Class<? extends Activity> base : List.of(VaciaActivity.class, SuscripcionesMenuActivity.class, ListaReproduccionActivity.class)) {
			Activity screen = Robolectric.buildActivity(base).setup().get();
			Host.runBackgroundWork();
			for (int i = 0; i < items.length; i++) {
				shadowOf(screen).clickMenuItem(items[i]);
				assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void submittedQueryListsMatchesAndARowOpensTheArtist() {
		VaciaActivity screen = Robolectric.buildActivity(VaciaActivity.class).setup().get();
		// Submitting starts the search screen; building it from that intent is what carries the
		// query to it.
		screen.onQueryTextSubmit("aguacero");
		Intent search = shadowOf(screen).getNextStartedActivity();
		SearchableActivity results = Robolectric.buildActivity(SearchableActivity.class, search).setup().get();

		ListView list = results.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// Each result is a cursor row using the search-suggestion column name "suggest_text_1";
		// the single match for "aguacero" opens that artist.
		Cursor row = (Cursor) list.getAdapter().getItem(0);
		assertEquals("Trío Aguacero", row.getString(row.getColumnIndex("suggest_text_1")));
		shadowOf(list).performItemClick(0);
		assertEquals("Trío Aguacero", artistOf(shadowOf(results).getNextStartedActivity()).getName());
	}

	@Test
	public void suggestionsFilterFromTwoLettersAndOpenTheArtist() {
		VaciaActivity screen = Robolectric.buildActivity(VaciaActivity.class).setup().get();
		SuggestionsAdapter all = screen.mSuggestionsAdapter;
		// With nothing typed, all 9 stub artists are offered.
		assertEquals(9, all.getCount());

		// One letter leaves the adapter object untouched, while "mar" swaps in a new, filtered
		// adapter with one match, and clicking that suggestion opens the artist.
		screen.onQueryTextChange("m");
		assertSame(all, screen.mSuggestionsAdapter);
		screen.onQueryTextChange("mar");
		assertNotSame(all, screen.mSuggestionsAdapter);
		assertEquals(1, screen.mSuggestionsAdapter.getCount());

		screen.onSuggestionClick(0);
		assertEquals("Marisol Quintana", artistOf(shadowOf(screen).getNextStartedActivity()).getName());
	}

	@Test
	public void checkingStoresTheSubscriptionAndAllOrNoneSetEveryRow() {
		SuscripcionesMenuActivity screen = Robolectric.buildActivity(SuscripcionesMenuActivity.class).setup().get();
		ListView list = screen.getListView();
		int rows = list.getAdapter().getCount();
		// getView with no recycled view builds a fresh row. Clicking its checkbox must store
		// exactly the id of item 0 as the only subscription.
		CheckBox first = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox);
		first.performClick();
		assertEquals(List.of(((People) list.getAdapter().getItem(0)).getId()), db.findSuscripciones());

		// The check-all and check-none handlers take a view argument; null is enough. Rows are
		// rebuilt afterwards to show the checkboxes follow the stored state.
		screen.checkAll(null);
		assertEquals(rows, db.findSuscripciones().size());
		assertTrue(((CheckBox) screen.getListView().getAdapter().getView(rows - 1, null, list).findViewById(R.id.checkbox)).isChecked());
		screen.checkNone(null);
		assertTrue(db.findSuscripciones().isEmpty());
		assertTrue(!((CheckBox) screen.getListView().getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).isChecked());
	}
}

/*
 * Drives the playlist screen through Robolectric against the stub server, with tracks either added
 * from an artist's page or seeded straight into the database. The tests then check the rows shown,
 * the stored order and each row's action dialog. The helpers work as a chain: row scrolls a child
 * into view, dialog taps its icon and reads the items, and choose picks one of them. openPlaylist
 * builds the screen and then runs background work, and titles flattens the stored playlist into
 * text so the database order can be compared directly.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	@Rule
	public final StubNetwork network = new StubNetwork();

	/**
	 * getChildAt only reaches on-screen views, so the flat position is selected to scroll it into
	 * the window and the looper is idled so layout happens. The index is then taken relative to
	 * the first visible position; for example, flat 5 with first visible 3 gives child 2.
	 */
	private static View row(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(flat);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Taps the row's dialog icon and returns the dialog's items. */
	private static String[] dialog(ExpandableListView list, int group, int child) {
		row(list, group, child).findViewById(R.id.iconDialog).performClick();
		// The click has just shown this row's dialog, so the latest dialog is that one; opening
		// another dialog in between would read the wrong items.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String[] items = new String[shadowOf(d).getItems().length];
		for (int i = 0; i < items.length; i++) {
			items[i] = shadowOf(d).getItems()[i].toString();
		}
		return items;
	}

	/**
	 * Acts on whatever dialog was shown last, so it must follow dialog() for the intended row.
	 */
	private static void choose(int which) {
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
	}

	private static ListaReproduccionActivity openPlaylist(Intent intent) throws Exception {
		ListaReproduccionActivity playlist = Robolectric.buildActivity(ListaReproduccionActivity.class, intent).setup().get();
		// Background work runs after setup so the list is filled from loaded data before callers
		// inspect it.
		Host.runBackgroundWork();
		return playlist;
	}

	/**
	 * Reads the database rather than the screen, giving text such as "1 Tendederos|2 Gatos del
	 * Tejado|", so assertions check the stored numbering and order.
	 */
	private static String titles(ListaReproduccionActivity playlist) {
		StringBuilder sb = new StringBuilder();
		for (Track t : new DBAdapter(playlist).findTrackByListaReproduccion()) {
			sb.append(t.getNumber()).append(' ').append(t.getTitle()).append('|');
		}
		return sb.toString();
	}

	/**
	 * The 180.0 duration is why seeded rows show 3:00. The fixed album id is checked again after a
	 * drag, to prove a move keeps the row's other fields.
	 */
	private static void seed(ListaReproduccionActivity ctx, long id, String title, String lyrics) {
		Track t = new Track();
		t.setTrack_id(id);
		t.setTitle(title);
		t.setDuration(180.0);
		t.setStreaming_url("http://media-host.example/mp3/" + id + ".mp3");
		t.setLyrics(lyrics);
		t.setAlbum_id("2587417518");
		new DBAdapter(ctx).insert(t);
	}

	@Test
	public void twoTracksAddedOnTheArtistPageAreListedInOrderAndRemovingOneRestartsThePlaylist() throws Exception {
		// The main menu is built and its background work run first so the artist rows exist to be
		// clicked.
		MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();
		ViewGroup artists = (ViewGroup) main.findViewById(R.id.tabla);
		for (int i = 0; i < artists.getChildCount(); i++) {
			// Any row whose text starts with the name is clicked; the next started activity is
			// then the artist page built below.
			if (MainMenuActivityTest.texts(artists.getChildAt(i)).startsWith("Los Girasoles")) {
				artists.getChildAt(i).findViewById(R.id.icon_text_text).performClick();
			}
		}
		MainArtistPublicacionActivity page = Robolectric
				.buildActivity(MainArtistPublicacionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.runBackgroundWork();
		ExpandableListView list = page.getExpandableListView();
		// Group 1 of the artist page holds the tracks. For a track not yet in the playlist, the
		// first dialog item is the insert action, and choosing it adds the track; children 0 and 1
		// add two tracks.
		for (int track = 0; track < 2; track++) {
			assertEquals(page.getString(R.string.dialog_acciones_insert_song), dialog(list, 1, track)[0]);
			choose(0);
		}

		// Any view serves as the argument. The started activity is only read after the main looper
		// has idled 200 ms.
		main.gotoListaReproduccion(new ImageView(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListaReproduccionActivity playlist = openPlaylist(shadowOf(main).getNextStartedActivity());
		String texts = MainMenuActivityTest.texts(playlist.getExpandableListView());
		// Durations 3:07 and 3:24 come from the stub server's tracks, and numbering starts at 1 in
		// the order the tracks were added.
		assertTrue(texts, texts.contains("1.\nAzotea - Los Girasoles Eléctricos\n3:07\n2.\nTendederos - Los Girasoles Eléctricos\n3:24"));
		assertEquals(View.GONE, playlist.findViewById(R.id.lista_vacia).getVisibility());

		// On the playlist, the first item of a row's dialog is delete. Removing track 1 renumbers
		// the remaining track to 1, and the screen starts itself again.
		assertEquals(playlist.getString(R.string.dialog_acciones_delete_song), dialog(playlist.getExpandableListView(), 0, 0)[0]);
		choose(0);
		assertEquals("1 Tendederos - Los Girasoles Eléctricos|", titles(playlist));
		assertEquals(ListaReproduccionActivity.class.getName(),
				shadowOf(playlist).getNextStartedActivity().getComponent().getClassName());

		// Stored under another id with the same title: the page offers to remove it and removes it.
		seed(playlist, 1, "Azotea - Los Girasoles Eléctricos", null);
		assertEquals(page.getString(R.string.dialog_acciones_delete_song), dialog(list, 1, 0)[0]);
		choose(0);
		assertEquals("1 Tendederos - Los Girasoles Eléctricos|", titles(playlist));
	}

	@Test
	public void longPressMarksTheRowAndADropMovesItOnScreenAndInTheStoredOrder() throws Exception {
		// An empty database shows the empty-list view. The screen is then reopened because this
		// instance loaded before the three seeds.
		ListaReproduccionActivity playlist = openPlaylist(null);
		assertEquals(View.VISIBLE, playlist.findViewById(R.id.lista_vacia).getVisibility());
		seed(playlist, 111011, "Azotea", null);
		seed(playlist, 111012, "Tendederos", null);
		seed(playlist, 111013, "Gatos del Tejado", null);
		playlist = openPlaylist(null);

		ExpandableListView list = playlist.getExpandableListView();
		// Both rows are measured before any touch; their tops and heights fix the touch
		// coordinates.
		View from = row(list, 0, 0);
		View to = row(list, 0, 2);
		float x = from.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at the centre of row 0. Idling a full second lets the long press
		// fire, which marks that row selected.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))
				- list.getFirstVisiblePosition()).isSelected());
		float y = to.getTop() + to.getHeight() / 2f;
		// The move, 1100 ms after the down, lands on the centre of the third row and the up drops
		// it there. Azotea goes from 1 to 3 and the others shift up one place.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		String shown = "1.\nTendederos\n3:00\n2.\nGatos del Tejado\n3:00\n3.\nAzotea\n3:00";
		assertTrue(MainMenuActivityTest.texts(list), MainMenuActivityTest.texts(list).contains(shown));
		assertEquals("1 Tendederos|2 Gatos del Tejado|3 Azotea|", titles(playlist));
		// A fresh playlist shows the same order, so the move was stored and not only drawn.
		assertTrue(MainMenuActivityTest.texts(openPlaylist(null).getExpandableListView()).contains(shown));
		assertEquals("2587417518", new DBAdapter(playlist).findTrackByListaReproduccion().get(0).getAlbum_id());
	}

	@Test
	public void lyricsAreOfferedOnlyForATrackWithLyricsAndOpenAndCloseOnThePlaylist() throws Exception {
		ListaReproduccionActivity playlist = openPlaylist(null);
		seed(playlist, 111011, "Azotea", "Subo a la azotea");
		// Lyrics of a single space count as none: that row's dialog offers only delete, while
		// Azotea's offers two items, the second opening the lyrics.
		seed(playlist, 111012, "Tendederos", " ");
		playlist = openPlaylist(null);
		ExpandableListView list = playlist.getExpandableListView();

		assertArrayEquals(new String[] { playlist.getString(R.string.dialog_acciones_delete_song) }, dialog(list, 0, 1));
		assertEquals(2, dialog(list, 0, 0).length);
		choose(1);
		TextView lyrics = (TextView) playlist.findViewById(R.id.map_lyrics_inner);
		assertEquals(View.VISIBLE, lyrics.getVisibility());
		// The panel shows the title, a blank line, then the lyrics; the close icon hides both the
		// scroll container and the text.
		assertEquals("Azotea\n\nSubo a la azotea", lyrics.getText().toString());
		playlist.findViewById(R.id.map_close_icon).performClick();
		assertEquals(View.GONE, playlist.findViewById(R.id.map_lyrics_scroll).getVisibility());
		assertEquals(View.GONE, lyrics.getVisibility());
	}
}

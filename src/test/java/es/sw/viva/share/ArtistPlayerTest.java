/*
 * Robolectric tests of the artist page: its discography list, playback through the app-wide
 * MediaPlayerBean, the player controls, the resume bar on other screens and the wifi-only prompt.
 * Each test reaches the page as a user does, opening the main screen and tapping the artist, then
 * drives playback with item and button clicks. After each step the main looper and the stub host's
 * background work are drained. Playback is judged from the shadow player's state and data source.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import es.sw.viva.share.adapter.MainArtistPublicacionAdapter;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.MediaPlayerBean;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.util.Utilities;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class ArtistPlayerTest {

	@Rule
	public final StubNetwork network = new StubNetwork();
	/**
	 * Application-wide player state shared by all screens, which is how a track started on the
	 * artist page shows in another screen's resume bar.
	 */
	private MediaPlayerBean bean;

	@Before
	public void setUp() throws Exception {
		// Read from the application before each test, so the assertions see the same bean the
		// screens use.
		bean = ((VivaMusicShareApp) RuntimeEnvironment.getApplication()).getMediaPlayerBean();
	}

	/**
	 * Marks wifi connected; tests that skip this run without wifi, which the wifi-only test needs
	 * for the prompt to appear.
	 */
	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Main screen, tap the artist in the artists (or popular) row, then the page it opens (the main screen goes behind). */
	private ActivityController<MainArtistPublicacionActivity> openArtist(String name) throws Exception {
		ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// The rows only exist after the background loading has finished.
		Host.runBackgroundWork();
		Intent intent = null;
		// Searches the artists row first, then the popular row; a found intent stops the search.
		for (int id : new int[] { R.id.tabla, R.id.tabla_popularidad }) {
			ViewGroup row = (ViewGroup) main.get().findViewById(id);
			for (int i = 0; intent == null && i < row.getChildCount(); i++) {
				// A prefix match, so a longer name shown on the row still matches.
				if (MainMenuActivityTest.texts(row.getChildAt(i)).startsWith(name)) {
					row.getChildAt(i).findViewById(R.id.icon_text_text).performClick();
					// Robolectric only records the start, so the captured intent is used below to
					// build the page.
					intent = shadowOf(main.get()).getNextStartedActivity();
				}
			}
		}
		// The main screen goes behind the new page, as it would on a device.
		main.pause().stop();
		ActivityController<MainArtistPublicacionActivity> page = Robolectric
				.buildActivity(MainArtistPublicacionActivity.class, intent).setup();
		Host.runBackgroundWork();
		return page;
	}

	private static String albums(MainArtistPublicacionActivity page) {
		StringBuilder sb = new StringBuilder();
		// Joins the group titles in order, each followed by a bar: albums A and B give "A|B|".
		for (int i = 0; i < page.getExpandableListAdapter().getGroupCount(); i++) {
			sb.append(((Discography) page.getExpandableListAdapter().getGroup(i)).getTitle()).append('|');
		}
		return sb.toString();
	}

	private static void tap(MainArtistPublicacionActivity page, int album, int track) throws Exception {
		ExpandableListView list = page.getExpandableListView();
		// The album's group must be expanded, or the child has no flat position to click.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(album, track));
		// Scrolling to the row and idling the looper lays it out, so it has a child view to click.
		list.setSelection(flat);
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are counted from the first visible row, hence the subtraction.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		Host.runBackgroundWork();
	}

	private static void click(View v) throws Exception {
		v.performClick();
		// Half a second of looper time lets delayed posts from the click run before the background
		// work is drained.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.runBackgroundWork();
	}

	/** Whether the device's player is playing the stub stream of that track. */
	private boolean plays(String track) {
		// Both must hold: a paused player on the right track, or a playing one on another track,
		// gives false.
		return bean.getMp().isPlaying() && DataSource.toDataSource("http://media-host.example/mp3/" + track + ".mp3")
				.equals(((ShadowMediaPlayer) shadowOf(bean.getMp())).getDataSource());
	}

	@Test
	public void artistPageListsItsDiscographiesAndATappedTrackPlays() throws Exception {
		wifi();
		MainArtistPublicacionActivity page = openArtist("Los Girasoles").get();

		assertEquals("Sereno|Canciones de Azotea|Directo en la Plaza Mayor|Verano en Cuenca|", albums(page));
		String texts = MainMenuActivityTest.texts(page.getWindow().getDecorView());
		// A track row shows number, title and duration on separate lines.
		assertTrue(texts, texts.contains("1.\nAzotea\n3:07") && texts.contains("Cuarteto de pop luminoso")
				&& texts.contains(" Noticias \n|\n Twitter "));
		page.findViewById(R.id.fav_button).performClick();
		// Subscribing is confirmed by a toast.
		assertEquals(page.getString(R.string.label_suscripcion_on), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.player_discography_menu_news).performClick();
		assertEquals(NewsMenuActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Second album, first track.
		tap(page, 1, 0);
		assertTrue(plays("111011"));
		assertEquals("Sonando: Los Girasoles Eléctricos - Azotea",
				((TextView) page.findViewById(R.id.song_resume_text)).getText().toString());
	}

	/** The image the album header shows, by the file it was set from. */
	private static String art(View header) {
		// ImageView's private mUri is set by setImageURI; when it is null the text is "null",
		// which fails the endsWith checks.
		return String.valueOf((Object) ReflectionHelpers.getField(header.findViewById(R.id.pdc_image), "mUri"));
	}

	@Test
	public void headersDrawnOutOfOrderAndAgainShowTheirOwnArt() throws Exception {
		MainArtistPublicacionActivity page = openArtist("Los Girasoles").get();
		// A separate adapter over the same discography, so getGroupView can be called directly and
		// in any order.
		MainArtistPublicacionAdapter adapter = new MainArtistPublicacionAdapter(page);
		adapter.setDiscography(page.dList);
		adapter.setCacheDir(Utilities.setCacheDir(page, page.getString(R.string.property_sd_images_path), true));
		ExpandableListView list = page.getExpandableListView();
		// Group 1 is built before group 0 and then built again on its own recycled view; each
		// header must still end up with its own album's art.
		View second = adapter.getGroupView(1, true, null, list);
		View first = adapter.getGroupView(0, true, null, list);
		adapter.getGroupView(1, true, second, list);
		// The image loads finish only here, after all three calls, so a late load landing on a
		// reused view would show.
		Host.runBackgroundWork();

		assertTrue(art(first), art(first).endsWith("/_t11130_100.jpg"));
		assertTrue(art(second), art(second).endsWith("/_a11101_100.jpg"));
	}

	@Test
	public void playerButtonsCompletionResumeBarAndHeadsetUnplug() throws Exception {
		wifi();
		ActivityController<MainArtistPublicacionActivity> controller = openArtist("Los Girasoles");
		MainArtistPublicacionActivity page = controller.get();
		tap(page, 1, 0);
		// Kept to check that moving to the next track releases the old player instead of reusing
		// it.
		MediaPlayer first = bean.getMp();
		click(page.findViewById(R.id.songs_ctrl_playback_next));
		assertTrue(plays("111012"));
		// END is the shadow state after release().
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) shadowOf(first)).getState());
		click(page.findViewById(R.id.songs_ctrl_playback_prev));
		assertTrue(plays("111011"));
		click(page.findViewById(R.id.songs_ctrl_playback_play_pause));
		assertFalse(bean.getMp().isPlaying());
		click(page.findViewById(R.id.songs_ctrl_playback_play_pause));
		assertTrue(plays("111011"));
		// Simulates the track ending; playback must move on to the next track.
		shadowOf(bean.getMp()).invokeCompletionListener();
		Host.runBackgroundWork();
		assertTrue(plays("111012"));

		controller.pause().stop();
		// A new main screen finds the still-playing track in the shared bean and shows it in its
		// resume bar.
		MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();
		View bar = main.findViewById(R.id.player_resume_placeholder);
		assertEquals("Tendederos\nLos Girasoles Eléctricos\n", MainMenuActivityTest.texts(bar));
		// A state of 0 means the headset was unplugged; playback must pause.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bean.getMp().isPlaying());
		click(bar.findViewById(R.id.songs_ctrl_playback_play_pause));
		assertTrue(plays("111012"));
		((View) bar.findViewById(R.id.player_resume_song).getParent()).performClick();
		// Tapping the song's row opens the artist page, with the artist name as an extra.
		assertEquals("Los Girasoles Eléctricos",
				shadowOf(main).getNextStartedActivity().getStringExtra("es.sw.viva.share.people.name"));

		// Brings the artist page back; the views fetched before are still the ones on screen.
		controller.restart().resume();
		click(page.findViewById(R.id.songs_ctrl_playback_stop));
		assertFalse(bean.getMp().isPlaying());
		// Stopping hides the resume layout entirely, not just the buttons.
		assertEquals(View.GONE, page.findViewById(R.id.song_resume_layout).getVisibility());
	}

	@Test
	public void nextAtTheLastTrackStaysOrWrapsWithLoopAndCompletionThereStops() throws Exception {
		wifi();
		MainArtistPublicacionActivity page = openArtist("Los Girasoles").get();
		// Starts on the album's last track.
		tap(page, 1, 3);
		// Next at the last track without loop keeps playing that track.
		click(page.findViewById(R.id.songs_ctrl_playback_next));
		assertTrue(plays("111014"));
		shadowOf(bean.getMp()).invokeCompletionListener();
		Host.runBackgroundWork();
		assertFalse(bean.getMp().isPlaying());
		// A Song equal to a new, empty one shows the bean has forgotten the track.
		assertEquals(new Song(), bean.getSong());

		tap(page, 1, 3);
		// With loop on, next wraps to the album's first track.
		click(page.findViewById(R.id.songs_ctrl_loop));
		click(page.findViewById(R.id.songs_ctrl_playback_next));
		assertTrue(plays("111011"));
	}

	@Test
	public void aTrackWithoutStreamingUrlIsSkippedAndABridgeTrackLeadsBackToItsArtist() throws Exception {
		wifi();
		MainArtistPublicacionActivity page = openArtist("Marisol").get();
		assertEquals("Nubes de Papel|Luz del Sur|", albums(page));
		// Tapping the second track plays a different stream, since a track without a streaming url
		// is passed over.
		tap(page, 0, 1);
		assertTrue(plays("222013"));
		// looping over an album none of whose tracks streams goes through it once and stops
		for (Object t : page.dList.get(0).getAlbum().getTracks()) ((Track) t).setStreaming_url("");
		click(page.findViewById(R.id.songs_ctrl_loop));
		tap(page, 0, 1);
		assertFalse(bean.getMp().isPlaying());
		// Nothing plays and the bean holds an empty Song.
		assertEquals(new Song(), bean.getSong());

		ActivityController<MainArtistPublicacionActivity> bridge = openArtist("Trío Aguacero");
		assertEquals("Orballo (EP)|Tormenta en la Rúa|", albums(bridge.get()));
		// The first album lists two tracks.
		assertEquals(2, bridge.get().getExpandableListAdapter().getChildrenCount(0));

		// go-to-artist on the resume bar, on a base screen and on a base list screen, while a bridge track plays
		tap(bridge.get(), 0, 1);
		// Bridge tracks stream from a path under the artist's folder, not a numeric id.
		assertTrue(plays("aguacero/3022"));
		bridge.pause().stop();
		for (Class<? extends Activity> screen : new Class[] { MainMenuActivity.class, SuscripcionesMenuActivity.class }) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			Host.runBackgroundWork();
			((View) a.findViewById(R.id.player_resume_song).getParent()).performClick();
			assertEquals("Trío Aguacero", shadowOf(a).getNextStartedActivity().getStringExtra("es.sw.viva.share.people.name"));
		}
	}

	@Test
	public void wifiOnlyWithoutWifiAsksCancelOnceOrAlways() throws Exception {
		MainArtistPublicacionActivity page = openArtist("Los Girasoles").get();
		DBAdapter db = new DBAdapter(page);
		// Negative cancels and keeps wifi-only on; neutral plays this once and keeps it on;
		// positive plays and turns wifi-only off.
		int[] answers = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE };
		// Order matters: the prompt needs wifi-only still on, and only the positive answer, which
		// comes last, turns it off.
		for (int answer : answers) {
			tap(page, 1, 0);
			// Without wifi the tap only raises the prompt; nothing plays yet.
			assertFalse(bean.getMp().isPlaying());
			ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
			Host.runBackgroundWork();
			assertEquals(answer != AlertDialog.BUTTON_NEGATIVE, plays("111011"));
			assertEquals(answer != AlertDialog.BUTTON_POSITIVE, db.isWifiOnly());
		}
	}
}

/*
 * Tests the video grid screens against the stub server's videos: paging with the less and more
 * arrows, per-artist lists, the artist grid menu, its filter box and recycled row views. setUp
 * syncs through the main menu first. open builds a list screen from an intent and runs background
 * work, while click presses a view, lets its delayed action run and returns the intent it started.
 * Paging travels in the "es.sw.viva.start" and "es.sw.viva.number" extras, as the last test shows.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Video;
import stubserver.Host;

/** Videos (a tall screen, so that the grid lays out every row of a page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1800dp")
public class VideoTest {

	@Rule
	public final StubNetwork network = new StubNetwork();
	/**
	 * Synced main menu, used for menu clicks and as the context for database access.
	 */
	private MainMenuActivity main;

	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();
	}

	private static VideoListActivity open(Intent intent) throws Exception {
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		Host.runBackgroundWork();
		return activity;
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gridview);
	}

	/**
	 * A grid child's index equals its adapter position only because the tall screen lays out the
	 * whole page from position 0.
	 */
	private static View row(Activity activity, int position) {
		return grid(activity).getChildAt(position);
	}

	private static String text(Activity activity, int position, int id) {
		return ((TextView) row(activity, position).findViewById(id)).getText().toString();
	}

	/** Clicks a view and lets its 200 ms delay pass; returns the activity it starts. */
	private static Intent click(Activity activity, View view) {
		view.performClick();
		// 300 ms outlasts the 200 ms delay.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return shadowOf(activity).getNextStartedActivity();
	}

	private VideoListActivity clipsFromTheMenu() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_videos);
		return open(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void clipsListTheirFirstPageNewestFirstAndPlusShowsTheNext() throws Exception {
		VideoListActivity clips = clipsFromTheMenu();
		// The first page holds 9 of 10 clips. The thumbnail of row 0 opens its watch URL, and
		// "more" on row 8 opens a page with the one clip left.
		assertEquals(9, grid(clips).getChildCount());
		assertEquals("Persianas abiertas (videoclip)", text(clips, 0, R.id.FilePath));

		Intent play = click(clips, row(clips, 0).findViewById(R.id.twit_profile_img));
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.video-host.example/watch?v=vid017", play.getDataString());

		VideoListActivity next = open(click(clips, row(clips, 8).findViewById(R.id.video_mas)));
		assertEquals(1, grid(next).getChildCount());
		assertEquals("Verano en bucle (videoclip)", text(next, 0, R.id.FilePath));
	}

	@Test
	public void anArtistsVideosListAndTheArtistIconOpensTheArtist() throws Exception {
		People girasoles = new DBAdapter(main).getPeopleById(1L);
		VideoListActivity videos = open(new Intent(main, VideoListActivity.class)
				.putExtra("es.sw.viva.share.people.name", girasoles.getName())
				.putExtra("es.sw.viva.share.people", girasoles));
		assertEquals(9, grid(videos).getChildCount());
		// Row 8 is the last of the artist's 9 videos and shows the artist's name.
		assertEquals(girasoles.getName(), text(videos, 8, R.id.people_name));
		// All 9 are listed: no "more" arrow, though 10 videos are of no type.
		assertEquals(View.GONE, row(videos, 8).findViewById(R.id.video_mas).getVisibility());

		// The artist icon opens the artist page carrying the People with id 1.
		Intent artist = click(videos, row(videos, 0).findViewById(R.id.artist_icon));
		assertEquals(MainArtistPublicacionActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals(Long.valueOf(1), ((People) artist.getParcelableExtra("es.sw.viva.share.people")).getId());
	}

	@Test
	public void theVideoMenuGridsTheArtistsWithVideosAndOpensTheirVideos() throws Exception {
		VideoMenuActivity menu = Robolectric.buildActivity(VideoMenuActivity.class).setup().get();
		GridView artists = grid(menu);
		// Only two artists have videos; clicking position 1 lists Marisol Quintana's 8.
		assertEquals(2, artists.getCount());
		artists.performItemClick(artists.getChildAt(1), 1, artists.getItemIdAtPosition(1));

		VideoListActivity videos = open(shadowOf(menu).getNextStartedActivity());
		assertEquals(8, grid(videos).getChildCount());
		assertEquals("Marisol Quintana", text(videos, 0, R.id.people_name));
	}

	@Test
	public void deleteOnTheEmptyFilterReopensTheMenuOnce() {
		VideoMenuActivity menu = Robolectric.buildActivity(VideoMenuActivity.class).setup().get();
		View box = menu.findViewById(R.id.autocomplete_people);
		// A full press of delete in the empty filter box must start the menu again. The null that
		// follows proves the down and up events together start it only once.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(VideoMenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void anArtistWithoutArtBeforeOneWithArtShowsTheIconAndTheOthersArt() throws Exception {
		DBAdapter db = new DBAdapter(main);
		People girasoles = db.getPeopleById(1L);
		// The art is cleared and saved before the menu is built. The first row then falls back to
		// the app icon, while the second still shows its own image.
		girasoles.setUrlArt(null);
		db.update(girasoles);
		VideoMenuActivity menu = Robolectric.buildActivity(VideoMenuActivity.class).setup().get();
		Host.runBackgroundWork();

		ImageView none = (ImageView) row(menu, 0).findViewById(R.id.icon_text_image);
		assertEquals(R.drawable.icon, shadowOf(none.getDrawable()).getCreatedFromResId());
		PhotoTest.assertShows("/img/people/2.jpg", (ImageView) row(menu, 1).findViewById(R.id.icon_text_image));
	}

	@Test
	public void reboundRowsDropTheArrowsAndGetTheirOwnThumbnails() throws Exception {
		// Clips from the second one, three a page: "less" on the first row, "more" on the last.
		VideoListActivity page = open(new Intent(main, VideoListActivity.class).putExtra("es.sw.viva.video.type", "CLIP")
				.putExtra("es.sw.viva.start", 1).putExtra("es.sw.viva.number", 3));
		GridView grid = grid(page);
		View first = row(page, 0), last = row(page, 2);
		assertEquals(View.VISIBLE, first.findViewById(R.id.video_menos).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.video_mas).getVisibility());

		// scrolling: the first row's view comes back for the last clip, the last row's for the middle one
		grid.getAdapter().getView(2, first, grid);
		grid.getAdapter().getView(1, last, grid);
		// The old first row, now bound to the last clip, must lose its less arrow, and the old
		// last row, bound to the middle clip, its more arrow. After background work, each
		// thumbnail matches its new position, not its old one.
		Host.runBackgroundWork();
		assertEquals(View.GONE, first.findViewById(R.id.video_menos).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.video_mas).getVisibility());
		PhotoTest.assertShows(((Video) grid.getItemAtPosition(2)).getThumb().getPath(), (ImageView) first.findViewById(R.id.Thumbnail));
		PhotoTest.assertShows(((Video) grid.getItemAtPosition(1)).getThumb().getPath(), (ImageView) last.findViewById(R.id.Thumbnail));
	}

	@Test
	public void minusShowsOnlyAfterTheFirstPageAndPlusOnlyWhileVideosRemain() throws Exception {
		VideoListActivity clips = clipsFromTheMenu();
		clips.findViewById(R.id.video_otros).performClick();
		// Others: the page size is the screen's 2 columns by 3 rows, of 10 videos.
		VideoListActivity first = open(shadowOf(clips).getNextStartedActivity());
		// The first page of 6 has no less arrow. More on row 5 leads to the remaining 4 (10 − 6),
		// whose last row has no more arrow.
		assertEquals(6, grid(first).getChildCount());
		assertEquals(View.GONE, row(first, 0).findViewById(R.id.video_menos).getVisibility());

		VideoListActivity last = open(click(first, row(first, 5).findViewById(R.id.video_mas)));
		assertEquals(4, grid(last).getChildCount());
		assertEquals("Girasoles en la sala Candil (directo)", text(last, 3, R.id.FilePath));
		assertEquals(View.GONE, row(last, 3).findViewById(R.id.video_mas).getVisibility());

		// Less on the last page goes back to start 0 with the same page size of 6.
		Intent back = click(last, row(last, 0).findViewById(R.id.video_menos));
		assertEquals(0, back.getIntExtra("es.sw.viva.start", -1));
		assertEquals(6, back.getIntExtra("es.sw.viva.number", -1));
	}
}

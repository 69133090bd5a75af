/*
 * Exercises the download feature of an artist page under Robolectric, with the StubNetwork rule in
 * place for each test. setUp opens artist 1's MainArtistPublicacionActivity with the Intent a
 * main-screen artist cell builds, and the tests tap download icons in its expandable list. Every
 * tap goes through download, which answers any wifi question, advances the main looper and drains
 * Host's background work. The tests then check the saved MP3 files and their tags, DBAdapter's
 * local flags, the row icons and the media player's source. The page, list, db and intent fields
 * are rebuilt by setUp before every test.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import es.sw.viva.share.adapter.HorizontalIconTextAdapter;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.service.PHPBridgeService;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public final StubNetwork network = new StubNetwork();
	private MainArtistPublicacionActivity page;
	private ExpandableListView list;
	private DBAdapter db;
	private Intent intent;

	@Before
	public void setUp() throws Exception {
		// Storage must read as mounted before the page is built, because the downloaded files are
		// looked up under Environment.getExternalStorageDirectory().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Artist 1's page, opened with the extras the main screen's artist cell passes.
		People p = PHPBridgeService.findPeopleBySelection("id = ?", new String[] { "1" },
				RuntimeEnvironment.getApplication(), "findPeopleBySelection").get(0);
		// A bare Activity gives the cell adapter a context to start from. The click with a null
		// view has to build the same Intent a real tap would, and getNextStartedActivity captures
		// it for reuse.
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalIconTextAdapter cells = new HorizontalIconTextAdapter(R.id.tabla, new ArrayList<People>());
		cells.setContext(main);
		cells.new ItemClickListener(p).onClick(null);
		intent = shadowOf(main).getNextStartedActivity();
		// Draining background work after setup lets the page finish loading, so its list holds the
		// album and track rows before anything looks them up.
		page = Robolectric.buildActivity(MainArtistPublicacionActivity.class, intent).setup().get();
		Host.runBackgroundWork();
		list = page.getExpandableListView();
		db = new DBAdapter(page);
	}

	/**
	 * Robolectric does no layout of its own, so the list is measured at 480 wide and at most 4800
	 * high and laid out before its children are read. Only rows that fit in that height exist as
	 * children. Rows without R.id.title are read through R.id.pdc_text1. A missing title throws an
	 * AssertionError, so a failing test names the row instead of hitting a null.
	 */
	private View row(String title) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4800);
		for (int k = 0; k < list.getChildCount(); k++) {
			View r = list.getChildAt(k);
			TextView t = (TextView) r.findViewById(r.findViewById(R.id.title) != null ? R.id.title : R.id.pdc_text1);
			if (t.getText().toString().equals(title)) {
				return r;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private int albumIconVisibility(String album) {
		return row(album).findViewById(R.id.pdc_b_bandcamp2).getVisibility();
	}

	private String downloadIcon(String title) {
		ImageView icon = (ImageView) row(title).findViewById(R.id.iconDownloadable);
		// Returns the resource entry name the icon's drawable was created from, such as
		// "download_icon" or "downloaded_icon", so tests compare names instead of drawables.
		return page.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Taps a download icon, answers "once" to the wifi-only question if asked, lets the download
	 * run and returns the question (null if none).
	 */
	private String download(String title, int icon) throws Exception {
		// Resetting first keeps a dialog left from an earlier tap from being taken as this tap's
		// question.
		ShadowAlertDialog.reset();
		row(title).findViewById(icon).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		String asked = null;
		// A ProgressDialog is also an AlertDialog, but it shows the transfer and is not a
		// question, so it is neither read nor answered.
		if (question != null && !(question instanceof ProgressDialog)) {
			asked = shadowOf(question).getMessage().toString();
			question.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		}
		// Posted and delayed main-thread tasks from the click run first; Host.runBackgroundWork
		// then finishes the transfer itself.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Host.runBackgroundWork();
		return asked;
	}

	/**
	 * Downloads one track, then its whole album, then checks playback from the file and that the
	 * album's state survives a rebuilt page.
	 */
	@Test
	public void trackThenAlbumAreSavedTaggedAndMarkedDownloaded() throws Exception {
		// The first tap on a track has to ask the wifi-only question, so the helper's return value
		// is that dialog message.
		assertEquals(page.getString(R.string.wifi_download_dialog_message), download("Azotea", R.id.iconDownloadable));

		// The folder name is the artist and album, lowercased and joined by "_", with the é of
		// "Eléctricos" also becoming "_". Each file is the two-digit track number, " - " and the
		// lowercased title.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"vivamusicshare/music/los_girasoles_el_ctricos_canciones_de_azotea");
		Tag tag = AudioFileIO.read(new File(dir, "01 - azotea.mp3")).getTag();
		// Joining every field with "|" gives one comparison whose failure message shows all of
		// them. The expected values are track 1 of 4, year 2024 and one artwork image.
		assertEquals("Azotea|Los Girasoles Eléctricos|Canciones de Azotea|1|4|2024|1",
				String.join("|", tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.ALBUM),
						tag.getFirst(FieldKey.TRACK), tag.getFirst(FieldKey.TRACK_TOTAL), tag.getFirst(FieldKey.YEAR),
						String.valueOf(tag.getArtworkList().size())));
		// Only the tapped track 111011 is local; 111012, from the same album, is not.
		assertTrue(db.isLocal(111011));
		assertFalse(db.isLocal(111012));
		assertEquals("downloaded_icon", downloadIcon("Azotea"));
		assertEquals("download_icon", downloadIcon("Tendederos"));
		// The album's download icon stays visible while any of its tracks is still missing.
		assertEquals(View.VISIBLE, albumIconVisibility("Canciones de Azotea"));

		// The album tap asks the wifi question again, so the earlier answer is not kept for later
		// downloads.
		assertEquals(page.getString(R.string.wifi_download_dialog_message),
				download("Canciones de Azotea", R.id.pdc_b_bandcamp2));

		for (String title : new String[] { "Azotea", "Tendederos", "Gatos del Tejado", "Antenas" }) {
			assertEquals(title, "downloaded_icon", downloadIcon(title));
		}
		assertTrue(db.isLocal(111012) && db.isLocal(111013) && db.isLocal(111014));
		assertTrue(new File(dir, "04 - antenas.mp3").isFile());
		// Once all four tracks are local, the album icon is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, albumIconVisibility("Canciones de Azotea"));

		// A downloaded track plays from its file.
		View r = row("Tendederos");
		// Clicking a downloaded track must give the app's shared media player the local file path
		// as its data source.
		list.performItemClick(r, list.getPositionForView(r), 0);
		assertEquals(DataSource.toDataSource(new File(dir, "02 - tendederos.mp3").getPath()),
				shadowOf(((VivaMusicShareApp) page.getApplication()).getMediaPlayerBean().getMp()).getDataSource());

		// A new page built from the same intent must also hide the album icon, so the state has to
		// come from what was stored, not from the earlier activity's views.
		page = Robolectric.buildActivity(MainArtistPublicacionActivity.class, intent).setup().get();
		Host.runBackgroundWork();
		list = page.getExpandableListView();
		assertEquals(View.INVISIBLE, albumIconVisibility("Canciones de Azotea"));
	}

	/**
	 * With wifi-only off, two tracks are pointed at URLs under /short/ and /empty/. Neither may be
	 * marked local, and both keep the plain download icon.
	 */
	@Test
	public void shortOrEmptyResponseIsNotMarkedDownloaded() throws Exception {
		// With wifi-only off, no question is asked, which is why the first download returns null.
		db.unsetWifiOnly();
		// The URLs are changed on the page's own Track objects in dList, which the test relies on
		// the row taps reading.
		for (Discography d : page.dList) {
			for (Track t : d.getAlbum().getTracks()) {
				if (t.getTitle().equals("Tendederos")) {
					t.setStreaming_url("http://media-host.example/mp3/short/111012.mp3");
				} else if (t.getTitle().equals("Gatos del Tejado")) {
					t.setStreaming_url("http://media-host.example/mp3/empty/111013.mp3");
				}
			}
		}
		assertEquals(null, download("Tendederos", R.id.iconDownloadable));
		// The return value is not checked here; the first call has already shown that no question
		// appears.
		download("Gatos del Tejado", R.id.iconDownloadable);

		assertFalse(db.isLocal(111012));
		assertFalse(db.isLocal(111013));
		assertEquals("download_icon", downloadIcon("Tendederos"));
		assertEquals("download_icon", downloadIcon("Gatos del Tejado"));
	}
}

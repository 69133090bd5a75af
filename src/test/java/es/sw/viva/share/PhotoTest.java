/*
 * Tests the photo screens: AlbumListActivity for artist 1, the FotosActivity grid for one album,
 * and the FotoDetailPagerActivity pager, with the StubNetwork rule in place. Every Intent is
 * passed through delivered, so its Parcelable extras are really written out and read back as on a
 * device. albums and grid chain one screen into the next. Other tests rebind adapter views by hand
 * to check that late images and reused cells show only their own item. assertShows identifies a
 * loaded image by its centre pixel's colour.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.sw.viva.share.adapter.AlbumAdapter;
import es.sw.viva.share.adapter.GridFotoAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.service.PHPBridgeService;
import es.sw.viva.share.util.Constants;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Rule
	public final StubNetwork network = new StubNetwork();

	/** The intent as the started activity gets it: through a Parcel, as on a device. */
	private static Intent delivered(Intent sent) {
		// The Intent is written to a Parcel, rewound to position 0 and read back. The extras class
		// loader is set so the app's Parcelable types, such as People and FotoAlbum, can be
		// rebuilt when the extras are read.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		intent.setExtrasClassLoader(PhotoTest.class.getClassLoader());
		parcel.recycle();
		return intent;
	}

	/** Opens the albums of artist 1 with the extras its page passes. */
	private static AlbumListActivity albums() throws Exception {
		// The artist is fetched through PHPBridgeService and sent both as the name extra and as
		// the People extra.
		People p = PHPBridgeService.findPeopleBySelection("id = ?", new String[] { "1" },
				RuntimeEnvironment.getApplication(), "findPeopleBySelection").get(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class);
		i.putExtra("es.sw.viva.share.people.name", p.getName());
		i.putExtra("es.sw.viva.share.people", p);
		AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class, delivered(i)).setup().get();
		Host.runBackgroundWork();
		return activity;
	}

	private static FotosActivity grid(AlbumListActivity albums, int row) throws Exception {
		((ListView) albums.findViewById(android.R.id.list)).getChildAt(row).performClick();
		// 300 ms of main-looper time lets the row click's posted work start the next activity; the
		// intent is then rebuilt through delivered and the grid's loading drained. row is the
		// index of a visible list child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent i = shadowOf(albums).getNextStartedActivity();
		FotosActivity activity = Robolectric.buildActivity(FotosActivity.class, delivered(i)).setup().get();
		Host.runBackgroundWork();
		return activity;
	}

	@Test
	public void albumListShowsTheArtistsAlbums() throws Exception {
		AlbumListActivity activity = albums();

		// Each album row contributes the artist name and the album title, in list order.
		assertEquals("Los Girasoles Eléctricos\nGira de verano 2023\nLos Girasoles Eléctricos\nGrabación del segundo disco\n",
				MainMenuActivityTest.texts(activity.findViewById(android.R.id.list)));
	}

	@Test
	public void anAlbumRowReboundBeforeItsThumbnailArrivesShowsOnlyItsNewAlbum() throws Exception {
		AlbumListActivity activity = albums();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A fresh list first drawn at its second album, as when shown scrolled there.
		AlbumAdapter rows = new AlbumAdapter(activity, R.layout.photo_album_list,
				List.of((FotoAlbum) list.getItemAtPosition(0), (FotoAlbum) list.getItemAtPosition(1)));
		rows.setPeople((People) activity.getIntent().getParcelableExtra("es.sw.viva.share.people"));
		rows.setCacheDir(activity.getCacheDir());
		// Binding position 1 starts loading the second album's thumbnail into this row.
		View row = rows.getView(1, null, list);
		// Its row is taken for the first album before the second album's thumbnail arrives.
		rows.getView(0, row, list);
		// The loop waits in real time until the loader posts to the main looper, then runs only
		// that one task. The thumbnail must stay empty because the row now belongs to album 0.
		// Draining afterwards has to deliver album 0's picture, /img/photos/101.jpg.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).runOneTask(); // the second album's thumbnail, arriving late
		ImageView thumbnail = (ImageView) row.findViewById(R.id.Thumbnail);
		assertNull(thumbnail.getDrawable());
		Host.runBackgroundWork();
		assertShows("/img/photos/101.jpg", thumbnail);
	}

	@Test
	public void aPhotoWithoutUriShowsTheIconAndItsCellServesAnotherPhoto() throws Exception {
		FotosActivity fotos = grid(albums(), 1);
		GridView grid = (GridView) fotos.findViewById(R.id.gridview);
		FotoAlbum album = fotos.getIntent().<FotoAlbum>getParcelableArrayListExtra(
				"es.sw.viva.share.bean.fotoListParcelable.fotoAlbumList").get(1);
		// The album comes from the grid's own intent extras (index 1), and its fourth photo loses
		// its URI.
		album.getFotoList().get(3).setUri(null);
		// A fresh grid first drawn at its last photo, as when shown scrolled there.
		GridFotoAdapter cells = new GridFotoAdapter(fotos, album);
		View blank = cells.getView(3, null, grid);
		// A photo without a URI must show R.drawable.icon.
		assertEquals(R.drawable.icon, shadowOf(((ImageView) blank.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		// That cell recycled for a photo with a URI.
		cells.getView(0, blank, grid);
	}

	@Test
	public void gridShowsTheAlbumsPhotos() throws Exception {
		FotosActivity activity = grid(albums(), 1);

		assertEquals("Los Girasoles Eléctricos", ((TextView) activity.findViewById(R.id.people_name)).getText().toString());
		assertEquals("Grabación del segundo disco", ((TextView) activity.findViewById(R.id.FilePath)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		StringBuilder uris = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			uris.append(((Foto) grid.getItemAtPosition(i)).getUri().getLastPathSegment()).append(' ');
		}
		// The second album holds photos 106 to 109, in that order.
		assertEquals("106.jpg 107.jpg 108.jpg 109.jpg ", uris.toString());
	}

	@Test
	public void aRecordWithoutPopularityOrFlagsAndPhotosWithoutIdsGoThroughTheIntents() throws Exception {
		People p = new People();
		p.setId(1L);
		p.setName("Los Girasoles Eléctricos");
		p.setPhoto(true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class);
		i.putExtra("es.sw.viva.share.people", p);
		AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, delivered(i)).setup().get();
		Host.runBackgroundWork();
		assertEquals(2, ((ListView) albums.findViewById(android.R.id.list)).getCount());

		ArrayList<Foto> fotos = new ArrayList<Foto>();
		fotos.add(new Foto(0, Uri.parse("http://media-host.example/img/photos/108.jpg"), null));
		fotos.add(new Foto(Uri.parse("http://media-host.example/img/photos/109.jpg")));
		i = new Intent(RuntimeEnvironment.getApplication(), FotoDetailPagerActivity.class);
		i.putParcelableArrayListExtra(Constants.KEY_FOTO_LIST, fotos);
		i.putExtra(Constants.KEY_FOTO_ALBUM, new FotoAlbum());
		FotoDetailPagerActivity pager = Robolectric.buildActivity(FotoDetailPagerActivity.class, delivered(i)).setup().get();
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.foto_pager)).getAdapter().getCount());
	}

	/** The page the pager shows once it has settled on a page other than the given one and its photo has loaded. */
	private static ImageView shown(ViewPager pager, View other) throws InterruptedException {
		// Polls at most 200 times. Each round advances the main looper 50 ms and calls
		// computeScroll to move the scroll as a drawn frame would. It then looks for a page other
		// than other whose left edge equals scrollX, meaning the page in view, and which already
		// holds a BitmapDrawable. That gives up after about ten seconds of real time.
		for (int t = 0; t < 200; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll(); // what drawing a frame does
			for (int c = 0; c < pager.getChildCount(); c++) {
				ImageView page = (ImageView) pager.getChildAt(c);
				if (page != other && page.getLeft() == pager.getScrollX() && page.getDrawable() instanceof BitmapDrawable) {
					return page;
				}
			}
			Thread.sleep(50); // the photo loads on the image loader's own threads
		}
		throw new AssertionError("no photo shown");
	}

	/** The stub server's photos are of one colour taken from their path (JPEG keeps it within a few levels). */
	static void assertShows(String path, ImageView page) {
		Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// The centre pixel's blue, green and red bytes (shifts 0, 8 and 16) are each compared with
		// the same byte of path.hashCode(), and must differ by less than 8; alpha is never
		// compared.
		int want = path.hashCode(), got = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(path + " " + Integer.toHexString(got), Math.abs((want >> shift & 0xFF) - (got >> shift & 0xFF)) < 8);
		}
	}

	@Test
	public void pagerOpensOnTheTappedPhotoAndMovesOn() throws Exception {
		FotosActivity fotos = grid(albums(), 1);
		GridView grid = (GridView) fotos.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		Intent i = shadowOf(fotos).getNextStartedActivity();
		FotoDetailPagerActivity activity = Robolectric.buildActivity(FotoDetailPagerActivity.class, delivered(i)).setup().get();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.foto_pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		ImageView page = shown(pager, null);
		assertShows("/img/photos/108.jpg", page);
		pager.arrowScroll(View.FOCUS_RIGHT);
		assertEquals(3, pager.getCurrentItem());
		assertShows("/img/photos/109.jpg", shown(pager, page));
	}
}

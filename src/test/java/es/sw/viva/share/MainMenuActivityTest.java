/*
 * Tests MainMenuActivity, the start screen, with the StubNetwork rule in place. After setup and
 * Host.runBackgroundWork, the portal sync must have stored six artists and filled the artist,
 * publication and tweet rows. Other tests cover an artist window placed past the first artists,
 * slides opening the artist they name, and the toasts for an unreachable server and for no
 * network. texts flattens a view tree's visible text and is package-visible so PhotoTest can reuse
 * it.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Rule
	public final StubNetwork network = new StubNetwork();

	/**
	 * Walks the tree depth-first and appends each visible TextView's text plus "\n". Any view that
	 * is not VISIBLE drops its whole subtree, and an empty tree gives "". For two visible rows
	 * holding name and title, the result is "name\ntitle\nname\ntitle\n".
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void startSyncsThePortalAndShowsItsRows() throws Exception {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();

		// The count is read from the database, not the screen, so it proves the sync stored all
		// six artists even if not all of them are shown.
		assertEquals(6, new DBAdapter(activity).findPeopleBySelection("TYPE=?",
				new String[] { People.PEOPLE_TYPE_ARTISTA }, null, null).size());
		String artists = texts(activity.findViewById(R.id.tabla));
		assertTrue(artists, artists.contains("Bruma del Norte") && artists.contains("Marisol Quintana"));
		assertTrue(texts(activity.findViewById(R.id.tabla_publicaciones)).contains("Fanzine La Verbena"));
		assertTrue(texts(activity.findViewById(R.id.tabla_twits)).contains("salen de gira en enero"));
		// The favourites label has to be visible after the sync.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_fav_text).getVisibility());
	}

	@Test
	public void anArtistWindowAfterTheFirstArtistsShowsItsCells() throws Exception {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();

		// Setting the window to start 5 and end 6 and rebuilding the cells must leave peopleList's
		// sixth entry as the last text in the artist table. A window that does not start at 0 is
		// exactly what this checks.
		activity.peopleListStart = 5;
		activity.peopleListEnd = 6;
		activity.setHorizontalIconTextAdapter();
		Host.runBackgroundWork();
		assertTrue(texts(activity.findViewById(R.id.tabla)).endsWith(activity.peopleList.get(5).getName() + "\n"));
	}

	@Test
	public void eachSlideOpensTheArtistItNames() throws Exception {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Host.runBackgroundWork();

		SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
		// For each of the first five slides, the description ends with "... " and an artist name.
		// Clicking the slide has to open MainArtistPublicacionActivity carrying that same name.
		for (int k = 0; k < 5; k++) {
			slider.setCurrentPosition(k, false);
			BaseSliderView slide = slider.getCurrentSlider();
			slide.getView().performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainArtistPublicacionActivity.class.getName(), opened.getComponent().getClassName());
			String name = opened.getStringExtra("es.sw.viva.share.people.name");
			assertTrue(slide.getDescription() + " opened " + name, slide.getDescription().endsWith("... " + name));
		}
	}

	@Test
	public void unreachablePortalShowsErrorMain() throws Exception {
		// With the rule's server stopped before setup, the sync fails and must end in the
		// error_main toast.
		network.server.stop();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Host.runBackgroundWork();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_main), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineShowsTheWarningAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection. The warning toast has to
		// appear straight after setup, with no background work drained.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainMenuActivity.class).setup();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warn_internet_unavailable),
				ShadowToast.getTextOfLatestToast());
	}
}

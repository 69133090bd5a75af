/*
 * The device's media player under Robolectric (registered in src/test/resources/robolectric.properties):
 * ShadowMediaPlayer, except that getDuration() on a player never given a data source returns 0 as a
 * device does, where the shadow throws.
 */
package stubserver;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected int getDuration() {
		return getMediaInfo() == null ? 0 : super.getDuration();
	}
}

/*
 * The device's media store under Robolectric (registered in src/test/resources/robolectric.properties):
 * Images.Media.getBitmap decodes the image its Uri points at, as a device does, where Robolectric's
 * own shadow hands back a blank bitmap.
 */
package stubserver;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStore {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		try (InputStream in = resolver.openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}

/*
 * Shows an album's photos full screen in a ViewPager, opened at the photo the caller picked.
 * onCreate reads the photo list, the album and the start index from the intent extras. It sets the
 * album title as the action bar subtitle and hands the list to the inner adapter. The adapter
 * builds a new ImageView for each page the pager asks for and removes it when the pager drops that
 * page, so only the pages the pager keeps hold views.
 */
package es.sw.viva.share;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.util.Constants;

import java.util.List;

/**
 * One photo of an album at a time, full size, paging to the others. The photo list, the selected
 * index and the album come from the extras FotosActivity passes.
 */
public class FotoDetailPagerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto_detail_pager);

		// The bundle, the list and the album are all required: any of them missing throws on first
		// use.
		Bundle extras = getIntent().getExtras();
		List<Foto> fotoList = extras.getParcelableArrayList(Constants.KEY_FOTO_LIST);
		FotoAlbum album = extras.getParcelable(Constants.KEY_FOTO_ALBUM);
		getSupportActionBar().setSubtitle(" " + album.getTitle());

		ViewPager pager = (ViewPager) findViewById(R.id.foto_pager);
		pager.setAdapter(new FotoPagerAdapter(fotoList));
		// getInt gives 0 for a missing key, so without an index the first photo opens.
		pager.setCurrentItem(extras.getInt(Constants.KEY_SELECTED));
	}

	/**
	 * One ImageView per photo, loaded from the photo's uri through Universal Image Loader as the
	 * grid does.
	 */
	private class FotoPagerAdapter extends PagerAdapter {

		private List<Foto> fotoList;

		/**
		 * One option set for every page: an empty uri and a failed load both show the not-found
		 * image, and loaded images are cached on disk so paging back does not fetch them again.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_not_found_black)
				.showImageOnFail(R.drawable.image_not_found_black)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		FotoPagerAdapter(List<Foto> fotoList) {
			this.fotoList = fotoList;
		}

		@Override
		public int getCount() {
			return fotoList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view for every page, with no recycling between pages.
			ImageView iv = new ImageView(FotoDetailPagerActivity.this);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(fotoList.get(position).getUri().toString(), iv, options);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == object;
		}
	}
}

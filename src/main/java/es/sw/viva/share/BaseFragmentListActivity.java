/*
 * Gives a fragment activity ListActivity-style adapter and row-click handling. The list is looked
 * up by id on every call, never cached, so it always means the view in the current content.
 * onContentChanged, which the platform calls after setContentView, puts the shared click listener
 * and the remembered adapter back on that view.
 */
package es.sw.viva.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * List screen on a fragment activity. The list is the view whose id getSupportLayoutResourceId
 * gives in the current content. Each new content view gets the row click handler and the adapter
 * last set, so a screen may replace its content after setListAdapter.
 */
public abstract class BaseFragmentListActivity extends SherlockFragmentActivity {

	/**
	 * Kept so onContentChanged can set it again on a new list; null until setListAdapter is first
	 * called.
	 */
	private ListAdapter mAdapter;

	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The cast holds because this listener is only set on the view getListView returns.
			onListItemClick((ListView) parent, v, position, id);
		}
	};

	/**
	 * @return the id of the ListView in the content views of this screen
	 */
	protected abstract int getSupportLayoutResourceId();

	public ListView getListView() {
		// findViewById gives null when the current content has no view with that id, so
		// setListAdapter needs the content set first.
		return (ListView) findViewById(getSupportLayoutResourceId());
	}

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		getListView().setAdapter(adapter);
	}

	/**
	 * Called when a row of the list is clicked; subclasses override it to act on the row.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		ListView list = getListView();
		list.setOnItemClickListener(mOnClickListener);
		// Before any adapter was set the new list keeps whatever its layout gave it.
		if (mAdapter != null) {
			list.setAdapter(mAdapter);
		}
	}
}

package com.android.dragdrop.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * Expandable list whose child rows can be moved: a long press picks a row, moving reports the
 * drag, and lifting over a child row reports the drop. Positions go to the listener as
 * {group, child}.
 */
public class DragNDropListView extends ExpandableListView {

	private boolean dragOnLongPress = false;
	private int[] picked = null;
	private DragNDropListeners listener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int[] pos = childAt(position);
				if (!dragOnLongPress || pos == null) {
					return false;
				}
				picked = pos;
				if (listener != null) {
					listener.onPick(picked);
				}
				return true;
			}
		});
	}

	public void setDragOnLongPress(boolean dragOnLongPress) {
		this.dragOnLongPress = dragOnLongPress;
	}

	public void setDragNDropListener(DragNDropListeners listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return picked != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (picked == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (listener != null) {
				listener.onDrag(ev.getX(), ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			int[] to = childAt(pointToPosition((int) ev.getX(), (int) ev.getY()));
			if (listener != null && to != null) {
				listener.onDrop(picked, to);
			}
			picked = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			picked = null;
			break;
		}
		return true;
	}

	/**
	 * {group, child} of the child row at a flat list position, or null for any other row or for
 * INVALID_POSITION.
	 */
	private int[] childAt(int flatPosition) {
		long packed = getExpandableListPosition(flatPosition);
		if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
			return null;
		}
		return new int[] { getPackedPositionGroup(packed), getPackedPositionChild(packed) };
	}
}

/*
 * Turns long presses on child rows into a pick, drag and drop sequence reported to listeners. The
 * long-click handler, installed in the constructor, sets picked only when dragging is on and the
 * row is a child. From then on onInterceptTouchEvent claims every touch, so onTouchEvent gets the
 * moves and the lift instead of the list's own scrolling. Lifting or cancelling clears picked,
 * which ends the drag and hands touches back to the list. listeners() is rebuilt on every event,
 * so an adapter or listener swapped mid-drag gets the later callbacks.
 */
package com.android.dragdrop.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list whose child rows can be moved: a long press picks a row, moving reports the
 * drag, and lifting over a child row reports the drop. Positions go as {group, child} to the
 * adapter, when it is a DragNDropListeners itself, and to the listener. The picked row is also
 * made the list's selection, shown out of touch mode, so that it stays marked while dragged.
 */
public class DragNDropListView extends ExpandableListView {

	/**
	 * Off by default: until setDragOnLongPress(true) is called, long presses fall through to the
	 * list's usual handling.
	 */
	private boolean dragOnLongPress = false;
	/**
	 * Non-null exactly while a drag is under way, and the switch that every touch method checks.
	 */
	private int[] picked = null;
	private DragNDropListeners listener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A group header gives null here, so a header can never be picked.
				int[] pos = childAt(position);
				if (!dragOnLongPress || pos == null) {
					// Returning false leaves the long press unconsumed for the list.
					return false;
				}
				picked = pos;
				for (DragNDropListeners l : listeners()) {
					l.onPick(picked);
				}
				setSelectedChild(picked[0], picked[1], true);
				requestFocusFromTouch();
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
		// Once a row is picked, the row views never see the rest of the gesture.
		return picked != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (picked == null) {
			return super.onTouchEvent(ev);
		}
		// ACTION_DOWN and other actions are consumed without effect while a drag is under way.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			for (DragNDropListeners l : listeners()) {
				l.onDrag(ev.getX(), ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting over a group header or outside every row (INVALID_POSITION) gives null: no
			// onDrop is sent, but the drag still ends below.
			int[] to = childAt(pointToPosition((int) ev.getX(), (int) ev.getY()));
			if (to != null) {
				for (DragNDropListeners l : listeners()) {
					l.onDrop(picked, to);
				}
			}
			picked = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			picked = null;
			break;
		}
		return true;
	}

	/** The adapter, when it handles drag and drop itself, then the listener. */
	private List<DragNDropListeners> listeners() {
		// Built fresh on each call, with the adapter first, so for every event the adapter is told
		// before the listener.
		List<DragNDropListeners> all = new ArrayList<DragNDropListeners>();
		if (getExpandableListAdapter() instanceof DragNDropListeners) {
			all.add((DragNDropListeners) getExpandableListAdapter());
		}
		if (listener != null) {
			all.add(listener);
		}
		return all;
	}

	/**
	 * {group, child} of the child row at a flat list position, or null for any other row or for
 * INVALID_POSITION.
	 */
	private int[] childAt(int flatPosition) {
		long packed = getExpandableListPosition(flatPosition);
		// E.g. with group 0 expanded to two children: flat 1 gives {0, 0}, flat 2 gives {0, 1},
		// and flat 3, the group 1 header, gives null.
		if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
			return null;
		}
		return new int[] { getPackedPositionGroup(packed), getPackedPositionChild(packed) };
	}
}

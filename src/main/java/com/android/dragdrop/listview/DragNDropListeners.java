/*
 * Callbacks that a drag-and-drop list reports a pick, drag moves and a drop to.
 */
package com.android.dragdrop.listview;

public interface DragNDropListeners {
    public void onDrop(int[] from, int[] to); 
    public void onDrag(float x, float y);
    public void onPick(int[] position);
}

/*
 * Adds drag-to-reorder to a ListView. onInterceptTouchEvent claims a gesture on ACTION_DOWN when
 * it lands inside a visible dragger view and records that row. onTouchEvent then tracks moves into
 * dragTo and reports from and to on release. dragFrom also works as the in-drag flag, with
 * INVALID_POSITION meaning no drag is running.
 */
package de.meldalio.android.epg.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are moved by dragging their dragger view: a drag starts on a row's dragger,
 * and on release the DropListener gets the row's old and new position. Rows without a dragger
 * behave as in a plain list.
 */
public class TouchInterceptor extends ListView
{
	public interface DropListener
	{
		void drop(int from, int to);
	}

	private int draggerResourceId;
	private DropListener dropListener;
	private int dragFrom = INVALID_POSITION;
	private int dragTo = INVALID_POSITION;

	public TouchInterceptor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDraggerRessource(int viewId)
	{
		draggerResourceId = viewId;
	}

	public void setDropListener(DropListener listener)
	{
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Without a listener no drag can start, and every touch goes to the plain list.
		if (event.getAction() == MotionEvent.ACTION_DOWN && dropListener != null)
		{
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// getChildAt takes an index among the visible children, so the adapter position is
			// offset by the first visible one: position 12 with first visible 10 is child 2.
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			View dragger = row == null ? null : row.findViewById(draggerResourceId);
			if (dragger != null && dragger.getVisibility() == VISIBLE)
			{
				Rect bounds = new Rect();
				dragger.getHitRect(bounds);
				// The hit rect is in the row's coordinates, so the list-relative touch point is
				// shifted by the row's left and top.
				if (bounds.contains((int) event.getX() - row.getLeft(), (int) event.getY() - row.getTop()))
				{
					// Both ends start at the touched row, so a release without any move reports
					// from equal to to.
					dragFrom = dragTo = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(event);

		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) event.getX(), (int) event.getY());
				if (position != INVALID_POSITION)
					dragTo = position;
				break;

			case MotionEvent.ACTION_UP:
				// A drag only starts while a listener is set; clearing dragFrom afterwards ends
				// the drag.
				dropListener.drop(dragFrom, dragTo);
				dragFrom = INVALID_POSITION;
				break;

			case MotionEvent.ACTION_CANCEL:
				dragFrom = INVALID_POSITION;
				break;
		}
		// While a drag runs every event is consumed, so the list itself neither scrolls nor
		// clicks.
		return true;
	}
}

/*
 * Turns a single tap on a RecyclerView row into onItemClick with the row view and its adapter
 * position. It does this by feeding every intercepted touch to a GestureDetector and never
 * claiming the touch stream.
 */
package belmetra.searchtime.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row as onItemClick(row view, adapter position). Touches
 * are only watched, never taken, so scrolling works as before.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final OnItemClickListener mListener;
	private final GestureDetector mGestureDetector;

	public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
		mListener = listener;
		// Only onSingleTapUp returns true, so mGestureDetector.onTouchEvent reports true only on
		// the lift of a tap, not on scrolls, flings or long presses.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		boolean tapped = mGestureDetector.onTouchEvent(e);
		if (!tapped || mListener == null) {
			return false;
		}
		// Finds the row under the tap; a tap on empty space between or below rows finds none and
		// is ignored.
		View child = view.findChildViewUnder(e.getX(), e.getY());
		if (child == null) {
			return false;
		}
		int position = view.getChildAdapterPosition(child);
		// Rows with no adapter position, such as one being removed during a pending adapter
		// update, are not reported.
		if (position != RecyclerView.NO_POSITION) {
			mListener.onItemClick(child, position);
		}
		// Returning false even after a tap leaves the RecyclerView and its children to handle the
		// event as usual.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}

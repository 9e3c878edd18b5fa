package de.ralbeza;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the x position of a single-pointer touch gesture fixed at the position where the gesture started.
 * Events with more than one pointer are consumed.
 * It is used by listening to any View or ViewGroup object by adding it as OnTouchListener.<BR>
 * <BR>
 * Attention! The listener keeps its state throughout following events so always add a new instance
 * View.setOnTouchListener(new StableXTouchListener())
 * <BR>
 */
public class StableXTouchListener implements View.OnTouchListener {

	/**
	 * This is the x of the last ACTION_DOWN. It carries over between events, which is why each
	 * view needs its own instance.
	 */
	private float mx;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//There can be more than one pointer:
		if(event.getPointerCount() > 1) {
			// Returning true consumes multi-pointer events so they never reach the view.
			return true;
		}

		//Remember the x position on down and pin later events to it:
		switch(event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				mx = event.getX();
				break;

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// setLocation changes the event itself. Returning false then passes the pinned
				// event on to the view's default handling.
				event.setLocation(mx, event.getY());
				break;
		}

		//Event will be handled by the original/default listener:
		return false;
	}
}

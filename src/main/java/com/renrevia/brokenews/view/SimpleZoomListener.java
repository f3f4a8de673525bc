/*
 * Turns drags into pan changes on the ZoomState set through setZoomState, then notifies, so an
 * observing ImageZoomView redraws.
 */
package com.renrevia.brokenews.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pans a ZoomState as a finger drags over the view. A drag across the whole view width moves the
 * pan by one image width at zoom 1, and by less when zoomed in.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private ZoomState _state;
	private float _x;
	private float _y;

	public void setZoomState(ZoomState state) {
		_state = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down only records the start; setZoomState must come before the first move, which
			// reads _state.
			_x = x;
			_y = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging right shows more of the left side, so the pan point moves left.
			float dx = (_x - x) / v.getWidth();
			float dy = (_y - y) / v.getHeight();
			// Example: a 100px drag to the right on a 400px-wide view at zoom 2 gives dx -0.25 and
			// moves panX by -0.125.
			_state.setPanX(_state.getPanX() + dx / _state.getZoom());
			_state.setPanY(_state.getPanY() + dy / _state.getZoom());
			_state.notifyObservers();
			_x = x;
			_y = y;
			break;
		}
		// Consuming every event keeps the moves of the gesture coming here.
		return true;
	}
}

/*
 * Holds the one state that SimpleZoomListener writes and ImageZoomView observes and reads. All
 * three values start at 0, so zoom must be set before the view draws.
 */
package com.renrevia.brokenews.view;

import java.util.Observable;

/**
 * Pan and zoom of an ImageZoomView. Pan is the point of the image shown at the view's centre, as
 * fractions of the image width and height; zoom 1 fits the whole image in the view. Setters mark
 * the state changed only when a value differs, and observers hear of it on notifyObservers().
 */
public class ZoomState extends Observable {
	private float _panX;
	private float _panY;
	private float _zoom;

	public float getPanX() {
		return _panX;
	}

	public float getPanY() {
		return _panY;
	}

	public float getZoom() {
		return _zoom;
	}

	public void setPanX(float panX) {
		// An exact float comparison: setting the same value marks no change, and if no other
		// setter changed a value, notifyObservers then tells nobody.
		if (panX != _panX) {
			_panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != _panY) {
			_panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != _zoom) {
			_zoom = zoom;
			setChanged();
		}
	}
}

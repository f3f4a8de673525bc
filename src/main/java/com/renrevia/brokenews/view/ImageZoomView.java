/*
 * Shows part of a bitmap, scaled as a shared ZoomState says. It observes the state, so each
 * notifyObservers after a change invalidates the view. onDraw then works out which source
 * rectangle fills the view and clips it to the image.
 */
package com.renrevia.brokenews.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap zoomed and panned as its ZoomState says, and redraws whenever the state changes.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect _rectSrc = new Rect();
	private final Rect _rectDst = new Rect();
	private Bitmap _bitmap;
	private ZoomState _state;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		_bitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Leaving the old state keeps its later changes from redrawing this view.
		if (_state != null) {
			_state.deleteObserver(this);
		}
		_state = state;
		_state.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until both the image and the state are set.
		if (_bitmap == null || _state == null) {
			return;
		}
		// The zoom must be nonzero: ZoomState starts at 0, which makes scale 0 and the divisions
		// below infinite.
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = _bitmap.getWidth();
		int bitmapHeight = _bitmap.getHeight();

		// View pixels per image pixel: zoom 1 fits the whole image in the view.
		float scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight)
				* _state.getZoom();
		// The part of the image that fills the view, centred on the pan point.
		float left = _state.getPanX() * bitmapWidth - viewWidth / 2f / scale;
		float top = _state.getPanY() * bitmapHeight - viewHeight / 2f / scale;
		float right = left + viewWidth / scale;
		float bottom = top + viewHeight / scale;
		// Example: view 400x800, bitmap 800x800, zoom 1, pan 0.5 and 0.5 give a scale of 0.5,
		// source x 0 to 800 and y -400 to 1200; the clipping below turns that into source
		// 0,0-800,800 drawn at 0,200-400,600.
		float dstLeft = 0;
		float dstTop = 0;
		float dstRight = viewWidth;
		float dstBottom = viewHeight;

		// Parts outside the image are cut from both, leaving the background there.
		if (left < 0) {
			dstLeft = -left * scale;
			left = 0;
		}
		if (right > bitmapWidth) {
			dstRight -= (right - bitmapWidth) * scale;
			right = bitmapWidth;
		}
		if (top < 0) {
			dstTop = -top * scale;
			top = 0;
		}
		if (bottom > bitmapHeight) {
			dstBottom -= (bottom - bitmapHeight) * scale;
			bottom = bitmapHeight;
		}
		// Rounded to whole pixels, as Rect holds ints.
		_rectSrc.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
		_rectDst.set(Math.round(dstLeft), Math.round(dstTop), Math.round(dstRight), Math.round(dstBottom));

		canvas.drawBitmap(_bitmap, _rectSrc, _rectDst, _paint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}

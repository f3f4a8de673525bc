/*
 * Shows one picture, whose address comes in the "url" extra, in a zoomable view. The image loader
 * fetches it while a progress bar and a message are visible. Once the bitmap arrives, the view,
 * the touch listener and the two zoom buttons are all tied to one ZoomState. Each change to that
 * state is followed by notifyObservers, so its observers are told of it.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.renrevia.brokenews.view.ImageZoomView;
import com.renrevia.brokenews.view.SimpleZoomListener;
import com.renrevia.brokenews.view.ZoomState;
import com.renrevia.utility.ImageLoaderGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class PictureViewActivity extends Activity {

	private ImageZoomView _zoomView;
	private ZoomState _zoomState;
	private SimpleZoomListener _zoomListener;
	
	/**
	 * One lazily made state is shared by the zoom view, the touch listener and both buttons.
	 */
	private ZoomState _getZoomState() {
		if (_zoomState == null) {
			_zoomState = new ZoomState();
		}
		return _zoomState;
	}
	
	private SimpleZoomListener _getZoomListener() {
		if (_zoomListener == null) {
			_zoomListener = new SimpleZoomListener();
			// The listener is bound to that shared state as soon as it is created.
			_zoomListener.setZoomState(_getZoomState());
		}
		return _zoomListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picture_view);

		_getCloseButton().setOnClickListener(new ClickToCloseListener());
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		
		ImageLoader loader = ImageLoaderGenerator.getInstance(this).generate();
		// The loader reports progress through this listener. Failure and cancel do nothing, so in
		// those cases the progress views stay shown.
		loader.displayImage(url, (ImageView) findViewById(R.id.layout_mpic), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				_getProgressBar().setVisibility(View.VISIBLE);
				_getProgressMsgTextView().setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// Not recycled later: the image loader's memory cache holds it for the next viewer.
				_getProgressBar().setVisibility(View.GONE);
				_getProgressMsgTextView().setVisibility(View.GONE);
				
		        _getZoomView().setImage(bitmap);
		        
		        // The state and touch listener are attached only after the bitmap is set, and the
		        // zoom controls are wired only here, so the buttons do nothing before the image
		        // loads.
		        _getZoomView().setZoomState(_getZoomState());
		        _getZoomView().setOnTouchListener(_getZoomListener());
		        
		        _resetZoomState();
				
				ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.layout_pic_zoom_ctrl);
				zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each press adds 0.25 to the zoom: from the reset value 1, two presses
						// give 1.5, and one zoom-out press gives 0.75.
						_getZoomState().setZoom(_getZoomState().getZoom() + 0.25f);
						_getZoomState().notifyObservers();
					}	
				});
				zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_getZoomState().setZoom(_getZoomState().getZoom() - 0.25f);
						_getZoomState().notifyObservers();
					}
				});
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	private Button _getCloseButton() {
		return (Button) findViewById(R.id.layout_pic_close_btn);
	}
	
	/**
	 * Unlike the progress bar, this view is not cached and is looked up on each call.
	 */
	private TextView _getProgressMsgTextView() {
		return (TextView) findViewById(R.id.layout_pic_progress_msg);
	}
	
	private ProgressBar _progressBar;
	
	private ProgressBar _getProgressBar() {
		if (_progressBar == null) {
			
			_progressBar = (ProgressBar) findViewById(R.id.layout_pic_progress_bar);
		}
		
		return _progressBar;
	}

	private ImageZoomView _getZoomView() {
		if (_zoomView == null) {
			_zoomView = (ImageZoomView) findViewById(R.id.layout_pic_zoom_view);
		}

		return _zoomView;
	}
	
	/**
	 * Sets pan to 0.5 on both axes and zoom back to 1, then notifies once, after all three are
	 * set.
	 */
	private void _resetZoomState() {
        _getZoomState().setPanX(0.5f);
        _getZoomState().setPanY(0.5f);
        _getZoomState().setZoom(1f);

        _getZoomState().notifyObservers();
	}
	
	class ClickToCloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PictureViewActivity.this.finish();
		}
	}
	
}

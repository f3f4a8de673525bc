/*
 * A list header whose visible height the list sets while the user pulls. It holds an arrow, a
 * progress bar and a hint; setState swaps them between normal, ready and refreshing, and
 * setVisibleHeight and getVisibleHeight change the container's height.
 */
package com.renrevia.brokenews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrevia.brokenews.activity.R;

/**
 * Header of XListView. The inflated container starts 0px high and grows with the pull, showing
 * the bottom of the fixed-height content.
 */
public class XListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private LinearLayout _container;
	private ImageView _arrowImageView;
	private ProgressBar _progressBar;
	private TextView _hintTextView;
	/**
	 * Starts at NORMAL, so a first setState(STATE_NORMAL) changes nothing.
	 */
	private int _state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// Inflated without a root, so the container's size comes only from the params given to
		// addView below.
		_container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(_container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setState(int state) {
		// A repeat of the current state is skipped, so repeated calls leave the views untouched.
		if (state == _state) {
			return;
		}

		// Only REFRESHING shows the progress bar; every other state shows the arrow.
		if (state == STATE_REFRESHING) {
			_getArrowImageView().setVisibility(View.INVISIBLE);
			_getProgressBar().setVisibility(View.VISIBLE);
		} else {
			_getArrowImageView().setVisibility(View.VISIBLE);
			_getProgressBar().setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_READY:
			_getHintTextView().setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			_getHintTextView().setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			_getHintTextView().setText(R.string.xlistview_header_hint_normal);
			break;
		}
		// Saved last, so an unknown value is stored too and drawn as NORMAL.
		_state = state;
	}

	public void setVisibleHeight(int height) {
		// Clamped, e.g. -20 becomes 0, so the container never gets a negative height.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _container.getLayoutParams();
		lp.height = height;
		_container.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return _container.getLayoutParams().height;
	}

	private ImageView _getArrowImageView() {
		if (_arrowImageView == null) {
			// Found inside the container, which addView made a descendant of this view.
			_arrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		}
		return _arrowImageView;
	}

	private ProgressBar _getProgressBar() {
		if (_progressBar == null) {
			_progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		}
		return _progressBar;
	}

	private TextView _getHintTextView() {
		if (_hintTextView == null) {
			_hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		}
		return _hintTextView;
	}
}

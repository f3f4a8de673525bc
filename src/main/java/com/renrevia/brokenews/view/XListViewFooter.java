/*
 * A list footer with a hint text and a progress bar. setState picks which one shows,
 * setBottomMargin and getBottomMargin track the pull, and hide and show collapse the content.
 * Child views are found lazily and cached after the inflate.
 */
package com.renrevia.brokenews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevia.brokenews.activity.R;

/**
 * Footer of XListView. Its content's bottom margin grows with a pull-up at the end of the list.
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * Any value other than READY and LOADING is drawn as NORMAL.
	 */
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private View _contentView;
	private View _progressBar;
	private TextView _hintView;

	public XListViewFooter(Context context) {
		super(context);
		// Inflated into this view, so the children are descendants that findViewById can reach.
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
	}

	public void setState(int state) {
		// Both are hidden first, so after the branch exactly one of them is visible.
		_getHintView().setVisibility(View.INVISIBLE);
		_getProgressBar().setVisibility(View.INVISIBLE);

		if (state == STATE_READY) {
			_getHintView().setVisibility(View.VISIBLE);
			_getHintView().setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			_getProgressBar().setVisibility(View.VISIBLE);
		} else {
			_getHintView().setVisibility(View.VISIBLE);
			_getHintView().setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// A negative height such as -15 becomes 0, so the margin never goes below zero.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = _getContentLayoutParams();
		lp.bottomMargin = height;
		_getContentView().setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// Read back from the same params setBottomMargin changes, so it reports the margin set
		// last, or the layout's own before any call.
		return _getContentLayoutParams().bottomMargin;
	}

	/**
	 * Keeps the footer in the list but gives its content no height.
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = _getContentLayoutParams();
		lp.height = 0;
		_getContentView().setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = _getContentLayoutParams();
		// Restores the height that hide() set to 0.
		lp.height = LayoutParams.WRAP_CONTENT;
		_getContentView().setLayoutParams(lp);
	}

	private LinearLayout.LayoutParams _getContentLayoutParams() {
		// The cast needs the content view to sit directly in a LinearLayout in the layout;
		// otherwise it throws ClassCastException.
		return (LinearLayout.LayoutParams) _getContentView().getLayoutParams();
	}

	private View _getContentView() {
		if (_contentView == null) {
			_contentView = findViewById(R.id.xlistview_footer_content);
		}
		return _contentView;
	}

	private View _getProgressBar() {
		if (_progressBar == null) {
			_progressBar = findViewById(R.id.xlistview_footer_progressbar);
		}
		return _progressBar;
	}

	private TextView _getHintView() {
		if (_hintView == null) {
			_hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		}
		return _hintView;
	}
}

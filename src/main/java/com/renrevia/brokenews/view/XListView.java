/*
 * Extends ListView with a pull-down refresh header and a load-more footer that can be pulled up or
 * clicked. While a touch moves, the drag distance is damped by OFFSET_RATIO. At the top of the
 * list it grows the header's visible height, and at the end it grows the footer's bottom margin.
 * On release, passing a threshold calls the IXListViewListener, and a Scroller then animates the
 * view back frame by frame in computeScroll, with _scrollBack saying which view it drives. A
 * refresh or load stays in progress, and pulls are ignored, until the caller ends it with
 * stopRefresh or stopLoadMore.
 */
package com.renrevia.brokenews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renrevia.brokenews.activity.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final float OFFSET_RATIO = 1.8f;
	
	/**
	 * Last raw Y of the gesture; -1 means there is no reference yet, so the next event records its
	 * own Y instead of producing a jump.
	 */
	private float _lastY = -1; 
	private Scroller _scroller;
	private OnScrollListener _scrollListener;
	private IXListViewListener _listViewListener;
	private boolean _isPullLoading;
	private XListViewHeader _headerView;
	private XListViewFooter _footerView;
	/**
	 * Item count as last reported to onScroll; the last visible position equal to _totalItemCount
	 * - 1 means the end of the list is on screen.
	 */
	private int _totalItemCount;
	/**
	 * Either SCROLLBACK_HEADER or SCROLLBACK_FOOTER; tells computeScroll whether the running
	 * animation sets the header height or the footer margin.
	 */
	private int _scrollBack;
	private boolean _enablePullLoad;
	private Context _context;
	private boolean _enableListeningTouch = true;
	private boolean _enablePullRefresh = true;
	private RelativeLayout _headerContentView;
	private TextView _headerTimeView;
	/**
	 * Height of the header's content block, measured after the first layout; it is both the
	 * refresh threshold and the height held while refreshing, and it stays 0 until that layout.
	 */
	private int _headerViewHeight;
	private boolean _isPullRefreshing = false;
	private boolean _isFooterReady = false;

	public XListView(Context context) {
		super(context);
		_initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_initWithContext(context);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		//确保 footer view 只被添加一次
		if(_isFooterReady == false){
			_isFooterReady = true;
			// The footer is created on first use here and added before the superclass call, so it
			// is in place when the adapter is set.
			addFooterView(_getFooterView());
		}
        super.setAdapter(adapter);
	}
	
	public void setListeningTouchEnable(boolean enable){
		this._enableListeningTouch = enable;
	}
	
	/**
	 * Hides only the header's content, so drags still stretch the header, but releasing never
	 * starts a refresh.
	 */
	public void setPullRefreshEnable(boolean enable) {
		_enablePullRefresh = enable;
		if (!_enablePullRefresh) {
			_getHeaderContentView().setVisibility(View.INVISIBLE);
		} else {
			_getHeaderContentView().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * enable or disable load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		_enablePullLoad = enable;
		if (!_enablePullLoad) {
			_getFooterView().hide();
			_getFooterView().setOnClickListener(null);
		} else {
			// Enabling clears a load still marked as running, so the footer starts in its normal
			// state and accepts a click or a pull.
			_isPullLoading = false;
			_getFooterView().show();
			_getFooterView().setState(XListViewFooter.STATE_NORMAL);
			// load more for user clicking
			_getFooterView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * The flag must be cleared first: _resetHeaderHeight keeps the header open while
	 * _isPullRefreshing is set, and once it is cleared the header animates back to 0.
	 */
	public void stopRefresh() {
		if (_isPullRefreshing == true) {
			_isPullRefreshing = false;
			_resetHeaderHeight();
		}
	}

	/**
	 * Ends a load; only the footer state is reset, because its margin was already animated back on
	 * release.
	 */
	public void stopLoadMore() {
		if (_isPullLoading == true) {
			_isPullLoading = false;
			_getFooterView().setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		_getHeaderTimeView().setText(time);
	}

	/**
	 * Guarded by _isPullLoading, so repeated clicks or pulls during a load call onLoadMore only
	 * once.
	 */
	public void startLoadMore() {
		if (_isPullLoading == false) {
			_isPullLoading = true;
			_getFooterView().setState(XListViewFooter.STATE_LOADING);
			if (_listViewListener != null) {
				_listViewListener.onLoadMore();
			}
		}
	}
	
	/**
	 * Refresh started from code: the header is grown by _headerViewHeight. A header that was at 0
	 * then sits exactly at the content height, which _resetHeaderHeight leaves open until
	 * stopRefresh. A header that was already partly open is animated back to that height.
	 */
	public void startRefresh() {
		if (_isPullRefreshing == false) {
			_isPullRefreshing = true;
			_getHeaderView().setState(XListViewHeader.STATE_REFRESHING);
			_updateHeaderHeight(_headerViewHeight);
			if (_listViewListener != null) {
				_listViewListener.onRefresh();
			}
			_resetHeaderHeight();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_enableListeningTouch == false) {
			return super.onTouchEvent(event);
		}
		
		// While a refresh or load is running, pulls are ignored and events go straight to the
		// list.
		if (_isPullLoading == true || _isPullRefreshing == true) {
			return super.onTouchEvent(event);
		}
		
		// Covers gestures whose ACTION_DOWN this method did not handle, such as one that began
		// while a load was running.
		if (_lastY == -1) {
			_lastY = event.getRawY();
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			final float deltaY = event.getRawY() - _lastY;
			_lastY = event.getRawY();
			// At the top, a downward drag, or any drag while the header is open, resizes the
			// header; dividing by 1.8 means a 90 px finger move opens it by 50 px.
			if (getFirstVisiblePosition() == 0
					&& (_getHeaderView().getVisibleHeight() > 0 || deltaY > 0)) {
				
				_updateHeaderHeight(deltaY / OFFSET_RATIO);
				invokeOnScrolling();
				
			} else if (getLastVisiblePosition() == _totalItemCount - 1
					&& (_getFooterView().getBottomMargin() > 0 || deltaY < 0)) {
				
				// The sign is flipped, so an upward drag (negative deltaY) enlarges the footer
				// margin.
				_updateFooterHeight(-deltaY / OFFSET_RATIO);
				
			}
			break;
		// Any other action, such as ACTION_UP or ACTION_CANCEL, ends the pull and decides whether
		// to refresh or load.
		default:
			_lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (_enablePullRefresh
						&& _getHeaderView().getVisibleHeight() > _headerViewHeight) {
					// Released with the header taller than its content: marking it as refreshing
					// makes the following reset shrink it to the content height instead of 0.
					_isPullRefreshing = true;
					_getHeaderView().setState(XListViewHeader.STATE_REFRESHING);
					if (_listViewListener != null) {
						_listViewListener.onRefresh();
					}
				}
				_resetHeaderHeight();
			}
			if (getLastVisiblePosition() == _totalItemCount - 1) {
				// invoke load more.
				if (_enablePullLoad
						&& _getFooterView().getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					// The 50 px margin threshold corresponds to about 90 px of finger travel after
					// the 1.8 damping.
					startLoadMore();
				}
				_resetFooterHeight();
			}
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks keep working
		// alongside the pull.
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// On each frame while the Scroller runs, its current Y becomes the header height or the
		// footer margin, and postInvalidate requests the next frame until the animation ends.
		if (_getScroller().computeScrollOffset()) {
			if (_scrollBack == SCROLLBACK_HEADER) {
				_getHeaderView().setVisibleHeight(_getScroller().getCurrY());
			} else {
				_getFooterView().setBottomMargin(_getScroller().getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The view registers itself with the superclass as the real scroll listener, so a caller's
		// listener is kept here and called from the two callbacks below.
		_scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (_scrollListener != null) {
			_scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding; onTouchEvent compares the last visible position against it.
		_totalItemCount = totalItemCount;
		if (_scrollListener != null) {
			_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		_listViewListener = l;
	}

	/**
	 * Only listeners that also implement OnXScrollListener hear about header drags and scroll-back
	 * frames.
	 */
	private void invokeOnScrolling() {
		if (_scrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) _scrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Adds the damped delta to the header height. Unless refresh is disabled or already running,
	 * it then shows READY once the height passes the content height, and NORMAL otherwise.
	 */
	private void _updateHeaderHeight(float delta) {
		_getHeaderView().setVisibleHeight(
				(int) delta + _getHeaderView().getVisibleHeight());
		if (_enablePullRefresh && !_isPullRefreshing) { 
			if (_getHeaderView().getVisibleHeight() > _headerViewHeight) {
				_getHeaderView().setState(XListViewHeader.STATE_READY);
			} else {
				_getHeaderView().setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row while the header grows.
		setSelection(0); 
	}

	/**
	 * Chooses where the header settles. At 0 it does nothing. While refreshing at or below the
	 * content height it is left open. While refreshing above that height it shrinks to the content
	 * height (150 with content 100 scrolls by -50). Otherwise it closes to 0.
	 */
	private void _resetHeaderHeight() {
		int height = _getHeaderView().getVisibleHeight();
		if (height == 0) 
			return;
		if (_isPullRefreshing && height <= _headerViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (_isPullRefreshing && height > _headerViewHeight) {
			finalHeight = _headerViewHeight;
		}
		_scrollBack = SCROLLBACK_HEADER;
		_getScroller().startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	/**
	 * Unlike the header, the margin is set directly; READY above 50 px shows that a release will
	 * load.
	 */
	private void _updateFooterHeight(float delta) {
		int height = _getFooterView().getBottomMargin() + (int) delta;
		if (_enablePullLoad && !_isPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { 
				_getFooterView().setState(XListViewFooter.STATE_READY);
			} else {
				_getFooterView().setState(XListViewFooter.STATE_NORMAL);
			}
		}
		_getFooterView().setBottomMargin(height);
	}

	/**
	 * Animates a positive footer margin back to 0 over SCROLL_DURATION ms.
	 */
	private void _resetFooterHeight() {
		int bottomMargin = _getFooterView().getBottomMargin();
		if (bottomMargin > 0) {
			_scrollBack = SCROLLBACK_FOOTER;
			_getScroller().startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * The superclass scroll listener and the header are set up at construction; the footer waits
	 * for setAdapter.
	 */
	private void _initWithContext(Context context) {
		_context = context;
		super.setOnScrollListener(this);
		
		addHeaderView(_getHeaderView());
	}
	
	private Context _getContext(){
		return _context;
	}

	/**
	 * Created lazily with a decelerating curve, so scroll-back starts fast and slows near its
	 * target.
	 */
	private Scroller _getScroller() {
		if (_scroller == null) {
			_scroller = new Scroller(_getContext(), new DecelerateInterpolator());
		}
		return _scroller;
	}
	
	private XListViewHeader _getHeaderView() {
		if (_headerView == null) {
			// init header view.
			_headerView = new XListViewHeader(_getContext());
			
			// header height will be available only after layout. 
			// so, set listener to callback.
			_headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The content height, not the whole header's height, becomes the pull
					// threshold.
					_headerViewHeight = _getHeaderContentView().getHeight();
					XListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		return _headerView;
	}
	
	/**
	 * Looked up once inside the header and cached; the time view below works the same way.
	 */
	private RelativeLayout _getHeaderContentView() {
		if (_headerContentView == null) {
			_headerContentView =(RelativeLayout) _getHeaderView().findViewById(R.id.xlistview_header_content);
		}
		return _headerContentView;
	}
	
	private TextView _getHeaderTimeView() {
		if (_headerTimeView == null) {
			_headerTimeView = (TextView) _getHeaderView().findViewById(R.id.xlistview_header_time);
		}
		return _headerTimeView;
	}
	
	/**
	 * Created lazily, since setPullLoadEnable may reach it before setAdapter adds it to the list.
	 */
	private XListViewFooter _getFooterView() {
		if (_footerView == null) {
			_footerView = new XListViewFooter(_getContext());
		}
		return _footerView;
	}
	
	/**
	 * Receives onRefresh when a pull past the header's content height is released or startRefresh
	 * runs. Receives onLoadMore when the footer is clicked, pulled past 50 px, or startLoadMore
	 * runs.
	 */
	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	/**
	 * A scroll listener that is also told, through onXScrolling, about each header drag step and
	 * each scroll-back frame.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}
}

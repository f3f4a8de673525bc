/*
 * Shows a list of posts that starts from the saved ones and changes by pull-to-refresh or
 * load-more. Both run the service call on a new thread and post a message to _listHandler. On the
 * UI thread, that handler clears or appends items in the shared list, tells the adapter and stops
 * the list's spinners. The back key and the options menu are handed to a MenuManager. At start an
 * upgrade check runs in the background, and a forced upgrade brings up a dialog that opens the new
 * package's URL.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.renrevia.brokenews.logic.AppRuntimeStatus;
import com.renrevia.brokenews.logic.UpgradeChecker;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.view.MenuManager;
import com.renrevia.brokenews.view.XListView;
import com.renrevia.utility.ViewDateHelper;

import java.util.ArrayList;

public class MainActivity extends Activity implements XListView.IXListViewListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		
		// Saved posts go in before the adapter is set. The adapter is built on this same list
		// object, so later edits show once notifyDataSetChanged runs.
		_getListItems().addAll(_getBrokenewsService().findSaved());
		_getListView().setAdapter(_getListViewAdapter());
		_getRefreshButton().setOnClickListener(new ClickToRefreshListener());
		_getPublishGuideButton().setOnClickListener(new ClickToPublishListener());
		
		_checkUpgradeInBackground();
	}

	@Override
	protected void onResume() {
		// 需要刷新列表
		if (AppRuntimeStatus.getIsNeedRefreshPostListAndSetFalse()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
			_getListView().startRefresh();
		}
		
		super.onResume();
	}

	private XListView _listView;
	
	private PostListAdapter _listViewAdapter;
	
	ArrayList<Object> _listItems;
	
	/**
	 * Seconds since the epoch of the last successful refresh. It stays 0 until one succeeds, and
	 * until then the handler leaves the shown refresh time alone.
	 */
	private int _lastRefresh = 0;
	
	/**
	 * Built at field initialisation, while the activity is constructed on the UI thread, so
	 * messages from worker threads are handled there.
	 */
	private Handler _listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			Boolean isSuccess = data.getBoolean("isSuccess");
			String message = data.getString("message");
			@SuppressWarnings("unchecked")
			ArrayList<Post> posts = (ArrayList<Post>) msg.obj;
			
			// The worker's posts change the list here, on the UI thread, right before the adapter
			// is told.
			if (data.getBoolean("isClear")) {
				_getListItems().clear();
			}
			if (posts != null) {
				_getListItems().addAll(posts);
			}
			_getListViewAdapter().notifyDataSetChanged();
			
			// A failed request sends null posts, so nothing is added and the old items stay; only
			// the toast reports the failure.
			if (!isSuccess.booleanValue()) {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			
			// Both spinners are stopped whichever request ran, so one handler serves both refresh
			// and load-more.
			_getListView().stopRefresh();
			_getListView().stopLoadMore();
			if (_lastRefresh > 0) {
				_getListView().setRefreshTime(ViewDateHelper.timestampToFormatString(_lastRefresh));
			}
			super.handleMessage(msg);
		}
	};
	
	private MenuManager _menuManager;
	
	@Override
	public void onRefresh() {
		Thread thread = new Thread() {
			public void run() {
				try {
					ArrayList<Post> posts = _getBrokenewsService().refresh();
					// Stamped only after refresh returns without throwing; for example, 1,000,123
					// ms is stored as 1,000 seconds.
					_lastRefresh = (int)(System.currentTimeMillis() / 1000);
					// Old items are cleared only when a list came back. The handler clears them and
					// adds the new ones.
					_sendMessageToListHandler(true, "", posts, posts != null);
				} catch (Exception e) {
					_sendMessageToListHandler(false, e.getMessage(), null, false);
				}
			}
		};
		thread.start();
	}
	
	@Override
	public void onLoadMore() {
		Thread thread = new Thread() {
			public void run() {
				// The cursor is the last item's last-reply time. With an empty list it stays 0, so
				// loadMore(0) is called.
				int size = _getListItems().size();
				int beforeTime = 0;
				
				if (size > 0) {
					Post post = (Post)_getListItems().get(size - 1);
					beforeTime = post.getLastReplyTime();
				}
				
				try {
					ArrayList<Post> posts = _getBrokenewsService().loadMore(beforeTime);
					// An empty page is sent as a failure so that the toast explaining it shows.
					// Nothing is appended and the list is not cleared.
					if (posts.size() == 0) {
						_sendMessageToListHandler(false, "没有更多报料主题，刷新可查看新主题", posts, false);
					} else {
						_sendMessageToListHandler(true, "", posts, false);
					}
				} catch (Exception e) {
					_sendMessageToListHandler(false, e.getMessage(), null, false);
				}
			}
		};
		thread.start();
	}
	
	class ClickItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The clicked row maps to index position - 1, so position 1 opens the first post. The
			// post's fields reach PostDetailActivity as extras from toBundle.
			Post post = (Post)_getListItems().get(position - 1);
			Intent intent = new Intent();
			intent.putExtras(post.toBundle());
			intent.setClass(MainActivity.this, PostDetailActivity.class);
            startActivity(intent);
		}
	}
	
	class ClickToRefreshListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			_getListView().startRefresh();
		}
	}
	
	class ClickToPublishListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, PublishActivity.class);
            startActivity(intent);
		}
	}
	
	
	private XListView _getListView() {
		// Configured on first use, which onCreate triggers through setAdapter: pull-to-load is
		// enabled and this activity gets the refresh and load-more callbacks.
		if (_listView == null) {
			_listView = (XListView)findViewById(R.id.layout_list_news_view);
			_listView.setPullLoadEnable(true);
			_listView.setXListViewListener(this);
			_listView.setOnItemClickListener(new ClickItemListener());
		}
		
		return _listView;
	}
	
	private PostListAdapter _getListViewAdapter() {
		if (_listViewAdapter == null) {
			_listViewAdapter = new PostListAdapter(this, _getListItems());
		}
		
		return _listViewAdapter;
	}
	
	private ArrayList<Object> _getListItems() {
		if (_listItems == null) {
			_listItems = new ArrayList<Object>();
		}
		
		return _listItems;
	}
	
	/**
	 * The posts go with the message, for the handler to add after it has cleared the list when
	 * isClear is true.
	 */
	private void _sendMessageToListHandler(Boolean isSuccess, String message, ArrayList<Post> posts, Boolean isClear) {
		Message msg = _getListHandler().obtainMessage();
		// The posts ride in msg.obj rather than the Bundle, so the handler receives the same
		// ArrayList object.
		msg.obj = posts;
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", isSuccess);
		data.putBoolean("isClear", isClear);
		data.putString("message", message);
		msg.setData(data);
		_getListHandler().sendMessage(msg);
	}
	
	private Handler _getListHandler() {
		return _listHandler;
	}
	
	private Button _getRefreshButton() {
		return (Button)findViewById(R.id.layout_refresh_btn);
	}
	
	private Button _getPublishGuideButton() {
		return (Button)findViewById(R.id.layout_publish_btn);
	}
	
	private BrokenewsService _getBrokenewsService() {
		return BrokenewsService.getInstance(getApplicationContext());
	}
	
	// 用户状态管理 --- 开始
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // The back key is consumed by returning true, and MenuManager decides how the screen
	    // finishes. Other keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	_getMenuManager().clickToFinish();
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        _getMenuManager().onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        _getMenuManager().onPrepareOptionsMenu(menu);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    private MenuManager _getMenuManager() {
    	if (_menuManager == null) {
    		_menuManager = new MenuManager(this);
    	}
    	
    	return _menuManager;
    }
    // 用户状态管理 --- 结束
    
    // 检查新版本升级 --- 开始
    private void _checkUpgradeInBackground() {
    	Thread thread = new Thread() {
    		public void run() {
    			// Any exception from check is swallowed and the checker is sent anyway, so the
    			// handler sees whatever values it holds after a failed check.
    			UpgradeChecker checker = new UpgradeChecker();
    			try {
    				checker.check();
    			} catch (Exception e) {}
    			_sendMessageToUpgradeHandler(checker);
    		}
    	};
    	thread.start();
    }
    
    private void _sendMessageToUpgradeHandler(UpgradeChecker checker) {
		Message msg = _getUpgradeHandler().obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("needForce", checker.needForce());
		data.putString("noticeTitle", checker.getNoticeTitle());
		data.putString("noticeMessage", checker.getNoticeMessage());
		data.putString("packUrl", checker.getPackUrl());
		msg.setData(data);
		_getUpgradeHandler().sendMessage(msg);
    }
    
    private Handler _upgradeHandler = new Handler() {
    	// Kept on the handler rather than captured per message, so the dialog's button reads the
    	// URL of the latest message at the moment it is clicked.
    	String _packUrl = "";
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			Boolean needForce = data.getBoolean("needForce");
			String noticeTitle = data.getString("noticeTitle");
			String noticeMessage = data.getString("noticeMessage");
			_packUrl = data.getString("packUrl");
			
			// Only a forced upgrade shows anything; any other result is dropped without notice.
			if (needForce) {
				new AlertDialog.Builder(MainActivity.this)
				.setTitle(noticeTitle)
				.setMessage(noticeMessage)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Toast.makeText(
								MainActivity.this, 
								"开始下载新版本", 
								Toast.LENGTH_SHORT
						).show();
						Uri uri = Uri.parse(_packUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				})
				.show()
				;
			}
			super.handleMessage(msg);
		}
	};
	
    private Handler _getUpgradeHandler() {
    	return _upgradeHandler;
    }
    // 检查新版本升级 --- 结束
}

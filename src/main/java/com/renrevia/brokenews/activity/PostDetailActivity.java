/*
 * Shows one post and its replies in one list: the post is the first item and the replies follow
 * it. Replies come from the service in pages on background threads. A worker thread in onLoadMore
 * asks for replies after the last one shown and hands the result to _listHandler, which appends
 * them on the UI thread, raises the post's reply count and notifies the shared adapter. onResume
 * also appends a reply handed over through AppRuntimeStatus when it belongs to this post. The back
 * button finishes the screen and the reply button opens ReplyActivity with the post id.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevia.brokenews.logic.AppRuntimeStatus;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.service.Reply;
import com.renrevia.brokenews.view.XListView;

import java.util.ArrayList;

public class PostDetailActivity extends Activity implements XListView.IXListViewListener {
	private XListView _listView;
	private PostDetailAdapter _listViewAdapter;
	private Post _post;
	/**
	 * This same list object is passed to the adapter. Index 0 holds the Post and every later index
	 * holds a Reply, which onLoadMore and _updateReplies rely on.
	 */
	ArrayList<Object> _listItems;
	/**
	 * True only until the first load result is handled, so an empty first page ends quietly
	 * instead of showing the no-more-replies toast.
	 */
	private boolean _isFirstLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post_detail);
		// Runs first so the post sits at index 0 before any reply is added.
		_renderDetail();
		// Arms the first-load flag before loading starts.
		_getAndSetIsFirstLoad(true);
		_getListView().startLoadMore();
		_getListView().setAdapter(_getListViewAdapter());
		_bindGuideButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Reply lastReply = AppRuntimeStatus.getPostLastReplyAndSetNull();

		// A reply for another post is dropped, not shown here.
		if (lastReply != null && lastReply.getPostId() == _getPost().getId()) {
			_getListItems().add(lastReply);
			_updateReplies();
			_getListViewAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// do nothing
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			public void run() {
				int size = _getListItems().size();
				int afterTime = 0;
				// With only the post in the list, afterTime stays 0. Otherwise it is the last
				// reply's publish time, e.g. [post, reply at 100, reply at 200] gives 200.
				if (size > 1) {
					Reply lastReply = (Reply) _getListItems().get(size - 1);
					afterTime = lastReply.getPublishTime();
				}
				try {
					ArrayList<Reply> result = _getBrokenewsService()
							.loadMoreReplies(_getPost().getId(), afterTime);
					// Reads and clears the flag in one step, so only the first answer counts as
					// the first load.
					boolean isFirstLoad = _getAndSetIsFirstLoad(false);

					if (result.size() == 0) {
						if (isFirstLoad) {
							_sendMessageToListHandler(true, "", null);
						} else {
							_sendMessageToListHandler(false, "没有更多回复，稍后可以再试", null);
						}
					} else {
						_sendMessageToListHandler(true, "", result);
					}
				} catch (Exception e) {
					// Any failure, including the service throwing, is reported as a toast with the
					// exception's message.
					_sendMessageToListHandler(false, e.getMessage(), null);
				}
			}
		}.start();
	}

	private XListView _getListView() {
		if (_listView == null) {
			_listView = (XListView) findViewById(R.id.layout_post_reply_list);
			_listView.setPullLoadEnable(true);
			_listView.setListeningTouchEnable(false);
			_listView.setXListViewListener(this);
			_listView.setPullRefreshEnable(false);
		}
		return _listView;
	}

	private PostDetailAdapter _getListViewAdapter() {
		if (_listViewAdapter == null) {
			_listViewAdapter = new PostDetailAdapter(PostDetailActivity.this,
					_getListItems());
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
	 * Worker threads only post a status and the replies they loaded (null when none) here. The
	 * handler adds them and updates views on the thread that created it.
	 */
	private void _sendMessageToListHandler(Boolean isSuccess, String message, ArrayList<Reply> replies) {
		Message msg = _getListHandler().obtainMessage();
		msg.obj = replies;
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", isSuccess);
		data.putString("message", message);
		msg.setData(data);
		_getListHandler().sendMessage(msg);
	}

	private Handler _listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Boolean isSuccess = bundle.getBoolean("isSuccess");
			String message = bundle.getString("message");
			@SuppressWarnings("unchecked")
			ArrayList<Reply> replies = (ArrayList<Reply>) msg.obj;

			// The worker's replies are appended here, on the UI thread, right before the adapter
			// is notified. Both indicators are stopped, so whichever one is showing ends.
			if (replies != null) {
				_getListItems().addAll(replies);
				_updateReplies();
			}
			_getListViewAdapter().notifyDataSetChanged();

			if (!isSuccess) {
				Toast.makeText(PostDetailActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}

			_getListView().stopRefresh();
			_getListView().stopLoadMore();

			super.handleMessage(msg);
		}
	};

	private Handler _getListHandler() {
		return _listHandler;
	}

	/**
	 * Keeps the post's reply count at the larger of its stored count and the number of replies in
	 * the list. A stored 5 with 7 replies loaded gives 7, and a stored 10 with 3 loaded stays 10.
	 */
	private void _updateReplies() {
		Post post = (Post) _getListItems().get(0);
		int replies = _getListItems().size() - 1;
		replies = post.getReplies() >= replies ? post.getReplies() : replies;
		post.setReplies(replies);
	}

	/**
	 * Returns the previous flag value and stores the new one.
	 */
	private boolean _getAndSetIsFirstLoad(boolean is) {
		boolean res = _isFirstLoad;
		_isFirstLoad = is;
		return res;
	}

	private void _renderDetail() {
		TextView newsTitle = (TextView) findViewById(R.id.layout_post_title);

		newsTitle.setText(_getPost().getSubject());
		_getListItems().add(_getPost());
	}

	private Post _getPost() {
		if (_post == null) {
			// Built once from the intent extras and reused afterwards.
			_post = Post.fromBundle(getIntent().getExtras());
		}
		return _post;
	}

	private BrokenewsService _getBrokenewsService() {
		return BrokenewsService.getInstance(getApplicationContext());
	}

	private void _bindGuideButtons() {
		_getBackButton().setOnClickListener(new BackBtnClickListener());
		_getReplyButton().setOnClickListener(new ClickToReplyListener());
	}

	private Button _getReplyButton() {
		return (Button) findViewById(R.id.layout_detail_reply_btn);
	}

	private Button _getBackButton() {
		return (Button) findViewById(R.id.layout_detail_back_btn);
	}

	class BackBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class ClickToReplyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// ReplyActivity receives only the post id, under "postId".
			intent.putExtra("postId", _getPost().getId());
			intent.setClass(PostDetailActivity.this, ReplyActivity.class);
			startActivity(intent);
		}
	}
}

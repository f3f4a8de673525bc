/*
 * Lets a logged-in user send a new post with a title, content and an optional image picked through
 * ImageFetchHelper. A user who isn't logged in is sent to LoginActivity and this screen finishes.
 * On submit the inputs are checked, a non-cancelable progress dialog is shown and a worker thread
 * calls the service. The result returns through a Handler that closes the dialog and shows a
 * toast. A successful publish marks the post list for refresh and finishes the activity.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renrevia.brokenews.logic.AppRuntimeStatus;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.service.UserService;
import com.renrevia.brokenews.view.ImageFetchHelper;

public class PublishActivity extends Activity {
	private ImageFetchHelper _imageFetchHelper;
	private SubmitButtonListener _submitButtonListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() does not stop onCreate, so the layout, helper and listeners below are still set
		// up, which onDestroy depends on.
		_guideToLogin();
		setContentView(R.layout.layout_publish);

		_imageFetchHelper = new ImageFetchHelper(this,
				_getCameraButton(),
				_getAlbumButton(),
				_getImageView());
		_getBackButton().setOnClickListener(new ClickToBackListener());
		_submitButtonListener = new SubmitButtonListener();
		_getSubmitButton().setOnClickListener(_submitButtonListener);
		_listenTitleUnfocus();
	}

	@Override
	protected void onDestroy() {
		// The helper is released, and a publish's dialog closed, before the activity's own teardown.
		_getImageFetchHelper().destroy();
		_submitButtonListener._getProgressDialog().dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped without reaching the helper or super.
		if (resultCode == Activity.RESULT_OK) {
			_getImageFetchHelper().onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void _guideToLogin() {
		if (!_getUserService().getUser().isLogin()) {
			Toast.makeText(this, "登录后即可进行报料", Toast.LENGTH_SHORT).show();
			// The jumpTo extra names this screen for LoginActivity.
			Intent intent = new Intent().putExtra("jumpTo", "PublishActivity");
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void _listenTitleUnfocus() {
		_getTitleInput().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// When the title loses focus, the scroll view is scrolled to a y offset
						// equal to its bottom coordinate.
						if (!hasFocus) {
							ScrollView s = (ScrollView) findViewById(R.id.layout_publish_scroll);
							s.scrollTo(0, s.getBottom());
						}
					}
				});
	}

	class ClickToBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class SubmitButtonListener implements View.OnClickListener {
		private ProgressDialog _dialog;

		@Override
		public void onClick(View v) {
			// Only exactly empty strings are rejected, so whitespace-only input passes. The title
			// is checked before the content, so at most one toast shows per tap.
			if ("".equals(_getTitleInput().getText().toString())) {
				Toast.makeText(PublishActivity.this, "标题不能为空", Toast.LENGTH_LONG).show();
			} else if ("".equals(_getContentInput().getText().toString())) {
				Toast.makeText(PublishActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
			} else {
				// Shown on the UI thread before the worker starts; the handler dismisses it.
				_getProgressDialog().show();
				new Thread() {
					public void run() {
						_submit();
					}
				}.start();
			}
		}

		private void _submit() {
			try {
				// A blocking service call, run on the worker thread with the title, content and
				// the helper's image.
				Post post = _getBrokenewsService().publish(
						_getTitleInput().getText().toString(),
						_getContentInput().getText().toString(),
						_getImageFetchHelper().getImageForPublish());

				_sendMessageToHandler(
						true,
						post.isModerate() ?
								"报料成功，内容需要审核" :
								"报料成功");
				// Set before finish so the post list knows to reload.
				AppRuntimeStatus.setNeedRefreshPostList(true);
				finish();
			} catch (Exception e) {
				// The exception's message becomes the toast text.
				_sendMessageToHandler(false, e.getMessage());
			}
		}

		private ProgressDialog _getProgressDialog() {
			if (_dialog == null) {
				_dialog = new ProgressDialog(PublishActivity.this);
				_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_dialog.setMessage("正在发布，请等待");
				_dialog.setIndeterminate(true);
				// Back cannot hide the dialog while the publishing thread runs, so nothing is sent twice.
				_dialog.setCancelable(false);
				// Subtracting the current progress resets it to zero.
				_dialog.incrementProgressBy(-_dialog.getProgress());
			}
			return _dialog;
		}

		private void _sendMessageToHandler(Boolean isSuccess, String message) {
			Message msg = _handler.obtainMessage();
			Bundle data = new Bundle();
			data.putBoolean("isSuccess", isSuccess);
			data.putString("message", message);
			msg.setData(data);
			_handler.sendMessage(msg);
		}

		/**
		 * Created along with the listener in onCreate on the UI thread, so messages from the
		 * worker are handled there.
		 */
		private final Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				_getProgressDialog().dismiss();
				Bundle bundle = msg.getData();
				Boolean isSuccess = bundle.getBoolean("isSuccess");
				String message = bundle.getString("message");
				Toast.makeText(
						PublishActivity.this,
						message,
						isSuccess ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * This and the following view getters look the view up by id on every call.
	 */
	private Button _getSubmitButton() {
		return (Button) findViewById(R.id.layout_publish_submit);
	}

	private Button _getBackButton() {
		return (Button) findViewById(R.id.layout_publish_back_btn);
	}

	private ImageView _getImageView() {
		return (ImageView) findViewById(R.id.layout_publish_image);
	}

	private Button _getCameraButton() {
		return (Button) findViewById(R.id.layout_publish_camera_btn);
	}

	private Button _getAlbumButton() {
		return (Button) findViewById(R.id.layout_publish_album_btn);
	}

	private EditText _getContentInput() {
		return (EditText) findViewById(R.id.layout_publish_content_input);
	}

	private EditText _getTitleInput() {
		return (EditText) findViewById(R.id.layout_publish_title_input);
	}

	private BrokenewsService _getBrokenewsService() {
		return BrokenewsService.getInstance(getApplicationContext());
	}

	private UserService _getUserService() {
		return UserService.getInstance(getApplicationContext());
	}

	private ImageFetchHelper _getImageFetchHelper() {
		return _imageFetchHelper;
	}
}

/*
 * Signs a user in with a username and password typed into the layout's two fields. A click on
 * submit checks that both are non-empty, shows a spinner dialog and calls the user service on a
 * new thread. That thread reports back through a Handler, which dismisses the dialog and shows a
 * toast on the UI thread. After a successful login the screen may open the activity named by the
 * "jumpTo" extra, then closes itself.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renrevia.brokenews.service.UserService;

public class LoginActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		
		_getBackButton().setOnClickListener(new ClickToBackListener());
		_getRegisterButton().setOnClickListener(new ClickToRegisterListener());
		
		_initSubmit();
		
		_listenUsernameUnfocus();
	} 

	private void _listenUsernameUnfocus() {
		_getUsernameInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only losing focus acts: the scroll view moves down by 120 pixels, since scrollBy
				// takes pixels.
				if (!hasFocus) {
					ScrollView view = (ScrollView)findViewById(R.id.layout_login_scroll);
					view.scrollBy(0, 120);
				}
			}
		});
	}
	
	private void _initSubmit() {
		_getSubmitButton().setOnClickListener(new SubmitButtonListener());
	}
	
	private Button _getSubmitButton() {
		return (Button)findViewById(R.id.layout_login_submit);
	}
	
	private Button _getBackButton() {
		return (Button)findViewById(R.id.layout_login_back_btn);
	}
	
	private Button _getRegisterButton() {
		return (Button)findViewById(R.id.layout_login_register_btn);
	}
	
	private EditText _getUsernameInput() {
		return (EditText)findViewById(R.id.layout_login_username_input);
	}
	
	private EditText _getPasswordInput() {
		return (EditText)findViewById(R.id.layout_login_password_input);
	}
	
	class ClickToBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LoginActivity.this.finish();
		}
	}
	
	class ClickToRegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The register URL from UserService is opened with ACTION_VIEW, so whichever app
			// handles that URI shows it.
			String url = UserService.getInstance(getApplicationContext()).getRegisterUrl();
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	class SubmitButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the exact empty string is rejected, so a username of spaces passes. The
			// password is checked only once the username is filled, so each click shows at most
			// one warning.
			if ("".equals(_getUsernameInput().getText().toString())) {
				Toast.makeText(
					LoginActivity.this, 
					"用户名不能为空", 
					Toast.LENGTH_LONG
				).show();
			} else if ("".equals(_getPasswordInput().getText().toString())) {
				Toast.makeText(
					LoginActivity.this, 
					"密码不能为空", 
					Toast.LENGTH_LONG
				).show();
			} else {
				_getProgressDialog().show();
				Thread thread = new Thread() {
					public void run() {
						_submit();
					}
				};
				thread.start();
			}
		}
		
		/**
		 * Runs on the worker thread. On success the message is queued before the jump and finish,
		 * so the toast still shows after this screen closes. Any exception from login becomes a
		 * failure message carrying its text.
		 */
		private void _submit() {
			try {
				UserService.getInstance(getApplicationContext()).login(
					_getUsernameInput().getText().toString(), 
					_getPasswordInput().getText().toString()
				);
				
				_sendMessageToHandler(true, "登录成功");
				
				_jumpIfNeed();
				
				LoginActivity.this.finish();
			} catch (Exception e) {
				_sendMessageToHandler(false, e.getMessage());
			}
		}
		
		private ProgressDialog _dialog;
		
		/**
		 * Built once and reused by later submits. Being cancelable, it can be dismissed with the
		 * back key while the login still runs. incrementProgressBy with minus the current progress
		 * brings the progress to zero.
		 */
		private ProgressDialog _getProgressDialog() {
			if (_dialog == null) {
				_dialog = new ProgressDialog(LoginActivity.this);  
				_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
				_dialog.setMessage("正在登录，请等待");  
				_dialog.setIndeterminate(true);  
				_dialog.setCancelable(true);  
				_dialog.incrementProgressBy(-_dialog.getProgress());
			}
				
			return _dialog;
		}
		
		/**
		 * Created with the listener in onCreate on the UI thread, so it binds to the main looper
		 * and may safely touch the dialog and toasts.
		 */
		private final Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				_getProgressDialog().dismiss();
				
				Bundle data = msg.getData();
				Boolean isSuccess = data.getBoolean("isSuccess");
				String message = data.getString("message");
				
				// Failures stay on screen longer.
				Toast.makeText(
					LoginActivity.this, 
					message, 
					isSuccess ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG
				).show();
				
				super.handleMessage(msg);
			}
		};
		
		private void _sendMessageToHandler(Boolean isSuccess, String message) {
			Message msg = _handler.obtainMessage();
			Bundle data = new Bundle();
			data.putBoolean("isSuccess", isSuccess);
			data.putString("message", message);
			msg.setData(data);
			_handler.sendMessage(msg);
		}
		
		private void _jumpIfNeed() {
			// _getStringParam prepends "" to the extra, so a missing "jumpTo" arrives as the text
			// "null". That matches neither activity name, and nothing is started.
			String jumpTo = _getStringParam("jumpTo");
			
			if ("".equals(jumpTo)) {
				return;
			}
			
			if ("PublishActivity".equals(jumpTo)) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, PublishActivity.class);
				startActivity(intent);
			} else if ("ReplyActivity".equals(jumpTo)) {
				Intent intent = new Intent();
				// The post id is 0 when the caller gave no "postId" extra.
				intent.putExtra("postId", _getIntParam("postId"));
				intent.setClass(LoginActivity.this, ReplyActivity.class);
				startActivity(intent);
			}
		}
		
		private String _getStringParam(String key) {
			return "" + getIntent().getStringExtra(key);
		}
		
		private int _getIntParam(String key) {
			return getIntent().getIntExtra(key, 0);
		}
	}
	
}

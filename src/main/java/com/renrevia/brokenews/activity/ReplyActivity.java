/*
 * Lets a logged-in user post a reply, with an optional picture, to the post whose id arrives in
 * the launching intent's "postId" extra. onCreate first sends users who are not logged in to
 * LoginActivity, then hands the camera button, album button and preview view to an
 * ImageFetchHelper and attaches the back and submit listeners. A submit shows a progress dialog
 * and calls the reply service on a worker thread. The worker reports its outcome through a
 * Handler, which closes the dialog and shows a toast on the main thread. A successful reply is
 * stored in AppRuntimeStatus, and the activity then finishes.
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
import android.widget.Toast;

import com.renrevia.brokenews.logic.AppRuntimeStatus;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Reply;
import com.renrevia.brokenews.service.UserService;
import com.renrevia.brokenews.view.ImageFetchHelper;

/**
 * 
 * 回复帖子
 */
public class ReplyActivity extends Activity {
	
	private ImageFetchHelper _imageFetchHelper;
	private SubmitButtonListener _submitButtonListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate, so even after redirecting to login, the layout and
		// listeners below are still set up.
		this._guideToLogin();
		this.setContentView(R.layout.layout_reply);
		// This has to follow setContentView, because findViewById returns null until the layout is
		// set.
		this._imageFetchHelper = new ImageFetchHelper(this, this._getCameraButton(), this._getAlbumButton(), this._getImageView());
		this._getBackButton().setOnClickListener(new ClickToBackListener());
		this._submitButtonListener = new SubmitButtonListener();
		this._getSubmitButton().setOnClickListener(this._submitButtonListener);
	}
    
    @Override
    protected void onDestroy() {
    	// Lets the image helper release what it holds, and a submit's dialog close, before the
    	// activity goes.
    	this._getImageFetchHelper().destroy();
    	// _getProgressDialog creates the dialog on demand, so this call also works when no submit
    	// was ever made.
    	this._submitButtonListener._getProgressDialog().dismiss();
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// Results other than RESULT_OK, such as a cancelled camera or album pick, are dropped here
    	// and reach neither the helper nor the superclass.
    	if (resultCode == RESULT_OK) {
			this._getImageFetchHelper().onActivityResult(requestCode, resultCode, data);
	    	super.onActivityResult(requestCode, resultCode, data);
		} 
    }
    
    /**
     * 	未登录指向登录页
     */
    private void _guideToLogin(){
    	if (!this._getUserService().getUser().isLogin()) {
    		Toast.makeText(this, "登录后即可进行回复", Toast.LENGTH_SHORT).show();
	    	// LoginActivity receives "jumpTo" naming this activity, along with the same post id
	    	// this activity was started with.
	    	Intent intent = new Intent().putExtra("jumpTo", "ReplyActivity");
	    	intent.putExtra("postId", this._getPostId());
	        intent.setClass(this, LoginActivity.class);
	        this.startActivity(intent);
	        this.finish();
		}
    }
    
    /**
     * 	获取提交按钮
     * @return
     */
	private Button _getSubmitButton() {
        return (Button)this.findViewById(R.id.layout_reply_submit);
    }
    
    /**
     * 	获取返回按钮
     * @return
     */
    private Button _getBackButton() {
    	return (Button)this.findViewById(R.id.layout_reply_back_btn);
    }

    /**
     * 	获取图片指示域
     * @return
     */
    private ImageView _getImageView() {
    	return (ImageView)this.findViewById(R.id.layout_reply_image);
    }
    
    /**
     * 	获取拍照按钮
     * @return
     */
    private Button _getCameraButton() {
    	return (Button)this.findViewById(R.id.layout_reply_camera_btn);
    }
    
    /**
     * 	获取相册按钮
     * @return
     */
    private Button _getAlbumButton() {
    	return (Button)this.findViewById(R.id.layout_reply_album_btn);
    }
    
    /**
     * 	获取图片获取助手
     * @return
     */
    private ImageFetchHelper _getImageFetchHelper() {
    	
    	return this._imageFetchHelper;
    }
    
    /**
     * 	获取帖子ID
     * @return
     */
    private int _getPostId() {
    	// Falls back to 0 when the intent carries no "postId" extra.
    	return this.getIntent().getIntExtra("postId", 0);
    }

	/**
	 * 文章服务
	 * @return
	 */
	private BrokenewsService _getBrokenewsService() {
		return BrokenewsService.getInstance(this.getApplicationContext());
	}
	
	/**
	 * 用户服务
	 * @return
	 */
	private UserService _getUserService() {
		return UserService.getInstance(this.getApplicationContext());
	}
	
    class ClickToBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ReplyActivity.this.finish();
		}
    }
    class SubmitButtonListener implements View.OnClickListener {

    	private ProgressDialog _dialog;
		
		/**
		 * 	处理消息
		 */
		private final Handler _handler = new Handler() {
			@Override
    		public void handleMessage(Message msg) {
				SubmitButtonListener.this._getProgressDialog().dismiss();
				Bundle bundle = msg.getData();
				Boolean isSuccess = bundle.getBoolean("isSuccess");
				String message = bundle.getString("message");
				// Success toasts are short, while failure toasts use the long duration so the
				// error text stays readable.
				Toast.makeText(ReplyActivity.this, message, isSuccess?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
				super.handleMessage(msg);
    		}
		};
		
		/**
		 * 	提交评论
		 */
		@Override
		public void onClick(View v) {
			
			// Only a completely empty string is rejected, so text made only of spaces still goes
			// to the service.
			if ("".equals(
					SubmitButtonListener.this._getContentInput().getText().toString())
				) {
				Toast.makeText(ReplyActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
				return;
            }
			// The dialog is shown before the worker starts and stays up until handleMessage
			// dismisses it.
			this._getProgressDialog().show();
			new Thread(){
			    public void run() {
			    	SubmitButtonListener.this._submit();
			    }
			}.start();
			
		}
		
		/**
		 * 	真正执行提交
		 */
		private void _submit() {
			try {
				// This runs on the worker thread, and any exception becomes a failure message
				// whose text is the exception's getMessage().
				Reply reply = _getBrokenewsService().reply(
					_getPostId(),
					SubmitButtonListener.this._getContentInput().getText().toString(),
					_getImageFetchHelper().getImageForPublish()
				);
				// The handler is notified before the reply is recorded and the activity finished;
				// on failure the activity stays open with the typed text.
				this._sendMessageToHandler(true, reply.isModerate()?"回复成功，内容需要审核":"回复成功");
				AppRuntimeStatus.setPostLastReply(reply);
				ReplyActivity.this.finish();
				
			} catch (Exception e) {
				this._sendMessageToHandler(false, e.getMessage());
			}
		}
		
		/**
		 * 	获取状态更新提示框
		 * @return
		 */
		private ProgressDialog _getProgressDialog() {
			if (this._dialog == null) {
				this._dialog = new ProgressDialog(ReplyActivity.this);
				this._dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this._dialog.setMessage("正在发布，请等待");
				this._dialog.setIndeterminate(true);
				// Back cannot hide the dialog while the submit thread runs, so nothing is sent twice.
				this._dialog.setCancelable(false);
				// Adds the negative of the current progress, which brings it back to zero; for
				// example, a progress of 5 adds -5.
				this._dialog.incrementProgressBy(-this._dialog.getProgress());
			}
			return this._dialog;
		}
		
		/**
		 * 	发送消息
		 * @param isSuccess
		 * @param message
		 */
		private void _sendMessageToHandler(Boolean isSuccess, String message) {
			// obtainMessage takes a pooled Message already targeted at this handler, and the
			// Bundle keys "isSuccess" and "message" must match the ones read in handleMessage.
			Message msg = this._handler.obtainMessage();
			Bundle data = new Bundle();
			data.putBoolean("isSuccess", isSuccess);
			data.putString("message", message);
			msg.setData(data);
			this._handler.sendMessage(msg);
		}
		
		/**
		 * 	获取内容输入域
		 * @return
		 */
		private EditText _getContentInput() {
			return (EditText)ReplyActivity.this.findViewById(R.id.layout_reply_content_input);
		}
    }
}

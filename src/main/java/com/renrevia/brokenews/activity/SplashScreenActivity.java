/*
 * Shows the splash layout, then runs a background task once per activity instance that initializes
 * the news service and waits about three seconds. After the wait it opens MainActivity and
 * finishes itself. Back presses are swallowed during the wait.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renrevia.brokenews.service.BrokenewsService;

/**
 * 
 * 启动画面
 */
public class SplashScreenActivity extends Activity {
    /**
     * This is set in onResume before the task starts, so the task is launched only once.
     */
    private boolean _isWelcomeStarted = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_splashscreen);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Resumed again during the wait (screen off and on), it starts no second task.
        if (!_isWelcomeStarted) {
            _isWelcomeStarted = true;
            new WelcomeTask().execute();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键
            // Returning true consumes the Back key, so the splash cannot be left before the task
            // hands over to MainActivity.
            return true; // 不执行默认动作
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 	开始执行
     */
    class WelcomeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... info) {
        	
        	// 初始化服务
        	try{
        		// Initialization errors are ignored, so a failed setup still leads to the main
        		// screen after the wait.
        		this._getBrokenewsService().initBrokenews();
        	}catch(Exception ignore){
        		 
        	}
        	
            // 让Splash画面停留约三秒钟
            int count = 0;
            // count runs through 0, 1 and 2, giving three one-second sleeps, about three seconds
            // in all; an interrupt ends the wait early.
            while (count <= 2) {
                try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
                count++;
            }
            return null;
        }

        /**
         * 	启动成功
         */
        @Override
        protected void onPostExecute(Void result) {
        	if (SplashScreenActivity.this != null){
                Intent intent = new Intent();
                intent.setClass(SplashScreenActivity.this, MainActivity.class);
                // onPostExecute runs on the main thread, and finishing after starting MainActivity
                // keeps the splash out of the back stack.
                SplashScreenActivity.this.startActivity(intent);
                SplashScreenActivity.this.finish();
        	}
        }
        
		/**
		 * 文章服务
		 * @return
		 */
		private BrokenewsService _getBrokenewsService() {
			return BrokenewsService.getInstance(SplashScreenActivity.this.getApplicationContext());
		}
    }

}

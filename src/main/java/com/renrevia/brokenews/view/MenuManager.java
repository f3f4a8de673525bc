/*
 * Builds the post list's options menu from the login state and handles its items. Login opens
 * LoginActivity, logout clears the stored token, and exit asks for confirmation before finishing
 * the activity.
 */
package com.renrevia.brokenews.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.renrevia.brokenews.activity.LoginActivity;
import com.renrevia.brokenews.service.UserService;

/**
 * Options menu and exit confirmation of the post list: log in or log out by login state, and exit.
 */
public class MenuManager {
	/**
	 * Login and logout take order 0 and exit takes order 1, so exit stays last.
	 */
	private static final int MENU_LOGIN = 1;
	private static final int MENU_LOGOUT = 2;
	private static final int MENU_EXIT = 3;

	private Activity _activity;

	public MenuManager(Activity activity) {
		_activity = activity;
	}

	/**
	 * Rebuilt every time the menu opens, so it follows logins made elsewhere.
	 */
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (_getUserService().getUser().isLogin()) {
			menu.add(Menu.NONE, MENU_LOGOUT, 0, "注销");
		} else {
			menu.add(Menu.NONE, MENU_LOGIN, 0, "登录");
		}
		menu.add(Menu.NONE, MENU_EXIT, 1, "退出");
	}

	public void onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LOGIN:
			Intent intent = new Intent();
			intent.setClass(_activity, LoginActivity.class);
			// Not started for a result; the new login state shows the next time the menu is
			// prepared.
			_activity.startActivity(intent);
			break;
		case MENU_LOGOUT:
			_getUserService().logout();
			Toast.makeText(_activity, "已注销", Toast.LENGTH_SHORT).show();
			break;
		case MENU_EXIT:
			clickToFinish();
			break;
		}
	}

	public void clickToFinish() {
		new AlertDialog.Builder(_activity)
			.setTitle("提示")
			.setMessage("确定要退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button finishes; the negative one has no listener and just
					// closes the dialog.
					_activity.finish();
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}

	private UserService _getUserService() {
		// The application context is what the UserService singleton keeps if this call creates it.
		return UserService.getInstance(_activity.getApplicationContext());
	}
}

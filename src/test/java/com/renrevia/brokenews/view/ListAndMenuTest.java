package com.renrevia.brokenews.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.activity.LoginActivity;
import com.renrevia.brokenews.activity.MainActivity;
import com.renrevia.brokenews.activity.R;
import com.renrevia.brokenews.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListAndMenuTest extends SiteTestCase {
	@Override
	protected String[] siteArgs() {
		return new String[] {"--posts", "stubs/posts.txt"};
	}

	/** A finger from y0 to y1 in ten steps, then lifted. */
	private static void drag(XListView list, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.layout_list_news_view);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		shadowOf(Looper.getMainLooper()).idle();

		// 90px of finger is 50px of header, below the 60px header: no refresh.
		drag(list, 10, 100);
		assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
		drag(list, 10, 300);
		assertEquals(main.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		// 10 posts between header and footer, and the refresh time shown.
		waitFor(() -> list.getAdapter().getCount() == 12 && time.getText().length() > 0);

		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 300, 100);
		waitFor(() -> list.getAdapter().getCount() == 14);
	}

	@Test
	public void menuFollowsLoginAndBackAsksBeforeExit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("登录", menu.getItem(0).getTitle());
		assertEquals("退出", menu.getItem(1).getTitle());
		main.onOptionsItemSelected(menu.getItem(0));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login();
		main.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("注销", menu.getItem(0).getTitle());
		main.onOptionsItemSelected(menu.getItem(0));
		assertEquals("已注销", ShadowToast.getTextOfLatestToast());
		assertFalse(UserService.getInstance(app()).getUser().isLogin());

		main.onOptionsItemSelected(menu.getItem(1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}

package com.renrevia.brokenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app from its launcher: the splash screen opens the post list, which shows the site's posts.
 * The README runs this test to show the app coming up against the stand-in site.
 */
public class AppStartTest extends SiteTestCase {
	@Override
	protected String[] siteArgs() {
		return new String[] {"--posts", "stubs/posts.txt"};
	}

	@Test
	public void splashOpensTheListWhichShowsTheSitesPosts() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(!splash.isFinishing());
		waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(BrokenewsService.getInstance(app()).getImageCacheDir().isDirectory());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		main.findViewById(R.id.layout_refresh_btn).performClick();
		XListView list = (XListView) main.findViewById(R.id.layout_list_news_view);
		ListAdapter adapter = list.getAdapter();
		waitFor(() -> adapter.getCount() == 12); // header, ten posts, footer
		View row = adapter.getView(1, null, list);
		assertEquals("停水通知", ((TextView) row.findViewById(R.id.post_title)).getText().toString());
		assertEquals("0", ((TextView) row.findViewById(R.id.post_replies)).getText().toString());
		for (int i = 1; i < 11; i++) {
			View shown = adapter.getView(i, null, list);
			System.out.println(((TextView) shown.findViewById(R.id.post_title)).getText() + " | "
					+ ((TextView) shown.findViewById(R.id.post_author)).getText() + " | "
					+ ((TextView) shown.findViewById(R.id.post_content)).getText());
		}
	}
}

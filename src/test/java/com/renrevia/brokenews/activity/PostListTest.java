package com.renrevia.brokenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.service.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PostListTest extends SiteTestCase {
	@Override
	protected String[] siteArgs() {
		return new String[] {"--posts", "stubs/posts.txt"};
	}

	private static String subject(Object post) {
		return ((Post) post).getSubject();
	}

	/** The site has answered, the main looper has not run yet: a layout pass must not throw. */
	private static void layOutBeforeTheHandler(ListView list) throws InterruptedException {
		Thread.sleep(1000);
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
	}

	@Test
	public void refreshLoadMoreAndSavedAfterRestart() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, main._listItems.size());
		main.findViewById(R.id.layout_refresh_btn).performClick();
		layOutBeforeTheHandler((ListView) main.findViewById(R.id.layout_list_news_view));
		waitFor(() -> main._listItems.size() == 10);
		assertEquals("停水通知", subject(main._listItems.get(0)));
		assertTrue(((Post) main._listItems.get(0)).getLastReplyTime() > ((Post) main._listItems.get(9)).getLastReplyTime());

		main.onLoadMore();
		waitFor(() -> main._listItems.size() == 12);
		assertEquals("东门路口积水严重", subject(main._listItems.get(11)));
		main.onLoadMore();
		waitFor(() -> "没有更多报料主题，刷新可查看新主题".equals(ShadowToast.getTextOfLatestToast()));

		restartApp();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(10, restarted._listItems.size());
		assertEquals("停水通知", subject(restarted._listItems.get(0)));
	}

	@Test
	public void detailLoadsRepliesAfterTheNewestShown() throws Exception {
		login();
		BrokenewsService service = BrokenewsService.getInstance(app());
		int postId = service.refresh().get(0).getId();
		for (int i = 1; i <= 12; i++) {
			service.reply(postId, "回复" + i, null);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.layout_list_news_view)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();

		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		waitFor(() -> detail._listItems.size() == 11);
		assertEquals("回复1", ((Reply) detail._listItems.get(1)).getContent());
		detail.onLoadMore();
		layOutBeforeTheHandler((ListView) detail.findViewById(R.id.layout_post_reply_list));
		waitFor(() -> detail._listItems.size() == 13);
		assertEquals("回复12", ((Reply) detail._listItems.get(12)).getContent());
		assertEquals(12, ((Post) detail._listItems.get(0)).getReplies());
		detail.onLoadMore();
		waitFor(() -> "没有更多回复，稍后可以再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noNetworkToastsReadableMessage() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_refresh_btn).performClick();
		waitFor(() -> "网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
	}
}

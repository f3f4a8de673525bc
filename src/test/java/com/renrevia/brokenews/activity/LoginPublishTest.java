package com.renrevia.brokenews.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.logic.AppRuntimeStatus;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.service.Reply;
import com.renrevia.brokenews.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

public class LoginPublishTest extends SiteTestCase {
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginRefusedThenAcceptedJumpsToReply() throws Exception {
		Intent intent = new Intent(app(), LoginActivity.class).putExtra("jumpTo", "ReplyActivity").putExtra("postId", 7);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.layout_login_submit).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.layout_login_register_btn).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(BuildConfig.SITE_URL + "/register", browser.getDataString());

		type(login, R.id.layout_login_username_input, "记者");
		type(login, R.id.layout_login_password_input, "p&ss");
		login.findViewById(R.id.layout_login_submit).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserService.getInstance(app()).getUser().isLogin());

		type(login, R.id.layout_login_password_input, "p&ss 密码");
		login.findViewById(R.id.layout_login_submit).performClick();
		waitFor(() -> login.isFinishing() && "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("postId", 0));
		restartApp();
		assertTrue(UserService.getInstance(app()).getUser().isLogin());
	}

	@Test
	public void publishAndReplyArriveUnchanged() throws Exception {
		PublishActivity guest = Robolectric.buildActivity(PublishActivity.class).setup().get();
		assertTrue(guest.isFinishing());
		assertEquals("PublishActivity", shadowOf(guest).getNextStartedActivity().getStringExtra("jumpTo"));

		login();
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		publish.findViewById(R.id.layout_publish_submit).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.layout_publish_title_input, "A & B 测试 %20");
		type(publish, R.id.layout_publish_content_input, "第一行\n二 + 三");
		publish.findViewById(R.id.layout_publish_submit).performClick();
		waitFor(() -> "报料成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppRuntimeStatus.getIsNeedRefreshPostListAndSetFalse());
		BrokenewsService service = BrokenewsService.getInstance(app());
		Post post = service.refresh().get(0);
		assertEquals("A & B 测试 %20", post.getSubject());
		assertEquals("第一行\n二 + 三", post.getContent());
		assertFalse(post.hasImage());

		Intent toDetail = new Intent(app(), PostDetailActivity.class).putExtras(post.toBundle());
		ActivityController<PostDetailActivity> detail = Robolectric.buildActivity(PostDetailActivity.class, toDetail).setup();
		View loading = detail.get().findViewById(R.id.xlistview_footer_progressbar);
		waitFor(() -> loading.getVisibility() != View.VISIBLE);
		Intent intent = new Intent(app(), ReplyActivity.class).putExtra("postId", post.getId());
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
		type(reply, R.id.layout_reply_content_input, "看到了 & 确认");
		reply.findViewById(R.id.layout_reply_submit).performClick();
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.pause().resume();
		assertEquals(2, detail.get()._listItems.size());
		assertEquals("看到了 & 确认", ((Reply) detail.get()._listItems.get(1)).getContent());
		assertEquals(1, ((Post) detail.get()._listItems.get(0)).getReplies());

		Reply photo = service.reply(post.getId(), "拍了照", writePng());
		try (InputStream in = new URL(photo.getMidImage()).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
		Post after = service.refresh().get(0);
		assertEquals(2, after.getReplies());
		assertEquals(photo.getPublishTime(), after.getLastReplyTime());
		detail.get().onLoadMore();
		waitFor(() -> detail.get()._listItems.size() == 3);
		ListView list = (ListView) detail.get().findViewById(R.id.layout_post_reply_list);
		list.getAdapter().getView(3, null, list).findViewById(R.id.reply_image).performClick();
		Intent picture = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(photo.getMidImage(), picture.getStringExtra("url"));
	}
}

package com.renrevia.brokenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.service.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A site that holds new posts and replies and asks for a forced upgrade. */
public class ModeratedSiteTest extends SiteTestCase {
	private static final String PACKAGE_URL = "http://127.0.0.1/brokenews-9.9.apk";

	@Override
	protected String[] siteArgs() {
		return new String[] {"--posts", "stubs/posts.txt", "--moderate",
				"--newest-version", "9.9", "--force", "--package-url", PACKAGE_URL};
	}

	@Test
	public void forcedUpgradeDialogOpensPackageUrl() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 9.9", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(PACKAGE_URL, intent.getDataString());
	}

	@Test
	public void newPostsAndRepliesAreHeld() throws Exception {
		login();
		BrokenewsService service = BrokenewsService.getInstance(app());
		Post post = service.publish("待审核", "带照片", writePng());
		assertTrue(post.isModerate() && post.hasImage());
		Post listed = service.refresh().get(0);
		assertEquals("停水通知", listed.getSubject());

		Reply reply = service.reply(listed.getId(), "待审核回复", null);
		assertTrue(reply.isModerate());
		assertTrue(service.loadMoreReplies(listed.getId(), 0).isEmpty());
		assertEquals(0, service.refresh().get(0).getReplies());
	}
}

package com.renrevia.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.widget.ImageView;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.activity.BuildConfig;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;
import com.renrevia.utility.http.HttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.TreeMap;

public class UtilityTest extends SiteTestCase {
	@Test
	public void imagesAreCachedOnDiscWhenStorageIsMounted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		BrokenewsService service = BrokenewsService.getInstance(app());
		service.initBrokenews();
		Post post = service.publish("有图", "内容", writePng());
		ImageLoaderGenerator.getInstance(app()).generate().displayImage(post.getSmallImage(), new ImageView(app()));
		File dir = service.getImageCacheDir();
		waitFor(() -> dir.list().length == 1);
	}

	@Test
	public void cutCountsWideCharactersTwiceAndJoinsOnlyWhenCut() {
		assertEquals("ab ...", StringHelper.cut("ab中文", 3, " ..."));
		assertEquals("ab中文", StringHelper.cut("ab中文", 6, " ..."));
		assertEquals("", StringHelper.cut(null, 6, " ..."));
	}

	@Test
	public void timesShowAsAgeThenAsDate() {
		int now = (int) (System.currentTimeMillis() / 1000);
		assertEquals("刚刚", ViewDateHelper.timestampToString(now));
		assertEquals("2分钟前", ViewDateHelper.timestampToString(now - 150));
		assertEquals("3小时前", ViewDateHelper.timestampToString(now - 3 * 3600 - 5));
		assertEquals(ViewDateHelper.timestampToFormatString(now - 90000), ViewDateHelper.timestampToString(now - 90000));
	}

	@Test
	public void apiParamsAreWrappedSortedAndEncoded() throws Exception {
		TreeMap<String, String> pairs = new TreeMap<String, String>(
				SiteApiProtocol.buildPairsWithPrefix(Collections.singletonMap("id", "7"), SiteApiProtocol.PARAM_KEY));
		pairs.put("app_key", "k");
		assertEquals("app_key=k&p[id]=7", SiteApiProtocol.buildQueryString(pairs));
		assertEquals("", SiteApiProtocol.buildQueryString(new TreeMap<String, String>()));
		// On a device whose model has a space, the site still reads every field of a GET.
		ShadowBuild.setModel("Pixel 7");
		login();
		BrokenewsService service = BrokenewsService.getInstance(app());
		Post post = service.publish("标题", "内容", null);
		service.reply(post.getId(), "回复", null);
		assertEquals(1, service.loadMoreReplies(post.getId(), 0).size());
	}

	@Test
	public void failingStatusThrows() {
		try {
			HttpClient.request(BuildConfig.SITE_URL + "/missing", "a=1", "GET");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}
}

package com.renrevia.brokenews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrevia.brokenews.activity.BuildConfig;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.UserService;
import com.renrevia.utility.ImageLoaderGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import site.StandInSite;

/**
 * Starts the stand-in site on a free port, points the app at it and builds the app's singletons
 * anew, so each test starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestCase {
	protected static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	private StandInSite _site;

	/** Extra arguments for the stand-in site. */
	protected String[] siteArgs() {
		return new String[0];
	}

	@Before
	public void startSite() throws Exception {
		String[] extra = siteArgs();
		String[] args = new String[extra.length + 2];
		args[0] = "--port";
		args[1] = "0";
		System.arraycopy(extra, 0, args, 2, extra.length);
		_site = StandInSite.start(args);
		BuildConfig.SITE_URL = "http://127.0.0.1:" + _site.getPort();
		restartApp();
	}

	@After
	public void stopSite() {
		_site.stop();
	}

	/** As after a restart: the singletons are built anew, stored preferences stay. */
	protected static void restartApp() throws Exception {
		for (Class<?> type : new Class<?>[] {BrokenewsService.class, UserService.class, ImageLoaderGenerator.class}) {
			Field field = type.getDeclaredField("_instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Polls for a few seconds, running the main looper's messages meanwhile. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void login() throws Exception {
		UserService.getInstance(app()).login("reporter", "secret");
	}

	protected static String writePng() throws Exception {
		File file = new File(app().getCacheDir(), "photo.png");
		Files.write(file.toPath(), PNG);
		return file.getPath();
	}
}

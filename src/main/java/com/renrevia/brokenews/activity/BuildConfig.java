package com.renrevia.brokenews.activity;

public final class BuildConfig {
	public static final boolean DEBUG = true;

	/**
	 * The site's address, by default the stand-in on this machine. Not final, so tests (or
	 * -Dbrokenews.site=...) can point it at a stand-in on another port; services read it on each
	 * request.
	 */
	public static String SITE_URL = System.getProperty("brokenews.site", "http://127.0.0.1:8808");
	public static final String APP_KEY = "brokenews_android";
	public static final String APP_SECRET = "brokenews_android_secret";
}

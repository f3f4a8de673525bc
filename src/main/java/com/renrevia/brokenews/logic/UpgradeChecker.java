/*
 * Fetches upgrade facts from the site's "app.upgrade" call and holds them for the getters, so
 * check() must run before they say anything. Unlike BrokenewsService it sends no user auth and
 * does not test the connection first.
 */
package com.renrevia.brokenews.logic;

import com.renrevia.brokenews.activity.BuildConfig;
import com.renrevia.utility.SiteApiClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the site about the version SiteApiClient sends (app_v). Before an answer, needForce() is
 * false and the texts are "".
 */
public class UpgradeChecker {
	private boolean _needForce = false;
	private String _noticeTitle = "";
	private String _noticeMessage = "";
	private String _packUrl = "";

	public void check() throws Exception {
		SiteApiClient client = new SiteApiClient(BuildConfig.APP_KEY, BuildConfig.APP_SECRET,
				BuildConfig.SITE_URL + "/api");
		JSONObject result = client.get("app.upgrade", new HashMap<String, String>());
		if (result.has("error")) {
			throw new Exception(result.getString("error"));
		}

		// Fields are set one by one, so a missing key throws JSONException after the earlier
		// fields have already changed.
		_needForce = result.getBoolean("force");
		_noticeTitle = result.getString("title");
		_noticeMessage = result.getString("message");
		_packUrl = result.getString("package_url");
	}

	public boolean needForce() {
		return _needForce;
	}

	public String getNoticeTitle() {
		return _noticeTitle;
	}

	public String getNoticeMessage() {
		return _noticeMessage;
	}

	public String getPackUrl() {
		return _packUrl;
	}
}

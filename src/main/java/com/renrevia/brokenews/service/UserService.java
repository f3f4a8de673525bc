/*
 * Keeps the login state as one token. It is read lazily from the "brokenews_user" preferences,
 * cached in _user, and rewritten on every login and logout through _setUser, which updates cache
 * and file together. Login reuses BrokenewsService's client and answer check, so it fails offline
 * before any request.
 */
package com.renrevia.brokenews.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrevia.brokenews.activity.BuildConfig;

import org.json.JSONObject;

/**
 * Login state, kept across restarts in SharedPreferences as the site's auth token.
 */
public class UserService {
	private static final String AUTH_KEY = "auth";

	private static UserService _instance = null;
	private Context _context;
	private User _user;

	private UserService(Context context) {
		_context = context;
	}

	public static UserService getInstance(Context context) {
		if (_instance == null) {
			_instance = new UserService(context);
		}

		return _instance;
	}

	/**
	 * Never null: an empty User when logged out.
	 */
	public User getUser() {
		if (_user == null) {
			// Read from preferences only once per process; later changes go through _setUser.
			_user = new User(_getPreferences().getString(AUTH_KEY, ""));
		}

		return _user;
	}

	/**
	 * Asks the site and stores the user; a refusal throws with the site's message.
	 */
	public void login(String username, String password) throws Exception {
		JSONObject result = BrokenewsService._checkAnswer(
				BrokenewsService._getSiteApiClient(_context).post("user.login",
						BrokenewsService._params("username", username, "password", password)));

		// A missing "user" or "auth" throws JSONException before _setUser runs, leaving the stored
		// login unchanged.
		_setUser(new User(result.getJSONObject("user").getString("auth")));
	}

	public void logout() {
		// Only the local token is cleared; no call goes to the site.
		_setUser(new User(""));
	}

	public String getRegisterUrl() {
		return BuildConfig.SITE_URL + "/register";
	}

	private void _setUser(User user) {
		_user = user;
		_getPreferences().edit().putString(AUTH_KEY, user.getAuth()).commit();
	}

	private SharedPreferences _getPreferences() {
		return _context.getSharedPreferences("brokenews_user", Context.MODE_PRIVATE);
	}
}

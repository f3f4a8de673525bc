/*
 * Wraps the auth token, readable only inside the service package; other code asks isLogin.
 */
package com.renrevia.brokenews.service;

/**
 * The app's user. Logged in while it holds the auth token the site issued at login.
 */
public class User {
	private String _auth;

	User(String auth) {
		_auth = auth;
	}

	String getAuth() {
		return _auth;
	}

	public boolean isLogin() {
		return !"".equals(_auth);
	}
}

/*
 * Carries two one-shot values between screens in static fields: a flag asking the post list to
 * reload, and the reply made last. All four methods lock the class, so a read and its clearing
 * happen together and only one caller receives each value.
 */
package com.renrevia.brokenews.logic;

import com.renrevia.brokenews.service.Reply;

/**
 * Hand-over between screens: each value is cleared by the read that takes it.
 */
public class AppRuntimeStatus {
	private static boolean _isNeedRefreshPostList = false;
	private static Reply _postLastReply = null;

	public static synchronized void setNeedRefreshPostList(boolean isNeed) {
		_isNeedRefreshPostList = isNeed;
	}

	public static synchronized boolean getIsNeedRefreshPostListAndSetFalse() {
		boolean isNeed = _isNeedRefreshPostList;
		_isNeedRefreshPostList = false;
		return isNeed;
	}

	public static synchronized void setPostLastReply(Reply reply) {
		_postLastReply = reply;
	}

	public static synchronized Reply getPostLastReplyAndSetNull() {
		Reply reply = _postLastReply;
		_postLastReply = null;
		return reply;
	}
}

/*
 * Holds one reply parsed from a site answer; it carries its post's id but no id of its own, and
 * unlike Post it has no Bundle form. The constructor is package-private, so only the service
 * classes build replies.
 */
package com.renrevia.brokenews.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to a post, as the site gives it. An empty image URL means no image.
 */
public class Reply {
	private int _postId;
	private String _content;
	private String _author;
	private int _publishTime;
	private String _smallImage;
	private String _midImage;
	private boolean _isModerate;

	/**
	 * post_id, content, author and publish_time are required and throw JSONException when absent;
	 * images default to "" and moderate to false.
	 */
	Reply(JSONObject json) throws JSONException {
		_postId = json.getInt("post_id");
		_content = json.getString("content");
		_author = json.getString("author");
		_publishTime = json.getInt("publish_time");
		_smallImage = json.optString("small_image", "");
		_midImage = json.optString("mid_image", "");
		_isModerate = json.optBoolean("moderate", false);
	}

	public int getPostId() {
		return _postId;
	}

	public String getContent() {
		return _content;
	}

	public String getAuthor() {
		return _author;
	}

	public int getPublishTime() {
		return _publishTime;
	}

	public String getSmallImage() {
		return _smallImage;
	}

	public String getMidImage() {
		return _midImage;
	}

	public boolean hasImage() {
		return !"".equals(_smallImage);
	}

	/**
	 * True when the site holds the reply for moderation.
	 */
	public boolean isModerate() {
		return _isModerate;
	}
}

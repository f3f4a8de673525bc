/*
 * Holds one post as parsed from a site answer and rebuilds it from a Bundle when it is handed
 * between activities. The JSON constructor is package-private, so posts come from the service
 * classes; after construction only the reply count can change.
 */
package com.renrevia.brokenews.service;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post (报料主题) as the site gives it. Times are Unix seconds, and an empty image URL means the
 * post has no image.
 */
public class Post {
	private int _id;
	private String _subject;
	private String _content;
	private String _author;
	private int _publishTime;
	private int _lastReplyTime;
	private int _replies;
	private String _smallImage;
	private String _midImage;
	private boolean _isModerate;

	private Post() {
	}

	/**
	 * id, subject, content, author, both times and replies are required and throw JSONException
	 * when absent; the images and the moderate flag are optional.
	 */
	Post(JSONObject json) throws JSONException {
		_id = json.getInt("id");
		_subject = json.getString("subject");
		_content = json.getString("content");
		_author = json.getString("author");
		_publishTime = json.getInt("publish_time");
		_lastReplyTime = json.getInt("last_reply_time");
		_replies = json.getInt("replies");
		_smallImage = json.optString("small_image", "");
		_midImage = json.optString("mid_image", "");
		_isModerate = json.optBoolean("moderate", false);
	}

	/**
	 * Every field goes into the bundle, so fromBundle gives the same post back.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// Bundle keys are camelCase and differ from the JSON keys; fromBundle must read the same
		// names.
		bundle.putInt("id", _id);
		bundle.putString("subject", _subject);
		bundle.putString("content", _content);
		bundle.putString("author", _author);
		bundle.putInt("publishTime", _publishTime);
		bundle.putInt("lastReplyTime", _lastReplyTime);
		bundle.putInt("replies", _replies);
		bundle.putString("smallImage", _smallImage);
		bundle.putString("midImage", _midImage);
		bundle.putBoolean("isModerate", _isModerate);
		return bundle;
	}

	public static Post fromBundle(Bundle bundle) {
		// The private empty constructor exists only for this path.
		Post post = new Post();
		// A key missing from the bundle reads as 0, null or false; a bundle not made by toBundle
		// can thus give a null smallImage, for which hasImage returns true.
		post._id = bundle.getInt("id");
		post._subject = bundle.getString("subject");
		post._content = bundle.getString("content");
		post._author = bundle.getString("author");
		post._publishTime = bundle.getInt("publishTime");
		post._lastReplyTime = bundle.getInt("lastReplyTime");
		post._replies = bundle.getInt("replies");
		post._smallImage = bundle.getString("smallImage");
		post._midImage = bundle.getString("midImage");
		post._isModerate = bundle.getBoolean("isModerate");
		return post;
	}

	public int getId() {
		return _id;
	}

	public String getSubject() {
		return _subject;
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

	public int getLastReplyTime() {
		return _lastReplyTime;
	}

	public int getReplies() {
		return _replies;
	}

	public void setReplies(int replies) {
		_replies = replies;
	}

	public String getSmallImage() {
		return _smallImage;
	}

	public String getMidImage() {
		return _midImage;
	}

	public boolean hasImage() {
		// Only the small image decides; midImage is not consulted.
		return !"".equals(_smallImage);
	}

	/**
	 * True when the site holds the post for moderation.
	 */
	public boolean isModerate() {
		return _isModerate;
	}
}

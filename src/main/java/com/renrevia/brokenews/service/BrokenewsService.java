/*
 * Fetches, caches and publishes posts and replies through the site's API. One instance per process
 * keeps the Context of the first getInstance call. Each request gets a fresh client carrying the
 * current user's auth, and every answer passes _checkAnswer before parsing. refresh stores the raw
 * first-page JSON in the "brokenews_posts" preferences so findSaved can rebuild the list offline,
 * while loadMore pages back by last-reply time. UserService reuses the package-level helpers for
 * its login.
 */
package com.renrevia.brokenews.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrevia.brokenews.activity.BuildConfig;
import com.renrevia.utility.FileOperator;
import com.renrevia.utility.NetworkDetecter;
import com.renrevia.utility.SiteApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts and replies from the site. Every call asks the site at BuildConfig.SITE_URL as it is at
 * that moment, and fails with a readable message when there is no network.
 */
public class BrokenewsService {
	private static final String SAVED_POSTS_KEY = "savedPosts";

	private static BrokenewsService _instance = null;
	private Context _context;

	private BrokenewsService(Context context) {
		_context = context;
	}

	/**
	 * Later calls return the first instance, whatever context they pass.
	 */
	public static BrokenewsService getInstance(Context context) {
		if (_instance == null) {
			_instance = new BrokenewsService(context);
		}

		return _instance;
	}

	public void initBrokenews() {
		// Creates the directory that getImageCacheDir names, taken from the external cache dir at
		// call time.
		FileOperator.createDir(getImageCacheDir().getPath());
	}

	/**
	 * The image loader's disc cache, under the app's external cache dir.
	 */
	public File getImageCacheDir() {
		return new File(_context.getExternalCacheDir(), "images");
	}

	/**
	 * The first page, newest reply first. It is saved, and findSaved gives it back on the next
	 * start.
	 */
	public ArrayList<Post> refresh() throws Exception {
		JSONObject result = _askPosts(0);
		// The raw answer is stored before parsing, with a synchronous commit; should parsing then
		// fail, findSaved meets the same answer and yields an empty list.
		_getPreferences().edit().putString(SAVED_POSTS_KEY, result.toString()).commit();
		return _toPosts(result);
	}

	/**
	 * The posts of the last successful refresh, or an empty list before any.
	 */
	public ArrayList<Post> findSaved() {
		String saved = _getPreferences().getString(SAVED_POSTS_KEY, "");
		try {
			// An absent key reads as the default above and means nothing was saved; a saved answer
			// without a valid posts array also gives an empty list.
			return "".equals(saved) ? new ArrayList<Post>() : _toPosts(new JSONObject(saved));
		} catch (JSONException e) {
			return new ArrayList<Post>();
		}
	}

	/**
	 * The page of posts whose last reply is older than beforeTime.
	 */
	public ArrayList<Post> loadMore(int beforeTime) throws Exception {
		// Same request as refresh, but nothing is saved; beforeTime 0 is the request refresh
		// itself makes.
		return _toPosts(_askPosts(beforeTime));
	}

	/**
	 * Replies newer than afterTime, oldest first.
	 */
	public ArrayList<Reply> loadMoreReplies(int postId, int afterTime) throws Exception {
		// Numbers go as decimal strings, e.g. postId 12 and afterTime 0 give post_id=12 and
		// after=0.
		JSONArray list = _checkAnswer(_getSiteApiClient(_context).get("reply.list",
				_params("post_id", postId + "", "after", afterTime + ""))).getJSONArray("replies");

		ArrayList<Reply> replies = new ArrayList<Reply>();
		for (int i = 0; i < list.length(); i++) {
			replies.add(new Reply(list.getJSONObject(i)));
		}
		return replies;
	}

	/**
	 * imagePath may be null when there is no photo.
	 */
	public Post publish(String subject, String content, String imagePath) throws Exception {
		// The site's answer must hold a "post" object, which becomes the returned Post.
		return new Post(_postWithImage("post.publish", _params("subject", subject, "content", content), imagePath)
				.getJSONObject("post"));
	}

	public Reply reply(int postId, String content, String imagePath) throws Exception {
		return new Reply(_postWithImage("reply.publish", _params("post_id", postId + "", "content", content), imagePath)
				.getJSONObject("reply"));
	}

	/**
	 * A client for the site's API carrying the user's auth. Fails when there is no network.
	 */
	static SiteApiClient _getSiteApiClient(Context context) throws Exception {
		// Checked before any client is built, so no request leaves when offline.
		if (!NetworkDetecter.isConnected(context)) {
			throw new Exception("网络不可用，请检查网络连接");
		}

		// When logged out, the token passed is the empty one UserService stores.
		return new SiteApiClient(BuildConfig.APP_KEY, BuildConfig.APP_SECRET, BuildConfig.SITE_URL + "/api")
				.setAuth(UserService.getInstance(context).getUser().getAuth());
	}

	/**
	 * Pairs of key and value, as they are: SiteApiClient encodes the values it puts into a query.
	 */
	static HashMap<String, String> _params(String... keysAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Even indexes are keys and odd ones their values: ("post_id", "12", "after", "0") gives
		// {post_id=12, after=0}. An odd count throws ArrayIndexOutOfBoundsException, and a
		// repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * An error answer from the site becomes the exception's message.
	 */
	static JSONObject _checkAnswer(JSONObject result) throws Exception {
		// Checked before any field is read, so an error answer never reaches the parsers.
		if (result.has("error")) {
			throw new Exception(result.getString("error"));
		}
		return result;
	}

	/**
	 * Always the file post, so the text travels as multipart fields, not URL-encoded.
	 */
	private JSONObject _postWithImage(String method, HashMap<String, String> params, String imagePath)
			throws Exception {
		HashMap<String, String> files = new HashMap<String, String>();
		// The path goes in under the field name image even when it is null.
		files.put("image", imagePath);

		return _checkAnswer(_getSiteApiClient(_context).post(method, params, files));
	}

	private JSONObject _askPosts(int beforeTime) throws Exception {
		return _checkAnswer(_getSiteApiClient(_context).get("post.list", _params("before", beforeTime + "")));
	}

	private ArrayList<Post> _toPosts(JSONObject result) throws JSONException {
		// A missing "posts" array or one malformed item throws, losing the whole page.
		JSONArray list = result.getJSONArray("posts");
		ArrayList<Post> posts = new ArrayList<Post>();
		for (int i = 0; i < list.length(); i++) {
			posts.add(new Post(list.getJSONObject(i)));
		}
		return posts;
	}

	private SharedPreferences _getPreferences() {
		// A file apart from UserService's "brokenews_user", so logout leaves saved posts in place.
		return _context.getSharedPreferences("brokenews_posts", Context.MODE_PRIVATE);
	}
}

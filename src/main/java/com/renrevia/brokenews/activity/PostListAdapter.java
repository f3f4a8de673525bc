/*
 * Binds each item of a list of posts to a recycled summary row. The row shows the subject,
 * content, optional thumbnail, author, time and reply count. Every item must be a Post, since
 * getView casts without checking.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevia.brokenews.service.Post;
import com.renrevia.utility.ImageLoaderGenerator;
import com.renrevia.utility.StringHelper;
import com.renrevia.utility.ViewDateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PostListAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	/**
	 * Held by reference, so the caller's list is read directly.
	 */
	private ArrayList<Object> _list;
	private Activity _activity;

	public PostListAdapter(Activity activity, ArrayList<Object> list) {
		super();
		_list = list;
		_activity = activity;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Post post = (Post) getItem(position);
		ViewHolder holder = null;

		// A new row stores its child views in a ViewHolder tag, and recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = _getInflater().inflate(R.layout.post_summary, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.post_title);
			holder.content = (TextView) convertView.findViewById(R.id.post_content);
			holder.image = (ImageView) convertView.findViewById(R.id.post_image);
			holder.author = (TextView) convertView.findViewById(R.id.post_author);
			holder.time = (TextView) convertView.findViewById(R.id.post_time);
			holder.replies = (TextView) convertView.findViewById(R.id.post_replies);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		_renderPost(holder, post);
		return convertView;
	}

	private void _renderPost(ViewHolder holder, Post post) {
		holder.title.setText(post.getSubject());

		// The content goes through StringHelper.cut with 196 and " ..." before display.
		holder.content.setText(StringHelper.cut(post.getContent(), 196, " ..."));

		// Visibility is set in both branches so a recycled row does not keep an earlier post's
		// image. No tap handler is attached here.
		if (post.hasImage()) {
			_getImageLoader().displayImage(post.getSmallImage(), holder.image);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		holder.author.setText(post.getAuthor());
		holder.time.setText(ViewDateHelper.timestampToString(post.getPublishTime()));
		// The int count is turned into text by string concatenation.
		holder.replies.setText(post.getReplies() + "");
	}

	private ImageLoader _getImageLoader() {
		return ImageLoaderGenerator.getInstance(_activity.getApplicationContext()).generate();
	}

	private LayoutInflater _getInflater() {
		if (_inflater == null) {
			_inflater = LayoutInflater.from(_activity);
		}
		return _inflater;
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
		ImageView image;
		TextView author;
		TextView time;
		TextView replies;
	}
}

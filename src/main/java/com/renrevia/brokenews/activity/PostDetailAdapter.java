/*
 * Adapts the detail screen's mixed list to a ListView: the Post at position 0 gets a full post
 * layout and every other position gets a reply row. Rows are recycled per view type, reply rows
 * keep their child views in a ViewHolder, and images load through the shared image loader. Tapping
 * a shown image opens PictureViewActivity with the mid-size image URL.
 */
package com.renrevia.brokenews.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevia.brokenews.service.Post;
import com.renrevia.brokenews.service.Reply;
import com.renrevia.utility.ImageLoaderGenerator;
import com.renrevia.utility.ViewDateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PostDetailAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	/**
	 * The activity's own list, held by reference, so its appends show after notifyDataSetChanged.
	 */
	private ArrayList<Object> _list;
	private Activity _activity;

	final static int VIEW_TYPE_POST = 0;
	final static int VIEW_TYPE_REPLY = 1;
	/**
	 * The count of view types, not a type itself.
	 */
	final static int VIEW_TYPE_NUMBER = 2;

	public PostDetailAdapter(Activity activity, ArrayList<Object> list) {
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
		// The layout is chosen by the item's class, while getItemViewType chooses by position. The
		// two agree only while the Post stays at position 0.
		if (getItem(position) instanceof Post) {
			Post post = (Post) getItem(position);
			if (convertView == null) {
				// Post rows have no holder, so their child views are looked up on every bind.
				convertView = _getInflater().inflate(R.layout.post_detail, null);
			}
			_renderPost(convertView, post);
		} else {
			Reply reply = (Reply) getItem(position);
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = _getInflater().inflate(R.layout.reply_summary, null);

				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.reply_content);
				holder.image = (ImageView) convertView.findViewById(R.id.reply_image);
				holder.author = (TextView) convertView.findViewById(R.id.reply_author);
				holder.time = (TextView) convertView.findViewById(R.id.reply_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			_renderReply(holder, reply);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Separate types keep the list from passing a post view back as convertView for a reply,
		// whose tag would not be a ViewHolder.
		return position == 0 ? VIEW_TYPE_POST : VIEW_TYPE_REPLY;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_NUMBER;
	}

	private void _renderReply(ViewHolder holder, Reply reply) {
		holder.content.setText(reply.getContent());

		// Both branches set visibility because a recycled row may still show the previous reply's
		// image.
		if (reply.hasImage()) {
			// The small image is displayed, and the mid-size image is what a tap opens.
			holder.image.setOnClickListener(new ClickToViewPictureListener(reply.getMidImage()));
			_getImageLoader().displayImage(reply.getSmallImage(), holder.image);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		holder.author.setText(reply.getAuthor());
		holder.time.setText(ViewDateHelper.timestampToString(reply.getPublishTime()));
	}

	private void _renderPost(View view, Post post) {
		TextView content = (TextView) view.findViewById(R.id.post_content);
		ImageView image = (ImageView) view.findViewById(R.id.post_image);
		TextView author = (TextView) view.findViewById(R.id.post_author);
		TextView time = (TextView) view.findViewById(R.id.post_time);
		TextView replies = (TextView) view.findViewById(R.id.post_replies);

		content.setText(post.getContent());

		if (post.hasImage()) {
			image.setOnClickListener(new ClickToViewPictureListener(post.getMidImage()));
			_getImageLoader().displayImage(post.getSmallImage(), image);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

		author.setText(post.getAuthor());
		time.setText(ViewDateHelper.timestampToString(post.getPublishTime()));
		replies.setText(post.getReplies() + "");
	}

	private ImageLoader _getImageLoader() {
		// The loader is fetched on each bind from ImageLoaderGenerator with the application
		// context.
		return ImageLoaderGenerator.getInstance(_activity.getApplicationContext()).generate();
	}

	private LayoutInflater _getInflater() {
		if (_inflater == null) {
			_inflater = LayoutInflater.from(_activity);
		}
		return _inflater;
	}

	private static class ViewHolder {
		TextView content;
		ImageView image;
		TextView author;
		TextView time;
	}

	class ClickToViewPictureListener implements View.OnClickListener {
		private String _url;

		public ClickToViewPictureListener(String url) {
			_url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(_activity, PictureViewActivity.class);
			intent.putExtra("url", _url);
			_activity.startActivity(intent);
		}
	}
}

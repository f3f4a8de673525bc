/*
 * Lets a user take or pick one photo, shrinks it and previews it. The camera button has the camera
 * write straight to camera.jpg, and the album button opens a picker whose content is copied to
 * album.jpg. Either file goes to the resize with thumbnail.jpg as its target, all inside the cache
 * subdirectory image_fetch. The resulting path is what getImageForPublish returns, and destroy
 * deletes all three files.
 */
package com.renrevia.brokenews.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrevia.utility.FileOperator;
import com.renrevia.utility.ImageThumbnail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one photo from the camera or the album for a post or reply, shrinks it and shows it. The
 * activity passes its onActivityResult calls on to this helper.
 */
public class ImageFetchHelper {
	/**
	 * onActivityResult ignores any other code, so these must not clash with the activity's own
	 * request codes.
	 */
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_ALBUM = 1002;
	private static final int MAX_WIDTH = 800;
	private static final int MAX_HEIGHT = 800;
	private static final int QUALITY = 80;

	private Activity _activity;
	private ImageView _imageView;
	/**
	 * The shrunk photo, or null until one is fetched.
	 */
	private File _image;

	public ImageFetchHelper(Activity activity, Button cameraButton, Button albumButton, ImageView imageView) {
		_activity = activity;
		_imageView = imageView;
		cameraButton.setOnClickListener(new ClickToCameraListener());
		albumButton.setOnClickListener(new ClickToAlbumListener());
	}

	/**
	 * Any exception before _image is assigned ends in the toast, leaving the earlier photo in
	 * place.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			File from;
			if (requestCode == REQUEST_CAMERA) {
				// The same name the capture intent gave the camera as its output.
				from = _getFile("camera.jpg");
			} else if (requestCode == REQUEST_ALBUM) {
				// A picked image arrives as a content Uri; copying it to a file gives the resize a
				// path.
				from = _copyToFile(data.getData(), _getFile("album.jpg"));
			} else {
				return;
			}
			// A photo already within bounds comes back as the same file.
			_image = ImageThumbnail.resizeImageFile(from.getPath(), _getFile("thumbnail.jpg").getPath(),
					MAX_WIDTH, MAX_HEIGHT, QUALITY);
			_imageView.setImageBitmap(BitmapFactory.decodeFile(_image.getPath()));
			_imageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Toast.makeText(_activity, "获取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	public String getImageForPublish() {
		// null means no photo, both until a fetch succeeds and again after destroy.
		return _image == null ? null : _image.getPath();
	}

	public void destroy() {
		String[] names = { "camera.jpg", "album.jpg", "thumbnail.jpg" };
		for (String name : names) {
			try {
				// Each name is tried on its own, so one failure does not stop the others.
				_getFile(name).delete();
			} catch (IOException e) {}
		}
		_image = null;
	}

	private File _getFile(String name) throws IOException {
		// Every name maps to one fixed file, so each new photo overwrites the last one of its
		// kind.
		return FileOperator.createFile(_activity.getCacheDir().getPath() + "/image_fetch", name);
	}

	private File _copyToFile(Uri uri, File file) throws IOException {
		// Both streams are closed even when the copy fails, and the exception reaches the toast in
		// onActivityResult.
		try (InputStream in = _activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		}
		return file;
	}

	class ClickToCameraListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT has the camera app save the full picture to this file rather than
				// return it in the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_getFile("camera.jpg")));
				_activity.startActivityForResult(intent, REQUEST_CAMERA);
			} catch (IOException e) {
				Toast.makeText(_activity, "无法拍照", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ClickToAlbumListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			_activity.startActivityForResult(intent, REQUEST_ALBUM);
		}
	}
}

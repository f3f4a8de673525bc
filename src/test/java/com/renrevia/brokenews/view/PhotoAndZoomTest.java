package com.renrevia.brokenews.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.renrevia.brokenews.SiteTestCase;
import com.renrevia.brokenews.activity.PictureViewActivity;
import com.renrevia.brokenews.activity.PublishActivity;
import com.renrevia.brokenews.activity.R;
import com.renrevia.brokenews.service.BrokenewsService;
import com.renrevia.brokenews.service.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class PhotoAndZoomTest extends SiteTestCase {
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void viewerShowsImageZoomsBySteps() throws Exception {
		File file = new File(app().getCacheDir(), "wide.png");
		java.nio.file.Files.write(file.toPath(), png(200, 50));
		Intent intent = new Intent(app(), PictureViewActivity.class).putExtra("url", Uri.fromFile(file).toString());
		ActivityController<PictureViewActivity> controller = Robolectric.buildActivity(PictureViewActivity.class, intent).setup();
		PictureViewActivity pic = controller.get();
		waitFor(() -> pic.findViewById(R.id.layout_pic_progress_bar).getVisibility() == View.GONE);
		ImageZoomView view = (ImageZoomView) pic.findViewById(R.id.layout_pic_zoom_view);
		view.layout(0, 0, 320, 200);
		// Zoom 1 fits the whole 200x50 image into the 320px width.
		String whole = "at (0,60) with height=80 and width=320 taken from Rect(0, 0 - 200, 50)";
		assertTrue(ShadowView.visualize(view).contains(whole));

		ZoomControls zoom = (ZoomControls) pic.findViewById(R.id.layout_pic_zoom_ctrl);
		shadowOf(view).clearWasInvalidated();
		zoom.getChildAt(1).performClick();
		assertTrue(shadowOf(view).wasInvalidated());
		// Zoom 1.25: 160 of the 200 image pixels fill the width.
		assertTrue(ShadowView.visualize(view).contains("taken from Rect(20, 0 - 180, 50)"));

		// 32px to the left at zoom 1.25 pans by 32 / 320 / 1.25 = 0.08 of the image.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 128, 100, 0));
		assertTrue(ShadowView.visualize(view).contains("taken from Rect(36, 0 - 196, 50)"));
		zoom.getChildAt(0).performClick();
		zoom.getChildAt(0).performClick();
		// Zoom 0.75, 1.2px per image pixel, image x 116 at the centre: the image spans 21 to 261.
		assertTrue(ShadowView.visualize(view).contains("at (21,70) with height=60 and width=240 taken from Rect(0, 0 - 200, 50)"));

		// Closed and opened again, the viewer gets the same picture from the memory cache, unrecycled.
		pic.findViewById(R.id.layout_pic_close_btn).performClick();
		assertTrue(pic.isFinishing());
		controller.pause().stop().destroy();
		PictureViewActivity again = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
		waitFor(() -> again.findViewById(R.id.layout_pic_progress_bar).getVisibility() == View.GONE);
		ImageView shown = (ImageView) again.findViewById(R.id.layout_mpic);
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
		ImageZoomView againView = (ImageZoomView) again.findViewById(R.id.layout_pic_zoom_view);
		againView.layout(0, 0, 320, 200);
		assertTrue(ShadowView.visualize(againView).contains(whole));
	}

	@Test
	public void publishSendsShrunkPhotoFromAlbumOrCamera() throws Exception {
		login();
		ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class).setup();
		PublishActivity publish = controller.get();
		ShadowActivity shadow = shadowOf(publish);
		ImageView preview = (ImageView) publish.findViewById(R.id.layout_publish_image);

		publish.findViewById(R.id.layout_publish_album_btn).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(publish.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png(300, 200)));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertNotNull(preview.getDrawable());

		// Android 11+ passes a file:// EXTRA_OUTPUT of an app targeting < 30 through the media
		// scanner; this one gives the file's Uri back.
		ProviderInfo media = new ProviderInfo();
		media.authority = "media";
		ContentProvider scanner = new SearchRecentSuggestionsProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
		};
		scanner.attachInfo(app(), media);
		ShadowContentResolver.registerProviderInternal("media", scanner);
		publish.findViewById(R.id.layout_publish_camera_btn).performClick();
		Intent shot = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(photo.getPath().startsWith(publish.getCacheDir().getPath()));
		java.nio.file.Files.write(photo.toPath(), png(1600, 1200));
		shadow.receiveResult(shot, Activity.RESULT_OK, null);

		((EditText) publish.findViewById(R.id.layout_publish_title_input)).setText("拍照");
		((EditText) publish.findViewById(R.id.layout_publish_content_input)).setText("照片");
		publish.findViewById(R.id.layout_publish_submit).performClick();
		waitFor(() -> "报料成功".equals(ShadowToast.getTextOfLatestToast()));
		Post post = BrokenewsService.getInstance(app()).refresh().get(0);
		// 1600x1200 shrunk to about 800x800 pixels in all: 923x692.
		BufferedImage sent = ImageIO.read(new URL(post.getMidImage()));
		assertEquals(923, sent.getWidth());
		assertEquals(692, sent.getHeight());

		controller.destroy();
		assertFalse(photo.exists());
	}
}

/*
 * Shrinks an image file so its pixel area fits within maxWidth × maxHeight, keeps its aspect
 * ratio, and writes the result as JPEG to toFile. An image that already fits is returned as the
 * source file, and nothing is written. Only the bounds are read first; then a subsampled bitmap is
 * decoded and scaled to the target area.
 */
package com.renrevia.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageThumbnail {
  /**
   *
   * @param fromFile
   * @param toFile 可以同file一致，覆盖原文件
   * @param maxWidth
   * @param maxHeight
   * @param quality
   * @return
   * @throws Exception
   */
  public static File resizeImageFile(String fromFile, String toFile, int maxWidth, int maxHeight, int quality) throws Exception {
    // Any non-positive size or quality is rejected before the file is read.
    if (maxWidth <= 0 || maxHeight <= 0 || quality <= 0) {
      throw (new Exception("参数错误"));
    }

    Bitmap bitmap = null;

    File file = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds-only decode: fills outWidth and outHeight without allocating pixels.
    options.inJustDecodeBounds = true;

    bitmap = BitmapFactory.decodeFile(fromFile, options);

    if (options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
      file = new File(fromFile);

    } else {
      //计算缩放比例
      int oldSize = options.outWidth * options.outHeight;
      int maxSize = maxWidth * maxHeight;

      int scale = 1;
      // Finds the smallest integer scale that brings the area below maxSize. For example,
      // 4000×3000 (12,000,000) against 800×600 (480,000) stops at 6, since scale 5 gives exactly
      // 480,000.
      while ((oldSize * (1 / Math.pow(scale, 2))) >= maxSize) {
        scale++;
      }

      System.out.println("scale " + scale + ", oldWidth " + options.outWidth + ", oldHeight " + options.outHeight);

      // Scale 1 means the area already fits even though one side is too long, e.g. 1000×100
      // against 800×600, so the source is returned unchanged.
      if (scale == 1) {
        file = new File(fromFile);

      } else {
        //实际缩放比例要小1
        scale--;

        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(fromFile, options);

        //计算缩放长宽
        int oldHeight = bitmap.getHeight();
        int oldWidth = bitmap.getWidth();

        double ratio = (double) oldWidth / oldHeight;
        // Solves width × height = maxSize with width / height = ratio: for a 4:3 bitmap and
        // maxSize 480,000, newHeight = √360,000 = 600 and newWidth = 800.
        double newHeight = Math.sqrt(maxSize / ratio);
        double newWidth = (newHeight / oldHeight) * oldWidth;

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);

        System.out.println("old " + oldWidth + "," + oldHeight + " new " + (int) newWidth + "," + (int) newHeight);

        file = new File(toFile);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();

        // Both bitmaps are recycled after the JPEG is written, to release their pixel memory.
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
        if (!newBitmap.isRecycled()) {
          newBitmap.recycle();
        }
      }
    }

    return file;
  }
}

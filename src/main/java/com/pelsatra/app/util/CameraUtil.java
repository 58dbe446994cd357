/*
 * Static helpers with no state. openPhotoSelect and startPhotoZoom only launch other apps with
 * request codes. getPath, getImageThumbnail and comPressToFile read or rewrite image data on the
 * calling thread and return null when that fails.
 */
package com.pelsatra.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照、相册选图、裁剪和压缩。结果由 MainActivity.onActivityResult 处理：
 * 0 相册，1 相机（照片在外部存储的 temp_user_photo），2 裁剪（extra "data" 为Bitmap）
 */
public class CameraUtil {

	/** 选择拍照或从相册选取 */
	public static void openPhotoSelect(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera app writes the photo to this fixed file on external
							// storage, so each shot replaces the last one.
							File file = new File(Environment.getExternalStorageDirectory(), "temp_user_photo");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, 0);
						}
					}
				}).show();
	}

	/** 裁剪图片，结果为请求码2，extra "data" 为裁剪后的Bitmap */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a square 1:1 crop scaled to 200 by 200 px, returned inline because return-data
		// is true.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}

	/** Uri对应的文件路径 */
	public static String getPath(Context context, Uri uri) {
		// file: Uris carry the path themselves; other Uris are looked up in the media DATA column,
		// giving null if the query finds no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** Uri对应图片的缩略图 */
	public static Bitmap getImageThumbnail(Context context, Uri uri, int width, int height) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// Scales and center-crops the decoded image to width by height; OPTIONS_RECYCLE_INPUT
			// recycles the full-size bitmap.
			return ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片压缩为不超过maxKb的JPEG，写到destPath；失败时为null
	 */
	public static File comPressToFile(String srcPath, String destPath, int maxKb) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Halves the image until both sides fit within 1280: a 4000 by 3000 image gives 2000 by
		// 1500 at sample 2, then 1000 by 750 at sample 4.
		while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// decodeFile returns null when the source cannot be read or decoded, and the method ends
		// here before anything is written.
		if (bitmap == null) {
			return null;
		}
		File file = new File(destPath);
		file.getParentFile().mkdirs();
		int quality = 100;
		try {
			// Each pass rewrites the whole file at quality 100, 90 and so on down to 10; the file
			// left is the first one within maxKb, or the quality-10 one if none fits.
			do {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.close();
				quality -= 10;
			} while (file.length() > maxKb * 1024L && quality > 0);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}

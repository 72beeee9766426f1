package com.valnerix.multicamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MultiCameraHelper {

	/**
	 * The blinking animation that capture() puts on a strip while the set goes on.
	 */
	public static AlphaAnimation setAlphaAnimation() {
		AlphaAnimation anim = new AlphaAnimation(1, 0.2f);
		anim.setDuration(500);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		return anim;
	}

	/**
	 * The id of the first camera that faces the given way, -1 when the phone has none.
	 */
	public static int getCameraId(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return -1;
	}

	public static int getFrontCameraId() {
		return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Puts the first mode strips side by side, left to right; the strips after them are ignored.
	 */
	public static Bitmap combineMultiImages(int mode, Bitmap... strips) {
		int width = 0, height = 0;
		for (int i = 0; i < mode; i++) {
			width += strips[i].getWidth();
			height = Math.max(height, strips[i].getHeight());
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int left = 0;
		for (int i = 0; i < mode; i++) {
			canvas.drawBitmap(strips[i], left, 0, null);
			left += strips[i].getWidth();
		}
		return result;
	}

	/**
	 * Writes the picture as a new PNG file in the MultiCamera folder of external storage.
	 */
	public static void saveImageBitmap(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "MultiCamera");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(File.createTempFile("MultiCamera_", ".png", dir));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

package com.valnerix.multicamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnerix.multicamera.utils.MultiCameraHelper;

import java.io.IOException;

/**
 * The live camera preview. It keeps the latest preview frame so that a strip can be cut from it
 * at the moment capture is pressed.
 */
public class Cam_Preview extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	Camera mCamera;
	private boolean mFront = false;
	// Clockwise degrees that turn a frame upright as the preview shows it
	private int mRotation;
	private byte[] mFrame;

	public Cam_Preview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	private void openCamera(int displayRotation) {
		int id = MultiCameraHelper.getCameraId(mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		int degrees = displayRotation * 90;
		// The front preview is mirrored, so it turns the other way
		mRotation = mFront ? (info.orientation + degrees) % 360
				: (info.orientation - degrees + 360) % 360;

		mCamera = Camera.open(id);
		mCamera.setDisplayOrientation(mFront ? (360 - mRotation) % 360 : mRotation);
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(getDisplay().getRotation());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		mFrame = data;
	}

	/**
	 * The latest preview frame, upright and, for the front camera, mirrored as the preview shows it.
	 */
	public Bitmap returnBitmap() {
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		Bitmap frame = Bitmap.createBitmap(nv21ToArgb(mFrame, size.width, size.height),
				size.width, size.height, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.postRotate(mRotation);
		if (mFront) {
			matrix.postScale(-1, 1);
		}
		return Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, true);
	}

	/**
	 * Swaps between the back and the front camera and restarts the preview, turned to the
	 * activity's display rotation.
	 */
	public void switchCamera(Activity activity) {
		releaseCamera();
		mFront = !mFront;
		openCamera(activity.getWindowManager().getDefaultDisplay().getRotation());
	}

	// NV21: a full-size plane of luma, then interleaved V and U at half size both ways (BT.601)
	private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			int uv = width * height + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				int lum = Math.max((nv21[y * width + x] & 0xff) - 16, 0) * 1192;
				int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
				int r = clamp(lum + 1634 * v);
				int g = clamp(lum - 833 * v - 400 * u);
				int b = clamp(lum + 2066 * u);
				argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(int value) {
		return Math.min(Math.max(value, 0), 262143) >> 10;
	}
}

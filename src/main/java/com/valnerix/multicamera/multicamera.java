/*
 * An Android activity that builds one composite photo out of 2, 3 or 4 vertical strips, each cut
 * from a separate camera shot. The field mode holds the strip count. Each capture press cuts the
 * next strip from the preview bitmap and shows it in an ImageView added to mLinearLayout. After
 * the last strip, setFullFrame reveals the save button, and the next press resets everything
 * through delete. Saving runs SaveImageAsyncTask, which combines and stores the strips and then
 * hands over to doneimage. The gallery button media-scans the first file in the save folder and
 * opens it in a viewer.
 */
package com.valnerix.multicamera;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerix.multicamera.utils.MultiCameraHelper;

import java.io.File;

@SuppressLint("NewApi")
public class multicamera extends Activity {
	/**
	 * MIME type handed to the media scanner in viewImageDir.
	 */
	private static final String FILE_TYPE = "image/png";
	public String[] allFiles;
	private Cam_Preview mCamera;
	private FrameLayout mFrameLayout;
	private ImageView mSwitchCamera;
	private LinearLayout mSetting;
	private ImageView mCapture;
	private ImageView mSave;
	private TextView mtvCountdown;
	private ImageView mMultiCamera;
	private MediaScannerConnection conn;
	private ProgressDialog mProgressOpenImage;

	private LinearLayout mLinearLayout;

	/**
	 * Combined output written by SaveImageAsyncTask; being static, it is shared by every instance
	 * of this activity.
	 */
	static Bitmap localBitmap;
	ProgressDialog prgDialog;

	private int width, height;
	/**
	 * Strip k of the current composite, cut in capture(); only the first mode of these are filled
	 * during a round.
	 */
	private Bitmap bm1, bm2, bm3, bm4;
	private int countdown = 0;

	private boolean flashOn = false;
	/**
	 * Captures taken since the last reset: 0 before the first shot, mode once the frame is
	 * complete, and mode + 1 on the press that triggers delete().
	 */
	private int index = 0;
	private ImageView iv1, iv2, iv3, iv4;
	private boolean isCapturing = false;
	private boolean isFullFrame = false;
	private boolean isLockBalance = false;
	private final Handler mHandler = new Handler();
	/**
	 * mode is the strip count (2, 3 or 4); position is the last row chosen in the frames dialog,
	 * used to re-check it when the dialog reopens; savedMode is set to mode after each change or
	 * reset.
	 */
	private int mode = 2, position = 0,
			savedMode;
	String saveDir = "/MultiCamera/";

	static String path;
	private int time = 0;

	/**
	 * index is incremented before the checks, so the first press is 1. Strip k of n starts at x =
	 * (k-1)*w/n and is w/n wide, with integer division: a 1081-pixel bitmap in mode 4 gives strips
	 * at 0, 270, 540 and 810, each 270 wide, so the last column is dropped.
	 */
	public void capture() {
		
		Bitmap bitmap = mCamera.returnBitmap();
		index++;
		if (mode == 2) {
			// Set on the first shot and cleared only by delete(); while it is true, the frame
			// count cannot be changed.
			isCapturing = true;
			if (index == 1) {
				bm1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2,bitmap.getHeight());
				iv1.setImageBitmap(bm1);
				iv1.startAnimation(MultiCameraHelper.setAlphaAnimation());
				// The next placeholder view joins the row only now, so the row grows one strip per
				// shot.
				iv2.setImageResource(R.drawable.nextmodel);
				mLinearLayout.addView(iv2);
			}

			if (index == 2) {
				// A zero-length animation from alpha 1 to 1 replaces the fade still running on the
				// earlier strips, so the finished frame shows at full opacity.
				AlphaAnimation anim = new AlphaAnimation(1, 1);
				anim.setDuration(0);

				iv1.startAnimation(anim);

				bm2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0,
						bitmap.getWidth() / 2, bitmap.getHeight());
				iv2.setImageBitmap(bm2);
				setFullFrame();
			}

		}

		if (mode == 3) {
			isCapturing = true;
			if (index == 1) {
				bm1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 3,
						bitmap.getHeight());
				iv1.setImageBitmap(bm1);
				iv1.startAnimation(MultiCameraHelper.setAlphaAnimation());
				iv2.setImageResource(R.drawable.nextmodel);
				mLinearLayout.addView(iv2);
			}

			if (index == 2) {
				bm2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 3, 0,
						bitmap.getWidth() / 3, bitmap.getHeight());
				iv2.setImageBitmap(bm2);
				iv2.startAnimation(MultiCameraHelper.setAlphaAnimation());
				iv3.setImageResource(R.drawable.nextmodel);
				mLinearLayout.addView(iv3);
			}

			if (index == 3) {
				bm3 = Bitmap.createBitmap(bitmap, bitmap.getWidth() * 2 / 3, 0,
						bitmap.getWidth() / 3, bitmap.getHeight());
				iv3.setImageBitmap(bm3);

				AlphaAnimation anim = new AlphaAnimation(1, 1);
				anim.setDuration(0);

				iv1.startAnimation(anim);
				iv2.startAnimation(anim);

				setFullFrame();
			}
		}

		if (mode == 4) {
			isCapturing = true;
			if (index == 1) {
				bm1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 4,
						bitmap.getHeight());
				iv1.setImageBitmap(bm1);
				iv1.startAnimation(MultiCameraHelper.setAlphaAnimation());
				iv2.setImageResource(R.drawable.nextmodel);
				mLinearLayout.addView(iv2);
			}

			if (index == 2) {
				bm2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 4, 0,
						bitmap.getWidth() / 4, bitmap.getHeight());
				iv2.setImageBitmap(bm2);
				iv2.startAnimation(MultiCameraHelper.setAlphaAnimation());
				iv3.setImageResource(R.drawable.nextmodel);
				mLinearLayout.addView(iv3);
			}

			if (index == 3) {
				bm3 = Bitmap.createBitmap(bitmap, bitmap.getWidth() * 2 / 4, 0,
						bitmap.getWidth() / 4, bitmap.getHeight());
				iv3.setImageBitmap(bm3);
				iv3.startAnimation(MultiCameraHelper.setAlphaAnimation());
				iv4.setImageResource(R.drawable.nextmodel);
				mLinearLayout.addView(iv4);
			}

			if (index == 4) {
				bm4 = Bitmap.createBitmap(bitmap, bitmap.getWidth() * 3 / 4, 0,
						bitmap.getWidth() / 4, bitmap.getHeight());
				iv4.setImageBitmap(bm4);

				AlphaAnimation anim = new AlphaAnimation(1, 1);
				anim.setDuration(0);

				iv1.startAnimation(anim);
				iv2.startAnimation(anim);
				iv3.startAnimation(anim);

				setFullFrame();
			}
		}

		// On the press after a completed frame, none of the index branches above match, so this
		// press only resets the round.
		if (index > mode) {
			delete();
		}
	}

	/**
	 * Sizes each strip view to width/n by the full screen height and stretches it with FIT_XY.
	 * Only iv1 is added now, showing the first placeholder; capture() adds the others. width and
	 * height must already be set, which is why onCreate reads the display metrics first.
	 */
	public void config2Frame() {
		iv1 = new ImageView(this);
		iv1.setLayoutParams(new ActionBar.LayoutParams(width / 2, height));
		iv2 = new ImageView(this);
		iv2.setLayoutParams(new ActionBar.LayoutParams(width / 2, height));

		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);

		iv1.setImageResource(R.drawable.firstmodel);
		mLinearLayout.addView(iv1);
	
	
	}

	public void config3Frame() {
		iv1 = new ImageView(this);
		iv1.setLayoutParams(new ActionBar.LayoutParams(width / 3, height));
		iv2 = new ImageView(this);
		iv2.setLayoutParams(new ActionBar.LayoutParams(width / 3, height));
		iv3 = new ImageView(this);
		iv3.setLayoutParams(new ActionBar.LayoutParams(width / 3, height));

		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);

		iv1.setImageResource(R.drawable.firstmodel);
		mLinearLayout.addView(iv1);
	}

	public void config4Frame() {
		iv1 = new ImageView(this);
		iv1.setLayoutParams(new ActionBar.LayoutParams(width / 4, height));
		iv2 = new ImageView(this);
		iv2.setLayoutParams(new ActionBar.LayoutParams(width / 4, height));
		iv3 = new ImageView(this);
		iv3.setLayoutParams(new ActionBar.LayoutParams(width / 4, height));
		iv4 = new ImageView(this);
		iv4.setLayoutParams(new ActionBar.LayoutParams(width / 4, height));

		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);
		iv4.setScaleType(ImageView.ScaleType.FIT_XY);

		iv1.setImageResource(R.drawable.firstmodel);
		mLinearLayout.addView(iv1);
	}

	/**
	 * The background thread immediately posts all its work back to the UI thread, so every view
	 * change runs on the UI thread. The reset reuses the ImageViews built by the last configNFrame
	 * call, so one of those must have run. All three mode branches rebuild the row the same way,
	 * with only iv1 showing the first placeholder.
	 */
	public void delete() {
		new Thread() {
			@Override
			public void run() {
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mSave.setVisibility(View.GONE);
							mCapture.setImageResource(R.drawable.camera);
							mSetting.setVisibility(View.VISIBLE);

							mLinearLayout.removeAllViews();

							index = 0;
							savedMode = mode;
							isFullFrame = false;
							isCapturing = false;

							if (mode == 2) {
								iv1.setImageResource(R.drawable.firstmodel);
								mLinearLayout.addView(iv1);
							}
							if (mode == 4) {
								iv1.setImageResource(R.drawable.firstmodel);
								mLinearLayout.addView(iv1);
							}
							if (mode == 3) {
								iv1.setImageResource(R.drawable.firstmodel);
								mLinearLayout.addView(iv1);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Wires the buttons to the fields looked up in onCreate, so it must run after those
	 * findViewById calls. mCamera is used only inside the click handlers, so it may be created
	 * afterwards.
	 */
	public void initAction() {
		mCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
			
				// capture() is posted back to the UI thread, so it always runs there even though
				// it is started from a new thread.
				new Thread() {
					@Override
					public void run() {
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								capture();
								
							}
						});
					}
				}.start();
			}

		});

		mMultiCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCapturing == false) {
					showAlertDialogFrames();
				} else {
					Toast.makeText(getApplicationContext(),
							"Can't change when capturing!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SaveImageAsyncTask().execute();
			}
		});

		findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onGalleryButton();
			}
		});

		mSwitchCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A front camera id of -1 means no front camera was found.
				if (MultiCameraHelper.getFrontCameraId() == -1)
					Toast.makeText(
							getApplicationContext(),
							"Sorry! Your phone don't support front camera.",
							Toast.LENGTH_SHORT).show();
				else {
					// Switching is refused only while both flags are set, which is after the last
					// strip and before the reset; switching between strips is still allowed.
					if (isFullFrame == true && isCapturing == true) {
						Toast.makeText(getApplicationContext(),
								"Can't change camera when capturing!",
								Toast.LENGTH_SHORT).show();
					} else {
						mCamera.switchCamera(multicamera.this);						
					}
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

		mFrameLayout = (FrameLayout) findViewById(R.id.id_framelayout);
		mLinearLayout = (LinearLayout) findViewById(R.id.id_linearlayout);
		mSetting = (LinearLayout) findViewById(R.id.id_setting);
		mCapture = (ImageView) findViewById(R.id.btn_take_photo);
		mMultiCamera = (ImageView) findViewById(R.id.btn_multicamera);
		mSave = (ImageView) findViewById(R.id.btn_save);
		mSwitchCamera = (ImageView) findViewById(R.id.btn_switchcamera);
		mtvCountdown = (TextView) findViewById(R.id.btn_countdown);

		 
		
		initAction();

		mCamera = new Cam_Preview(this);

		mFrameLayout.addView(mCamera);

		// Get the width and height of the screen
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Screen size in pixels; the configNFrame methods divide width by the strip count.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		Log.i("cam.debug", "H: " + height + " W: " + width);

		// The activity starts in two-strip mode, with its placeholder already shown.
		config2Frame();
		mode = 2;
		savedMode = mode;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The folder is external storage plus saveDir and is created when it is missing. The
	 * Runnable's fileName initializer runs on this thread, inside the try. An empty folder throws
	 * ArrayIndexOutOfBoundsException before the thread starts or the dialog appears, and shows the
	 * empty-gallery toast instead. A null from list() lands in the generic catch. File.list()
	 * gives no ordering, so "first" is whichever name it returns first.
	 */
	public void onGalleryButton() {

		try {
			final File folder = new File(
					Environment.getExternalStorageDirectory().toString()
							+ saveDir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			Thread opener = new Thread(new Runnable() {

				// Resolved here so an empty gallery is reported by the catch below
				private final String fileName = folder.list()[0];

				@Override
				public void run() {
					viewImageDir(folder.getAbsolutePath() + "/" + fileName);

				}
			});
			opener.start();
			// This progress dialog is dismissed by onScanCompleted in viewImageDir.
			mProgressOpenImage = ProgressDialog.show(this, "Open Gallery",
					"Scanning...");
			mProgressOpenImage.setCancelable(true);
		} catch (ArrayIndexOutOfBoundsException e) {
			Toast.makeText(this,
					"Your Gallery is empty. Please take photo now",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Puts the UI into the finished-frame state: save shown, capture icon switched to refresh,
	 * settings hidden. The isFullFrame flag it sets gates camera switching.
	 */
	public void setFullFrame() {
		mSave.setVisibility(View.VISIBLE);
		mCapture.setImageResource(R.drawable.ic_menu_refresh);
		isFullFrame = true;

		mSetting.setVisibility(View.GONE);
	}

	/**
	 * This function will show number Frames to change and change mode related
	 * than show when it have done
	 */

	public void showAlertDialogFrames() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Number Frames");

		CharSequence frameCounts[] = new CharSequence[] { "2 Frames", "3 Frames",
				"4 Frames" };
		// -1 preselects no row; the remembered position is checked after show() instead.
		alertDialogBuilder.setSingleChoiceItems(frameCounts, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row index which maps to which + 2 strips; the old views are removed
						// before the new set is built, so strips from the previous mode do not
						// linger.
						position = which;
						switch (position) {
						case 0:
							mLinearLayout.removeAllViews();
							config2Frame();
							mode = 2;
							break;
						case 1:
							mLinearLayout.removeAllViews();
							config3Frame();
							mode = 3;
							break;
						case 2:
							mLinearLayout.removeAllViews();
							config4Frame();
							mode = 4;
							break;
						}
						savedMode = mode;
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		alertDialog.getListView().setItemChecked(position, true);
	}

	/**
	 * Connects a scanner client whose callbacks read the conn field, so conn must be assigned
	 * before connect(). Once connected, it scans path. On completion it dismisses the progress
	 * dialog on the UI thread and opens the scanned URI in a viewer when the URI is not null.
	 */
	public void viewImageDir(final String path) {

		try {
			this.conn = new MediaScannerConnection(
					this,
					new MediaScannerConnection.MediaScannerConnectionClient() {
						@Override
						public void onMediaScannerConnected() {
							conn.scanFile(path, FILE_TYPE);
						}

						@Override
						public void onScanCompleted(String path, Uri uri) {
							try {

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mProgressOpenImage.dismiss();
									}
								});
								Log.d("onScanCompleted", uri + "  success"
										+ conn);
								if (uri != null) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(uri);

									startActivity(intent);

								}
							} finally {
								// The finally block releases the scanner even when startActivity
								// throws.
								conn.disconnect();
								conn = null;
							}
						}
					});
			conn.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread. doInBackground
	 * combines and saves the strips off the UI thread. onPostExecute dismisses the dialog, opens
	 * doneimage and finishes this activity.
	 */
	public class SaveImageAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// The current mode is passed along with all four strip fields, including any left
			// unset in this round.
			localBitmap = MultiCameraHelper.combineMultiImages(mode, bm1, bm2,
					bm3, bm4);
			MultiCameraHelper
					.saveImageBitmap(multicamera.this, localBitmap);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgDialog.dismiss();
			
			Intent i = new Intent(getApplicationContext(),
					doneimage.class);
			startActivity(i);
			finish();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {

			prgDialog = new ProgressDialog(multicamera.this);
			prgDialog.show();
			prgDialog.setContentView(R.layout.progressdialog);
			prgDialog.setCancelable(false);
		}

	}

}

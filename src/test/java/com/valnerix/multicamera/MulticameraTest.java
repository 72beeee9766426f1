/*
 * Robolectric tests of the multicamera camera screen, using cameras registered with ShadowCamera.
 * Each test opens the screen and fires surfaceCreated by hand so that Cam_Preview opens a camera.
 * It then feeds built NV21 frames through the preview callback, presses capture and polls until
 * the strip row holds the new strip. Because frames are built band by band, the grey expected in
 * each strip is known from the shot and band. The tests check strip sizes and greys, button
 * states, toasts, the saved PNG and the activities started.
 */
package com.valnerix.multicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnerix.multicamera.utils.MultiCameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MulticameraTest {

    private multicamera activity;
    private Cam_Preview preview;

    /** Opens the camera screen on a phone with a back camera mounted at 90 degrees, and a front one when asked. */
    private void open(boolean withFront) {
        // With the display at rotation 0, the back camera's mRotation is (90 - 0 + 360) % 360 =
        // 90. A 640x480 frame therefore comes out 480 wide and 640 tall.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        if (withFront) {
            // The front camera's mRotation is (270 + 0) % 360 = 270, and the result is then
            // mirrored.
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        }
        activity = Robolectric.buildActivity(multicamera.class).setup().get();
        preview = (Cam_Preview) ((FrameLayout) activity.findViewById(R.id.id_framelayout)).getChildAt(0);
        // The fake holder does not create a surface by itself. Every registered callback gets
        // surfaceCreated here, which makes Cam_Preview open the camera and set the preview
        // callback.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * A 640x480 NV21 preview frame whose upright picture (turned 90 degrees) is split into parts
     * vertical bands, band j in the luma of level(shot, j).
     */
    private static byte[] frame(int parts, int shot) {
        // The buffer is 640*480 luma bytes plus 640*480/2 chroma bytes, 460800 in all. Filling it
        // with 128 makes U and V zero after the minus-128 offset, so every pixel converts to a
        // grey.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            // Row y becomes upright column 479 - y after the 90-degree turn, so bands count left
            // to right. For example, with parts 2, row 0 is band 1 and row 479 is band 0.
            Arrays.fill(nv21, y * 640, (y + 1) * 640, (byte) level(shot, (479 - y) * parts / 480));
        }
        return nv21;
    }

    private static int level(int shot, int band) {
        // Shot 0, band 0 gives 40. Each band adds 50 and each shot adds 10, so the largest value
        // used, mode 4 shot 3 band 3, is 40 + 150 + 30 = 220.
        return 40 + 50 * band + 10 * shot;
    }

    /** Checks that the bitmap's pixel is the grey that a luma level turns into. */
    private static void assertLevel(int level, Bitmap bitmap, int x, int y) {
        // This is nv21ToArgb's arithmetic with u = v = 0. For example, level 40 gives 24 * 1192 =
        // 28608, and 28608 >> 10 = 27. Two levels of slack are allowed.
        int grey = (level - 16) * 1192 >> 10;
        assertEquals(grey, Color.red(bitmap.getPixel(x, y)), 2);
        assertEquals(grey, Color.blue(bitmap.getPixel(x, y)), 2);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, running queued main-looper work each time. That
        // gives about 5 seconds before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private LinearLayout strips() {
        return (LinearLayout) activity.findViewById(R.id.id_linearlayout);
    }

    private Bitmap strip(int index) {
        return ((BitmapDrawable) ((ImageView) strips().getChildAt(index)).getDrawable()).getBitmap();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Shows the frame in the preview, presses capture and waits until the given strip holds its shot. */
    private void capture(byte[] frame, final int strip) throws InterruptedException {
        // Delivers the frame through the camera's preview callback, so Cam_Preview keeps it as the
        // latest frame.
        shadowOf(preview.mCamera).invokePreviewCallback(frame);
        view(R.id.btn_take_photo).performClick();
        // A height of 640 is the upright frame height, which tells a captured strip from a
        // placeholder drawable.
        waitFor(() -> strips().getChildCount() > strip && strip(strip).getHeight() == 640);
    }

    private void captureAll(int mode) throws InterruptedException {
        for (int shot = 0; shot < mode; shot++) {
            capture(frame(mode, shot), shot);
        }
    }

    private static int resId(ImageView view) {
        // Gives the drawable resource the view was filled from, which identifies the placeholder
        // shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithPreviewAndTwoStripLayout() {
        open(false);
        assertEquals(1, strips().getChildCount());
        assertEquals(R.drawable.firstmodel, resId((ImageView) strips().getChildAt(0)));
        assertEquals(View.GONE, view(R.id.btn_save).getVisibility());
    }

    @Test
    public void framesDialogSetsStripCountUntilAStripIsTaken() throws Exception {
        open(false);
        view(R.id.btn_multicamera).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 sets four strips, as the four captures below and the save button appearing only
        // after the fourth show.
        shadowOf(dialog).clickOnItem(2);

        capture(frame(4, 0), 0);
        view(R.id.btn_multicamera).performClick();
        assertEquals("Can't change when capturing!", ShadowToast.getTextOfLatestToast());
        // The dialog is not shown again once a strip is taken, so the latest dialog is still the
        // earlier one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        capture(frame(4, 1), 1);
        capture(frame(4, 2), 2);
        assertEquals(View.GONE, view(R.id.btn_save).getVisibility());
        capture(frame(4, 3), 3);
        assertEquals(View.VISIBLE, view(R.id.btn_save).getVisibility());
        // The 480-wide upright frame split four ways gives strips 120 wide, and x = 60 lies in the
        // middle of band 3.
        assertEquals(120, strip(3).getWidth());
        assertLevel(level(3, 3), strip(3), 60, 10);
    }

    @Test
    public void captureKeepsTheNextStripOfEachFrameThenResets() throws Exception {
        open(false);
        capture(frame(2, 0), 0);
        // 480 / 2 = 240 wide and 640 tall. x = 120 is the middle of the strip.
        assertEquals(240, strip(0).getWidth());
        assertEquals(640, strip(0).getHeight());
        assertLevel(level(0, 0), strip(0), 120, 320);
        assertEquals(R.drawable.nextmodel, resId((ImageView) strips().getChildAt(1)));

        capture(frame(2, 1), 1);
        assertLevel(level(1, 1), strip(1), 120, 320);
        assertEquals(View.VISIBLE, view(R.id.btn_save).getVisibility());
        assertEquals(R.drawable.ic_menu_refresh, resId((ImageView) view(R.id.btn_take_photo)));
        assertEquals(View.GONE, view(R.id.id_setting).getVisibility());

        view(R.id.btn_take_photo).performClick();
        // Once the set is complete, pressing capture again resets the screen to a single
        // placeholder, and save hides.
        waitFor(() -> strips().getChildCount() == 1 && view(R.id.btn_save).getVisibility() == View.GONE);
        assertEquals(R.drawable.firstmodel, resId((ImageView) strips().getChildAt(0)));
        assertEquals(R.drawable.camera, resId((ImageView) view(R.id.btn_take_photo)));
        assertEquals(View.VISIBLE, view(R.id.id_setting).getVisibility());
    }

    @Test
    public void switchCameraSwapsBackAndFrontUnlessAFrameWaits() throws Exception {
        open(true);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        view(R.id.btn_switchcamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Mounted at 270 degrees and mirrored, the front camera shows the frame the same way round
        capture(frame(2, 0), 0);
        // Turning 270 and mirroring equals the back camera's 90-degree turn followed by an up-down
        // flip. Bands are whole columns, so the strip's grey is unchanged.
        assertLevel(level(0, 0), strip(0), 120, 320);

        view(R.id.btn_switchcamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        capture(frame(2, 1), 1);
        assertLevel(level(1, 1), strip(1), 120, 320);

        view(R.id.btn_switchcamera).performClick();
        // Once strips are taken, the switch is refused with a toast and camera 0 stays the last
        // one opened.
        assertEquals("Can't change camera when capturing!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchCameraWithoutFrontCameraSaysSo() {
        open(false);
        view(R.id.btn_switchcamera).performClick();
        // Only a back camera is registered, so MultiCameraHelper.getFrontCameraId returns -1.
        assertEquals("Sorry! Your phone don't support front camera.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCombinesTheStripsInOrderAndOpensTheResult() throws Exception {
        open(false);
        view(R.id.btn_multicamera).performClick();
        // Item 1 sets three strips.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        captureAll(3);

        view(R.id.btn_save).performClick();
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(doneimage.class.getName(), next.getComponent().getClassName());

        Bitmap picture = multicamera.localBitmap;
        // Three 160-wide strips side by side make 480. x = 80 + 160 * shot is the middle of each
        // strip, and shot s holds band s of its own frame, so its grey is level(s, s).
        assertEquals(480, picture.getWidth());
        for (int shot = 0; shot < 3; shot++) {
            assertLevel(level(shot, shot), picture, 80 + 160 * shot, 320);
        }
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MultiCamera").listFiles();
        // Exactly one PNG must have been written, by saveImageBitmap.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
    }

    /** The phone's media store, as far as the media scanner asks it: a scanned file gets a content URI. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
            // Any other method, or a path that is not an existing file, gets null.
            return "scan_file".equals(method) && new File(arg).isFile() ? result : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryOpensTheFirstSavedPictureOrSaysItIsEmpty() throws Exception {
        open(false);
        view(R.id.btn_gallery).performClick();
        // The folder is still empty here, so the gallery button only shows a toast.
        assertEquals("Your Gallery is empty. Please take photo now", ShadowToast.getTextOfLatestToast());

        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MultiCameraHelper.saveImageBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        view(R.id.btn_gallery).performClick();
        // Polls until the activity has queued an activity start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the URI that MediaStoreStandIn.call returned.
        assertEquals(Uri.parse("content://media/external/images/media/7"), view.getData());
    }
}

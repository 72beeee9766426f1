/*
 * Robolectric tests of the doneimage result screen. Before each test, a red 6x4 bitmap is left in
 * multicamera.localBitmap and homeclick is set. Each test then opens the screen with or without a
 * loaded interstitial and checks what the share, home and folder buttons start or change. The last
 * test saves two pictures through MultiCameraHelper and follows the folder button into
 * FolderActivity to see both listed.
 */
package com.valnerix.multicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.valnerix.multicamera.utils.MultiCameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoneimageTest {

    @Before
    public void leaveAPicture() {
        // These are static fields, so they carry over between tests. They are set again here
        // because the screen reads localBitmap and the home button clears homeclick.
        multicamera.localBitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        multicamera.localBitmap.eraseColor(Color.RED);
        doneimage.homeclick = true;
    }

    private static doneimage open(boolean adLoaded) {
        // With false, the active network is cleared, so InterstitialAd.loadAd leaves the ad
        // unloaded. With true, Robolectric's default network stays in place and the ad loads.
        SplashActivityTest.setNetwork(adLoaded);
        return Robolectric.buildActivity(doneimage.class).setup().get();
    }

    private static String nextScreen(doneimage activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsThePictureLeftByTheCameraScreen() {
        ImageView image = (ImageView) open(false).findViewById(R.id.imageViewpano1);
        // assertSame checks that the screen shows the very bitmap object left in localBitmap.
        assertSame(multicamera.localBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void shareOffersTheStoredPictureToAnyApp() {
        doneimage activity = open(false);
        activity.findViewById(R.id.btn_share).performClick();

        // The expected result is a chooser wrapping an ACTION_SEND of type image/jpeg, whose
        // stream is a content: URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }

    @Test
    public void homeFinishesBackToTheHomeScreen() {
        doneimage activity = open(false);
        activity.findViewById(R.id.btn_home).performClick();
        // Pressing home clears the static flag that leaveAPicture set.
        assertFalse(doneimage.homeclick);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderOpensTheFolderListAndFinishes() {
        doneimage activity = open(false);
        activity.findViewById(R.id.btn_folder).performClick();
        assertEquals(FolderActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachButtonRunsWhenTheInterstitialCloses() {
        // When the ad is loaded, InterstitialAd.show() calls onAdClosed at once, so each button's
        // action still runs before performClick returns.
        doneimage activity = open(true);
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btn_folder).performClick();
        assertEquals(FolderActivity.class.getName(), nextScreen(activity));

        // The folder button finishes the first screen, so home is checked on a freshly opened one.
        activity = open(true);
        activity.findViewById(R.id.btn_home).performClick();
        assertFalse(doneimage.homeclick);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myCreationListsEverySavedPicture() {
        // Two 4x4 pictures of different colours go into the folder. createTempFile gives random
        // names and listFiles has no set order, so the test compares the set of colours rather
        // than their order.
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            MultiCameraHelper.saveImageBitmap(RuntimeEnvironment.getApplication(), picture);
        }
        doneimage result = open(false);
        result.findViewById(R.id.btn_folder).performClick();
        Intent folder = shadowOf(result).getNextStartedActivity();

        // FolderActivity is built with the very intent the folder button started.
        GridView grid = (GridView) Robolectric.buildActivity(FolderActivity.class, folder).setup().get()
                .findViewById(R.id.folder_grid);
        assertEquals(2, grid.getAdapter().getCount());
        HashSet<Integer> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            ImageView item = (ImageView) grid.getAdapter().getView(i, null, grid);
            // The colour at pixel (1, 1) of each decoded item tells which saved picture it shows.
            shown.add(((BitmapDrawable) item.getDrawable()).getBitmap().getPixel(1, 1));
        }
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)), shown);
    }
}

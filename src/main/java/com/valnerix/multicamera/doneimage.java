/*
 * Shows the finished image that the camera screen leaves in multicamera.localBitmap, and offers
 * Share, Home and Folder buttons. Each button stores its id and shows the interstitial if one is
 * loaded; onAdClosed then runs the stored action. Without a loaded ad, the action runs at once.
 * Sharing writes the bitmap to the system image store and passes the resulting content URI to a
 * chooser. Home clears the static homeclick flag and closes this screen, while Folder opens
 * FolderActivity and then closes it.
 */
package com.valnerix.multicamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;

public class doneimage extends Activity {

    /**
     * Static, so its value outlives this activity instance; loadHome sets it to false just before
     * finishing.
     */
    static boolean homeclick = true;
    Button home, folder, share;
    Bitmap mybitmap, bit;
    ImageView view;
    String str;
    ProgressDialog pDialog;
    /**
     * Holds the id of the button whose action must run when the interstitial closes.
     */
    private int id;
    private InterstitialAd interstitial;

    // Zoom
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private Handler handler;
    private float d = 0f;
    private float newRot = 0f;
    private float[] lastEvent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doneimage);
        ImageView img = (ImageView) findViewById(R.id.imageViewpano1);
        // Reads the shared static bitmap directly, so multicamera.localBitmap must hold the image
        // before this activity starts; loadShare later shares this same object.
        img.setImageBitmap(multicamera.localBitmap);
        mybitmap = multicamera.localBitmap;


        share = (Button) findViewById(R.id.btn_share);
        home = (Button) findViewById(R.id.btn_home);
        folder = (Button) findViewById(R.id.btn_folder);

        view = (ImageView) findViewById(R.id.imageViewpano1);


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id = R.id.btn_share;
                // As with the other two buttons, the action runs right away unless an ad is ready,
                // in which case onAdClosed runs it after the ad closes.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadShare();
                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id = R.id.btn_home;
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadHome();
                }
            }
        });

        folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id = R.id.btn_folder;
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadFolder();
                }
            }
        });

        loadAd();
    }


    /**
     * Loading Ads
     */
    private void loadAd() {

        // The banner is requested only while a connected network exists; otherwise it is hidden
        // with GONE.
        if (Utils.isNetworkAvailable(this)) {
            AdView adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequestBanner = new AdRequest.Builder()

                    .build();
            adView.loadAd(adRequestBanner);
        } else
            findViewById(R.id.adView).setVisibility(AdView.GONE);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        requestNewInterstitial();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Run the action of the button that triggered the ad
                switch (id) {
                    case R.id.btn_share:
                        loadShare();
                        break;

                    case R.id.btn_folder:
                        loadFolder();
                        break;

                    case R.id.btn_home:
                        loadHome();
                        break;

                }
                // Reloads after every close, so the next button tap can show an ad again.
                requestNewInterstitial();
            }
        });
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()

                .build();
        interstitial.loadAd(adRequest);

    }

    // /// Getting Image URI
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap under the title "Title" with no description and returns a
        // content URI string, so every share adds another entry to the device's images.
        String path = MediaStore.Images.Media.insertImage(
                inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    //////// Share Image
    private void loadShare() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The chooser lets the user pick the receiving app, and EXTRA_STREAM carries the content
        // URI of the stored image.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM,
                getImageUri(getApplicationContext(), mybitmap));
        startActivity(Intent.createChooser(share, "Share image using"));
    }

    //////// Load Home
    private void loadHome() {
        doneimage.homeclick = false;
        // finish() closes this screen and returns to the activity beneath it on the back stack.
        finish();
    }


    ///////// Load Folder
    private void loadFolder() {
        Intent intent = new Intent(doneimage.this, FolderActivity.class);
        startActivity(intent);
        // Finishing after the start means Back from FolderActivity skips this result screen.
        finish();
    }
}

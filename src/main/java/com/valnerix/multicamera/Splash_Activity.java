/*
 * Serves as the app's start screen, offering Start, My Creation, More and Rate actions through one
 * click handler that dispatches on view id. Start and My Creation open the camera screen
 * (multicamera) and FolderActivity, but when an interstitial is already loaded they show it first
 * and leave navigation to onAdClosed. The shared field id carries the tapped button across that
 * deferral. More and Rate open Play Store pages, using a web address when no store app handles the
 * market link. onCreate binds the views, then loadAd requests the native ad and begins loading the
 * interstitial.
 */
package com.valnerix.multicamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class Splash_Activity extends Activity implements View.OnClickListener {

    static SharedPreferences sp;
    static SharedPreferences.Editor editor;

    int i, j;

    LinearLayout llStart, llCreation, llMore, llRate;
    ImageView ivMore;

    InterstitialAd interstitial;
    NativeExpressAdView nativeExpressAdView;

    Uri fileUri;
    TextView tvtxt;
    String name, gm;

    /**
     * Records which button led to the interstitial, so onAdClosed can run that button's action;
     * onClick sets it before calling show().
     */
    private int id;

    // Loading Ad
    private void loadAd() {
        // The native ad is requested only while a connected network exists; otherwise its view is
        // set to GONE, so the layout keeps no empty space for it.
        if (Utils.isNetworkAvailable(this)) {
            NativeExpressAdView adViewN = (NativeExpressAdView) findViewById(R.id.adViewN);

            AdRequest request =
                    new AdRequest.Builder()


                            .build();
            adViewN.loadAd(request);
        } else
            findViewById(R.id.adViewN).setVisibility(NativeExpressAdView.GONE);

        // The interstitial is created even when offline; onClick shows it only once isLoaded
        // reports true, so until then taps navigate directly.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        requestNewInterstitial();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Run the action of the button that triggered the ad
                Intent intent;

                // Dispatches on the id stored by onClick just before show(), so closing the ad
                // finishes the navigation the user asked for.
                switch (id) {

                    case R.id.llStart:
                        intent = new Intent(Splash_Activity.this, multicamera.class);
                        startActivity(intent);
                        break;

                    case R.id.llMyCreation:
                        intent = new Intent(Splash_Activity.this, FolderActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.llMore:
                        loadMorePlayStoreDialog();
                        break;

                    case R.id.llRateus:
                        loadRateUsPlayStoreDialog(getApplicationContext().getPackageName());
                        break;
                }
                // Starts loading the next ad after each close, so a later tap can find isLoaded
                // true again.
                requestNewInterstitial();
            }
        });

    }

    /**
     * Builds an AdRequest with no targeting and starts loading it into interstitial; loadAd must
     * assign interstitial before this runs.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()

                .build();
        interstitial.loadAd(adRequest);

    }

    // open Play Store : More App
    public void loadMorePlayStoreDialog() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Searches the store for every app under the publisher name in Utils.acc_name. Without a
        // store app, the same search opens as a web page, as in loadRateUsPlayStoreDialog.
        intent.setData(Uri.parse("market://search?q=pub:" + Utils.acc_name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:" + Utils.acc_name));
            startActivity(intent);
        }
    }

    // App Rate
    public void loadRateUsPlayStoreDialog(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        llStart = (LinearLayout) findViewById(R.id.llStart);
        llCreation = (LinearLayout) findViewById(R.id.llMyCreation);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        llRate = (LinearLayout) findViewById(R.id.llRateus);
        ivMore = (ImageView) findViewById(R.id.ivMore);

        // All five views share this activity as their listener, and onClick tells them apart by
        // view id.
        llCreation.setOnClickListener(this);
        llMore.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llStart.setOnClickListener(this);
        ivMore.setOnClickListener(this);

        // selected so the header title can marquee
        findViewById(R.id.tvHeaderTitle).setSelected(true);

        // ads
        loadAd();
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

            case R.id.llStart:
                id = R.id.llStart;
                // interstitial is assigned in loadAd during onCreate; isLoaded stays false while
                // the ad is still loading or offline, and then the camera screen opens at once.
                if (interstitial != null && interstitial.isLoaded()) {

                    interstitial.show();
                } else {

                    intent = new Intent(this, multicamera.class);
                    startActivity(intent);
                }
                break;

            case R.id.llMyCreation:

                id = R.id.llMyCreation;
                if (interstitial != null && interstitial.isLoaded()) {

                    interstitial.show();
                } else {
                    intent = new Intent(this, FolderActivity.class);
                    startActivity(intent);

                }
                break;
            // The ivMore image opens the publisher search directly and neither sets id nor shows
            // an ad.
            case R.id.ivMore:

                loadMorePlayStoreDialog();
                break;

            case R.id.llMore:

                // More and Rate record id but open the store right away, without showing the
                // interstitial.
                id = R.id.llMore;
                loadMorePlayStoreDialog();

                break;

            case R.id.llRateus:
                id = R.id.llRateus;
                loadRateUsPlayStoreDialog(getApplicationContext().getPackageName());
                break;
        }

    }

}

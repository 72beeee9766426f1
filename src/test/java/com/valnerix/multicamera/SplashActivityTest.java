/*
 * Robolectric tests of Splash_Activity's home screen. The network is left on or turned off, which
 * decides whether the InterstitialAd loads and whether the native ad view shows. Each test clicks
 * a button and checks which activity or URI it starts, and the tests expect the same screen
 * whether or not an ad was loaded first. Store links are checked twice: once normally, and once
 * after withoutStore leaves market: URIs with no handler, when the web page is expected instead.
 */
package com.valnerix.multicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static void setNetwork(boolean connected) {
        // Only the offline case changes anything. Clearing the active network makes
        // InterstitialAd.loadAd leave loaded false, so a connected network needs no setup.
        if (!connected) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private Splash_Activity open(boolean connected) {
        setNetwork(connected);
        return Robolectric.buildActivity(Splash_Activity.class).setup().get();
    }

    private static Intent next(Splash_Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithMarqueeTitleAndNativeAdOnlyWhenOnline() {
        Splash_Activity online = open(true);
        // A marquee TextView only scrolls while it is selected.
        assertTrue(online.findViewById(R.id.tvHeaderTitle).isSelected());
        assertEquals(View.VISIBLE, online.findViewById(R.id.adViewN).getVisibility());

        assertEquals(View.GONE, open(false).findViewById(R.id.adViewN).getVisibility());
    }

    @Test
    public void startOpensCameraScreenAtOnceOrAfterTheInterstitialCloses() {
        for (boolean adLoaded : new boolean[]{true, false}) {
            Splash_Activity activity = open(adLoaded);
            // This confirms that the network alone decides whether the interstitial is loaded.
            assertEquals(adLoaded, activity.interstitial.isLoaded());
            activity.findViewById(R.id.llStart).performClick();
            // Both cases reach the camera screen, because InterstitialAd.show() calls onAdClosed
            // at once.
            assertEquals(multicamera.class.getName(), next(activity).getComponent().getClassName());
        }
    }

    @Test
    public void myCreationOpensFolderAtOnceOrAfterTheInterstitialCloses() {
        for (boolean adLoaded : new boolean[]{true, false}) {
            Splash_Activity activity = open(adLoaded);
            activity.findViewById(R.id.llMyCreation).performClick();
            assertEquals(FolderActivity.class.getName(), next(activity).getComponent().getClassName());
        }
    }

    // With activities checked, market: has no handler and only the given web page resolves
    private static void withoutStore(Splash_Activity activity, Uri web) {
        // A browser entry is registered for exactly the web intent. With checkActivities(true),
        // starting an intent that has no registered handler throws ActivityNotFoundException, so
        // the market: intent fails and only the web page can open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void moreAppsAndHeaderIconSearchThePublisherInTheStoreOrOnTheWeb() {
        Splash_Activity activity = open(true);
        // The list button and the header icon must build the same search intent.
        for (int id : new int[]{R.id.llMore, R.id.ivMore}) {
            activity.findViewById(id).performClick();
            Intent intent = next(activity);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("market://search?q=pub:Example Publisher"), intent.getData());
        }

        Uri web = Uri.parse("https://play.google.com/store/search?q=pub:Example Publisher");
        withoutStore(activity, web);
        activity.findViewById(R.id.llMore).performClick();
        // Once the store cannot be opened, the same click must fall back to the web search page.
        assertEquals(web, next(activity).getData());
    }

    @Test
    public void rateUsOpensTheStoreOrTheWebPageWithoutOne() {
        Splash_Activity activity = open(true);
        activity.findViewById(R.id.llRateus).performClick();
        assertEquals(Uri.parse("market://details?id=com.valnerix.multicamera"), next(activity).getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.valnerix.multicamera");
        withoutStore(activity, web);
        activity.findViewById(R.id.llRateus).performClick();
        assertEquals(web, next(activity).getData());
    }
}

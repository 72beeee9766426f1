/*
 * Holds app-wide values: the publisher name used in Play Store search links, an array of drawable
 * ids, and the connectivity check both activities run before requesting visible ads.
 */
package com.valnerix.multicamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    public final static String acc_name = "Example Publisher";
    public static int[] imgs = new int[]{R.drawable.flash_on_call, R.drawable.air_call, R.drawable.girl_boy_love_test,
            R.drawable.cube_wallpaper, R.drawable.photo_hoarding_frame, R.drawable.all_bank_balance,
            R.drawable.flashonclaps, R.drawable.myphotokeyboard, R.drawable.bloodgroup_scanner};


        public static boolean isNetworkAvailable(Context ctx) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so that case and a
            // network that is present but not connected both give false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

}

// Stand-in for the ad service's AdListener: the app overrides the callbacks it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}

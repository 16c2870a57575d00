// Stand-in: Google Mobile Ads' ad listener (GMA <= 19): what an ad loader reports to the app.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }
}

/*
 * Receives license and preview callbacks from the DRM library through MpsNexAdapter and forwards
 * them to a single PreViewListener. A successful license that carries a preview duration starts a
 * preview, while a null or failed result is reported as an error. willFinishPreviewing is
 * forwarded as a preview stop. The listener is set with setPreViewListener and cleared by release;
 * after that, callbacks are only logged.
 */
package com.cydara.media.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cydara.drm.mps.MpsLicenseShadow;
import com.cydara.drm.mps.MpsNexAdapter;
import com.cydara.drm.mps.MpsResult;

public class TVBMpsNexAdapter implements MpsNexAdapter {


    private PreViewListener mPreViewListener;
    private Context ctx;


    public TVBMpsNexAdapter(Context context) {
        // Keeping the application context avoids holding a reference to a shorter-lived context
        // such as an Activity.
        ctx = context.getApplicationContext();
    }


    public void setPreViewListener(PreViewListener listener) {
        mPreViewListener = listener;
    }

    public void release() {
        mPreViewListener = null;
    }

    public interface PreViewListener {
        void onPreViewStart(long duration);
        void onPreViewStop(long duration);
        void onError(@Nullable MpsResult result);
    }

    @Override
    public void didReceiveLicenseResponse(MpsResult mpsResult, MpsLicenseShadow licenseShadow) {

        Log.i("TVBMpsNexAdapter", "license response: " + mpsResult);
        if (mPreViewListener == null) {
            return;
        }
        // A null mpsResult falls to the else branch and reaches onError as null, which is why that
        // parameter is marked Nullable.
        if (mpsResult != null && mpsResult.isOk()) {
            Long durationPreview = licenseShadow.previewDuration();
            Log.i("TVBMpsNexAdapter", "license preview duration: " + durationPreview);
            // A successful license without a preview duration notifies nobody, so the listener
            // hears only about licenses that carry a preview.
            if (durationPreview != null) {
                mPreViewListener.onPreViewStart(durationPreview);
            }
        } else {
            mPreViewListener.onError(mpsResult);
        }
    }
    @Override
    public void willFinishPreviewing(long l) {
        Log.i("TVBMpsNexAdapter", "Preview ended, durationMs = " + l);
        if (mPreViewListener != null) {
            mPreViewListener.onPreViewStop(l);
        }
    }
}

// Stand-in: Play services' advertising-id client. The id is the device's secure setting "advertising_id"
// (and "limit_ad_tracking"); a device without that setting has no Play services to answer.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {
    public static final String SETTING_ID = "advertising_id";
    public static final String SETTING_LIMIT = "limit_ad_tracking";

    /**
     * Declares IOException and GooglePlayServicesRepairableException as the real client does, but
     * this stub never throws either.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = Settings.Secure.getString(context.getContentResolver(), SETTING_ID);
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(id, Settings.Secure.getInt(context.getContentResolver(), SETTING_LIMIT, 0) != 0);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}

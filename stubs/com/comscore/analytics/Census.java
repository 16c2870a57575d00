// Stand-in: comScore's legacy Census; notifyStart logs (tag "comScore") the application start for the customer id.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class Census {
    private static final Census instance = new Census();

    public static Census getInstance() {
        return instance;
    }

    public void notifyStart(Context context, String customerId, String publisherSecret) {
        Log.i("comScore", "notifyStart c2=" + customerId + " app=" + context.getPackageName());
    }
}

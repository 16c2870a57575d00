// Stand-in: Play services' "repairable" exception, as AdvertisingIdClient's callers catch it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes only a message; the real exception also carries a status code and a repair Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}

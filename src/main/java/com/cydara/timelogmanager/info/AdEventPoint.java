/*
 * Carries an ad event's time and type between Android components as a Parcelable. Instances are
 * built from a parcel through CREATOR. The protected constructor reads the two fields in the same
 * order that writeToParcel writes them, so adding a field means changing both.
 */
package com.cydara.timelogmanager.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of an ad event in a video: its time in seconds and the ad type shown there.
 */
public class AdEventPoint implements Parcelable {

    private int eventTime;
    private String adType;

    protected AdEventPoint(Parcel in) {
        // The read order must match writeToParcel: eventTime first, then adType.
        eventTime = in.readInt();
        adType = in.readString();
    }

    public static final Creator<AdEventPoint> CREATOR = new Creator<AdEventPoint>() {
        @Override
        public AdEventPoint createFromParcel(Parcel in) {
            return new AdEventPoint(in);
        }

        @Override
        public AdEventPoint[] newArray(int size) {
            return new AdEventPoint[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventTime);
        dest.writeString(adType);
    }
}

/*
 * Enumerates the values AdBundle keeps as its nature, and writes each constant to a Parcel as its
 * ordinal.
 */
package com.cydara.media.info;

import android.os.Parcel;
import android.os.Parcelable;

public enum AdNature implements Parcelable {
    InStreamAd, AdInsertionAtMidroll, AdInsertionAtLive, AdInsertionAtRevertedLiveProg, Uwall, KeyUp, PresetUwall,PresetRoll, FlashSyncUwall ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<AdNature> CREATOR = new Creator<AdNature>() {
        @Override
        public AdNature createFromParcel(Parcel in) {
            // Indexes values() by the stored ordinal, so reordering constants changes what
            // parceled data means, and an out-of-range int throws.
            return AdNature.values()[in.readInt()];
        }

        @Override
        public AdNature[] newArray(int size) {
            return new AdNature[size];
        }
    };
}

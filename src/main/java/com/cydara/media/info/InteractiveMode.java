/*
 * Parcelable enum of the interactive content kinds. writeToParcel writes only the ordinal, and
 * CREATOR indexes values() with it, so InteractiveLive travels as 0 and Chapter as 1. The writing
 * side and the reading side must share the same constant order.
 */
package com.cydara.media.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of interactive content. Parcels as its ordinal, so new constants belong at the end.
 */
public enum InteractiveMode implements Parcelable {
    InteractiveLive, Chapter;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<InteractiveMode> CREATOR = new Creator<InteractiveMode>() {
        @Override
        public InteractiveMode createFromParcel(Parcel in) {
            return InteractiveMode.values()[in.readInt()];
        }

        @Override
        public InteractiveMode[] newArray(int size) {
            return new InteractiveMode[size];
        }
    };
}
